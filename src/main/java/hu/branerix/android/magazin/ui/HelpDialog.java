/*
 * Help dialog that, when closed with its close button, saves that help was closed and sends the
 * activity back to the home view.
 */
package hu.branerix.android.magazin.ui;

import android.app.Dialog;
import android.os.Bundle;

import hu.branerix.android.config.ControllerManager;
import hu.branerix.android.magazin.MagazinConfig;
import hu.branerix.android.magazin.R;

public class HelpDialog extends MagazinDialog {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    setContentView(R.layout.dialog_help);
    setTitle(R.string.txt_help_title);
    return dialog;
  }

  @Override
  protected void onDialogClose() {
    // MainActivity reads this flag at start and shows help only while it is false.
    MagazinConfig.save(R.string.pref_help_is_closed, true);
    ControllerManager.triggerMenuItem(getActivity(), R.id.action_home);
  }

}
