/*
 * Turns a view click, list item click, menu item click or a posted Runnable into one navigation
 * step: showing a fragment, starting an activity, or firing an implicit intent named by an action
 * string. The constructors fix the destination in final fields, and every callback funnels into
 * navigate, which picks a branch from the fields that are set. The static helpers start any
 * Intent, retrying as a new task when the context cannot start it directly.
 */
package hu.branerix.android.model.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AndroidRuntimeException;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import hu.branerix.android.CreApplication;
import hu.branerix.android.ui.FragmentContainer;
import hu.branerix.android.util.ClassUtil;
import hu.branerix.android.util.FragmentUtil;

public class
                            OnClickNavigationListener implements View.OnClickListener, MenuItem.OnMenuItemClickListener, AdapterView.OnItemClickListener, Runnable {

    /**
     * Each constructor sets exactly one of mPageClass and mIntent; the other stays null.
     */
    protected final Class mPageClass;
    protected final Context mContext;
    protected final Object[] mClassArgs;
    protected final Bundle mArguments;
    protected final FragmentUtil.Target mTarget;
    protected final String mIntent;

    public OnClickNavigationListener(final Context ctx, final Class clazz, final Bundle arguments, final Object... args) {
        this.mContext = ctx;
        this.mPageClass = clazz;
        this.mArguments = arguments;
        this.mClassArgs = args;
        this.mTarget = null;
        this.mIntent = null;
    }

    public OnClickNavigationListener(final Context ctx, final Class clazz, final Object... args) {
        this.mContext = ctx;
        this.mPageClass = clazz;
        this.mClassArgs = args;
        this.mArguments = null;
        this.mTarget = null;
        this.mIntent = null;
    }

    /**
     * Target-only constructors leave mContext null, so navigate places the fragment through
     * FragmentUtil.replace.
     */
    public OnClickNavigationListener(final FragmentUtil.Target target, final Class<? extends Fragment> clazz, final Bundle arguments, final Object... args) {
        this.mTarget = target;
        this.mPageClass = clazz;
        this.mArguments = arguments;
        this.mClassArgs = args;
        this.mContext = null;
        this.mIntent = null;
    }

    public OnClickNavigationListener(final FragmentUtil.Target target, final Class<? extends Fragment> clazz, final Object... args) {
        this.mTarget = target;
        this.mPageClass = clazz;
        this.mClassArgs = args;
        this.mContext = null;
        this.mArguments = null;
        this.mIntent = null;
    }

    /**
     * Builds the target from the view and activity; because mContext is also set, navigate hands
     * the fragment to the activity, which must implement FragmentContainer.
     */
    public OnClickNavigationListener(final FragmentActivity ctx, final View target, final Class<? extends Fragment> clazz, final Bundle arguments, final Object... args) {
        this.mContext = ctx;
        this.mTarget = new FragmentUtil.Target(target, ctx);
        this.mPageClass = clazz;
        this.mArguments = arguments;
        this.mClassArgs = args;
        this.mIntent = null;
    }

    public OnClickNavigationListener(final FragmentActivity ctx, final View target, final Class<? extends Fragment> clazz, final Object... args) {
        this.mContext = ctx;
        this.mTarget = new FragmentUtil.Target(target, ctx);
        this.mPageClass = clazz;
        this.mClassArgs = args;
        this.mArguments = null;
        this.mIntent = null;
    }

    /**
     * In action-string mode the arguments may carry DATA, a URI string, and TYPE, a MIME type, for
     * the intent.
     */
    public OnClickNavigationListener(final Context ctx, final String Intent, final Bundle arguments) {
        this.mContext = ctx;
        this.mIntent = Intent;
        this.mArguments = arguments;
        this.mTarget = null;
        this.mPageClass = null;
        this.mClassArgs = null;
    }


    public static void startApplication(final String packageName) {
        Intent intent = CreApplication.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        // No launch intent means the package is not installed or has no launcher activity, so the
        // store's details page for that package id is opened instead.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        startActivity(intent);
    }

    public static void startActivity(Intent intent) {
        startActivity(intent, CreApplication.getContext());
    }


    @Override
    public void onClick(final View view) {
        this.navigate();
    }

    public void navigate() {

        if (this.mPageClass != null) {

            // Fragment subclasses are checked first; when mClassArgs is present the instance is
            // created with those arguments, otherwise with none.
            if (Fragment.class.isAssignableFrom(this.mPageClass)) {
                final Fragment f;
                if (this.mClassArgs != null) {
                    f = (Fragment) ClassUtil.newInstance(this.mPageClass, this.mClassArgs);
                } else {
                    f = (Fragment) ClassUtil.newInstance(this.mPageClass);
                }
                f.setArguments(this.mArguments);

                // The cast throws ClassCastException unless the context implements
                // FragmentContainer.
                if (this.mContext != null) {
                    ((FragmentContainer) this.mContext).replaceFragment(f, this.mTarget);
                } else if (this.mTarget != null) {
                    FragmentUtil.replace(f, this.mTarget);
                }

            } else if (Activity.class.isAssignableFrom(this.mPageClass) && this.mContext != null) {
                // Activity destinations need mContext; the intent itself is built on the
                // application context and carries mArguments as extras.
                final Intent i = new Intent(CreApplication.getContext(), this.mPageClass);
                if (this.mArguments != null) {
                    i.putExtras(this.mArguments);
                }
                startActivity(i, this.mContext);
            }
        } else if (this.mIntent != null && this.mContext != null) {
            final Intent i = new Intent(this.mIntent);
            // Both keys also stay in the extras, since the whole bundle is copied below.
            if (this.mArguments.containsKey("DATA")) {
                i.setData(Uri.parse(this.mArguments.getString("DATA")));
            }
            if (this.mArguments.containsKey("TYPE")) {
                i.setType(this.mArguments.getString("TYPE"));
            }
            i.putExtras(this.mArguments);
            startActivity(i, this.mContext);
        }
    }


    public static void startActivity(final Intent intent, final Context context) {
        try {
            // setFlags replaces every flag; a context that rejects the start with
            // AndroidRuntimeException, as a non-activity context does without
            // FLAG_ACTIVITY_NEW_TASK, gets a second try with only that flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (AndroidRuntimeException e){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * A plain overload that takes just a view; it ignores the view and navigates like the other
     * callbacks.
     */
    public void onItemClick(final View view) {
        this.navigate();
    }


	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        this.navigate();
	}


	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
       this.navigate();
       // Returning true marks the menu click as handled.
       return true;
	}

    @Override
    public void run() {
        this.navigate();
    }

    public String getNavigationText() {
        // Yields the ACTIONBAR_TITLE string from the arguments, or null when there are no
        // arguments or no such key.
        return this.mArguments != null && this.mArguments.containsKey("ACTIONBAR_TITLE") ? this.mArguments.getString("ACTIONBAR_TITLE") : null;
    }
}
