package hu.branerix.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import hu.branerix.android.model.db.DatabaseUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's part while the app runs under Robolectric: starts the activities that the app starts
 * (other apps' intents are only recorded), ends the finished ones, fetches DownloadManager
 * requests and idles the main looper while background work goes on.
 */
public class Device {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /** Intents that no activity of this app takes: a browser, a store, another app. */
    public final List<Intent> outside = new ArrayList<>();
    private final Set<Long> mDone = new HashSet<>();
    private final Map<Long, Long> mRunningSince = new HashMap<>();

    /** Starts the app from its launcher, as the home screen does. */
    public static Device launch() {
        Device device = new Device();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(device.mApp.getPackageName());
        device.start(launcher);
        return device;
    }

    /** Starts the app with a VIEW intent, as a link does. */
    public static Device open(Uri uri) {
        Device device = new Device();
        device.start(new Intent(Intent.ACTION_VIEW, uri).setPackage(device.mApp.getPackageName()));
        return device;
    }

    /**
     * Ends the app's process, as Android does when the app is gone for a while: its activities
     * are destroyed, its static state goes, and the next start creates the application again on
     * the data that it stored.
     */
    public void endProcess() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            mStack.get(i).pause().stop().destroy();
        }
        mStack.clear();
        Host.idleAlongWithTime();
        DatabaseUtil.closeDatabase();
        AppTestRunner.endProcess();
        mApp.onCreate();
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        Class<? extends Activity> activity = null;
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(mApp.getPackageName())) {
            try {
                activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        } else if (intent.getPackage() != null) {
            ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
            try {
                activity = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        if (activity == null) {
            outside.add(intent);
            return;
        }
        Activity previous = top();
        if (previous != null && !previous.isFinishing()) {
            mStack.get(mStack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent);
        mStack.add(controller);
        controller.setup();
        if (previous != null && !previous.isFinishing()) {
            mStack.get(mStack.indexOf(controller) - 1).stop();
        }
    }

    /** A started service of the app is created and handed its intent, as Android does. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the device until the condition holds. */
    public Device runUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                step();
                if (condition.call()) {
                    return this;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out; top activity: " + top());
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }

    /** Runs the device for a while. */
    public Device run(long millis) {
        long end = System.currentTimeMillis() + millis;
        return runUntil(() -> System.currentTimeMillis() > end);
    }

    private void step() throws IOException {
        Host.idleAlongWithTime();
        for (Intent started; (started = shadowOf(mApp).getNextStartedActivity()) != null; ) {
            start(started);
        }
        for (Intent service; (service = shadowOf(mApp).getNextStartedService()) != null; ) {
            startService(service);
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = mStack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == mStack.size() - 1;
                mStack.remove(i);
                if (wasTop) {
                    controller.pause();
                    if (!mStack.isEmpty()) {
                        mStack.get(mStack.size() - 1).restart().start().resume();
                    }
                }
                controller.stop().destroy();
            }
        }
        downloads();
        Host.idleAlongWithTime();
    }

    /**
     * DownloadManager records requests and downloads nothing: each request's URI is fetched to its
     * destination, shown running for a while, then marked successful (or failed) and announced.
     */
    private void downloads() throws IOException {
        DownloadManager manager = (DownloadManager) mApp.getSystemService(Application.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        for (long id : HostDownloadManager.ENQUEUED) {
            DownloadManager.Request request = shadow.getRequest(id);
            if (request == null || mDone.contains(id)) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
            if (!mRunningSince.containsKey(id)) {
                mRunningSince.put(id, System.currentTimeMillis());
                shadowRequest.setTotalSize(2);
                shadowRequest.setBytesSoFar(1);
                shadowRequest.setStatus(DownloadManager.STATUS_RUNNING);
            } else if (System.currentTimeMillis() - mRunningSince.get(id) > 700) {
                mDone.add(id);
                byte[] body = fetch(shadowRequest.getUri());
                if (body != null) {
                    File target = new File(shadowRequest.getDestination().getPath());
                    target.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(target)) {
                        out.write(body);
                    }
                    shadowRequest.setTotalSize(body.length);
                    shadowRequest.setBytesSoFar(body.length);
                    shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                } else {
                    shadowRequest.setStatus(DownloadManager.STATUS_FAILED);
                }
                mApp.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }
    }

    /** The body of a 200 answer, null for any other. */
    private static byte[] fetch(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(bytes);
            }
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
