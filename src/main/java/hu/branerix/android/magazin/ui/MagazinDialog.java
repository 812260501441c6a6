/*
 * Base for the app's dialogs. It builds a non-cancelable, untitled platform dialog around a shared
 * frame with a title view, a body container and a close button, and sizes its width to the screen.
 * Subclasses call super.onCreateDialog first, then fill the body with setContentView and set the
 * title, since both use the views found there. The close button dismisses the dialog, then calls
 * the onDialogClose hook.
 */
package hu.branerix.android.magazin.ui;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import hu.branerix.android.CreApplication;
import hu.branerix.android.magazin.MagazinApp;
import hu.branerix.android.magazin.R;

public abstract class MagazinDialog extends DialogFragment {

  /**
   * Widest the dialog gets, in dp; narrower screens get full width.
   */
  private static final float MAX_WIDTH = 500f;

  private Dialog mDialog;
  private TextView mTitle;
  private ViewGroup mBodyContainer;

  public void show(FragmentActivity activity) {
    // The simple class name serves as the fragment tag.
    super.show(activity.getSupportFragmentManager(), this.getClass().getSimpleName());
  }

  public void show(Fragment fragment) {
    super.show(fragment.getFragmentManager(), this.getClass().getSimpleName());
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Back and outside touches don't close it; only the close button or a dismiss call from code
    // does.
    setCancelable(false);
    mDialog = new Dialog(getActivity());
    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mDialog.setCanceledOnTouchOutside(false);
    mDialog.setContentView(R.layout.layout_dialog);

    mBodyContainer = (ViewGroup) mDialog.findViewById(R.id.dialog_body_container);
    mTitle = (TextView) mDialog.findViewById(R.id.dialog_title);
    mDialog.findViewById(R.id.dialog_button_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mDialog.dismiss();
        onDialogClose();
      }
    });

    resizeWidth();
    return mDialog;
  }

  private void resizeWidth() {
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    Window window = mDialog.getWindow();
    lp.copyFrom(window.getAttributes());

    DisplayMetrics displayMetrics = CreApplication.getDisplayMetrics();
    // Example: 1080 px at density 3 is 360 dp, under 500, so full width; 1600 px at density 2 is
    // 800 dp, so 1000 px, which is 500 dp.
    float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
    lp.width = dpWidth < MAX_WIDTH ? WindowManager.LayoutParams.MATCH_PARENT
        : (int) (displayMetrics.density * MAX_WIDTH);
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(lp);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The width in dp changes with rotation, so the size is worked out again.
    resizeWidth();
  }

  /*
   * Class interface
   */

  protected void setContentView(int layout) {
    // With attach true the inflated layout is added to the body container; this needs
    // onCreateDialog to have run.
    MagazinApp.getInflater().inflate(layout, mBodyContainer, true);
  }

  protected void setContentView(View view) {
    mBodyContainer.addView(view);
  }

  public ViewGroup getContainer() {
    return mBodyContainer;
  }

  protected void setTitle(int titleResId) {
    setTitle(getActivity().getString(titleResId));
  }

  protected void setTitle(String title) {
    mTitle.setText(title);
  }

  /**
   * Called only after the close button dismisses the dialog, not on other ways of dismissing it.
   */
  protected void onDialogClose() {}

  /**
   * Chainable form of setArguments.
   */
  public MagazinDialog setArgs(Bundle args) {
    super.setArguments(args);
    return this;
  }

  public void setDialogCloseButtonVisibity(int visibility) {
    mDialog.findViewById(R.id.dialog_button_close).setVisibility(visibility);
  }

}
