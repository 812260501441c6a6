/*
 * A start-up activity that waits for ConfigLoader, runs the subclass's start-up work, and then
 * opens the main activity named in its manifest meta-data. Work is tracked by integer ids in two
 * lists, registered and running. startTaskAfter queues a body behind parent ids, and each endTask
 * posts a READY message. The handler for that message runs every child whose parents are done.
 * When nothing is left running, onDependantsReady launches the main class, and finish stops any
 * further scheduling.
 */
package hu.branerix.android.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import hu.branerix.android.CreApplication;
import hu.branerix.android.R;
import hu.branerix.android.util.ClassUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import org.droidparts.util.L;
import org.springframework.util.CollectionUtils;

public abstract class ConfigLoaderActivity extends Activity implements ConfigLoaderStatusListener {

  public enum Msg {
    READY
  };

  private ArrayList<Integer> mRunningTasks = new ArrayList<Integer>();
  private ArrayList<Integer> mRegisteredTasks = new ArrayList<Integer>();

  /**
   * Created on the thread that constructs the activity, and uses that thread's looper. Removing
   * entries while iterating is allowed because mChildTask is a ConcurrentHashMap.
   */
  private Handler h = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      for (Integer[] dependsOn : mChildTask.keySet()) {
        if (!CollectionUtils.containsAny(mRegisteredTasks, Arrays.asList(dependsOn)) &&
            !CollectionUtils.containsAny(mRunningTasks, Arrays.asList(dependsOn))) {
          mChildTask.remove(dependsOn).run();
        }
      }
      // After finish() the task list is empty, so a READY still queued must not start the main
      // activity a second time.
      if (msg.what == Msg.READY.ordinal() &&
          mRunningTasks.size() == 0 && !mStop) {
        onDependantsReady();
        startTask(-1);
      }
    }
  };

  private class Task {
    private final Integer mId;
    private final Runnable mRunnable;
    private boolean mStarted = false;

    public Task(Integer taskId, Runnable taskBody) {
      mId = taskId;
      mRunnable = taskBody;
    }

    /**
     * Marks the id as running before the body runs, so an endTask called from inside the body
     * finds it. A second run throws.
     */
    public void run() {
      if (mRunningTasks.contains(mId) || mStarted) {
        throw new RuntimeException("Task already started.");
      }
      startTask(mId);
      mRunnable.run();
      mStarted = true;
    }
  }

  /**
   * Keyed by the dependsOn array itself, which compares by identity. Two equal arrays therefore
   * make two entries, and the caller's array must not be changed after it is queued.
   */
  private ConcurrentHashMap<Integer[], Task> mChildTask = new ConcurrentHashMap<Integer[], Task>();

  /**
   * Does nothing after finish. The Integer parameter makes the list removal go by value, not by
   * index. Starting the same id twice throws.
   */
  protected void startTask(Integer id) {
    if (!mStop) {
      L.i("START TASK: %d", id);
      if (mRegisteredTasks.contains(id)) {
        mRegisteredTasks.remove(id);
      }
      if (mRunningTasks.contains(id)) {
        throw new RuntimeException("Task already started.");
      } else {
        mRunningTasks.add(id);
      }
    }
  }

  /**
   * Any parent that is neither registered nor running is registered implicitly. It must later be
   * started with startTask and ended with endTask, or the child never runs.
   */
  protected void startTaskAfter(int taskId, Integer[] dependsOn, Runnable taskBody) {
    L.i("task(%d) queued after %s", taskId, Arrays.asList(dependsOn));
    for (int parent : dependsOn) {
      if (!mRegisteredTasks.contains(parent) && !mRunningTasks.contains(parent)) {
        L.i("implicit register task (%d) to the queue", parent);
        mRegisteredTasks.add(parent);
      }
    }
    ArrayList<Integer> all = new ArrayList<Integer>();
    all.addAll(mRegisteredTasks);
    all.addAll(mRunningTasks);
    if (all.containsAll(Arrays.asList(dependsOn))) {
      mChildTask.put(dependsOn, new Task(taskId, taskBody));
    } else {
      throw new RuntimeException(String.format("No registered tasks found: %s", dependsOn));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (ConfigLoader.isInitialized()) {
      if (ConfigLoader.isNeedOnlineConfig() && !CreApplication.networkIsConnected()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
            .setMessage(R.string.branerix__alert_no_first_network)
            .setCancelable(false)
            .setPositiveButton(
                R.string.branerix__ok,
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    ConfigLoaderActivity.this.finish();
                  }
                });
        AlertDialog alert = builder.create();
        alert.show();
      } else {
        if (ConfigLoader.getStatus() == AsyncTask.Status.FINISHED) {
          if (ConfigLoader.getCondition() == ConfigLoader.Condition.NO_CONFIG) {
            Toast.makeText(this, R.string.branerix__synchronization, Toast.LENGTH_LONG).show();
            finish();
            return;
          }
          ConfigLoader.save(R.string.pref_need_online_config, false);
          if (!mStop) {
            runDependants();
          }
        } else {
          ConfigLoader.setListener(this);
        }
      }
    } else {
      L.e("Config object not initialized.");
      finish();
    }
  }

  /**
   * Back presses are consumed without effect.
   */
  @Override
  public void onBackPressed() {
  };

  protected abstract void runDependants();

  private boolean mStop = false;

  /**
   * Clearing the running list and setting mStop make later startTask calls and READY messages do
   * nothing.
   */
  @Override
  public void finish() {
    mRunningTasks.clear();
    mStop = true;
    super.finish();
  }

  @Override
  public void onConfigLoadingFinished(ConfigLoader.Condition condition) {
    if (ConfigLoader.getCondition().equals(ConfigLoader.Condition.NO_CONFIG)) {
      throw new RuntimeException("Config not loaded");
    }
    // As in onCreate: once a download has finished, later launches no longer require a network.
    ConfigLoader.save(R.string.pref_need_online_config, false);
    if (!mStop) {
      runDependants();
    }
  }

  /**
   * Takes an Integer so the id is removed by value. Every call posts READY, even for an id that
   * was never started.
   */
  protected void endTask(Integer id) {
    L.i("END TASK: %d", id);
    mRunningTasks.remove(id);
    h.sendEmptyMessage(Msg.READY.ordinal());
  };

  /**
   * The class name comes from this activity's own component meta-data, not the application's. If
   * it is missing, this throws.
   */
  protected void onDependantsReady() {
    String metakey = CreApplication.getContext()
        .getString(R.string.branerix__metakey_config_main_class);
    String className = CreApplication.getComponentMeta(this).getString(metakey);
    if (className == null) {
      throw new RuntimeException("No main class defined in manifest");
    }
    Intent i = new Intent(this, ClassUtil.getClassByName(className));
    startActivity(i);
    finish();
  }
}
