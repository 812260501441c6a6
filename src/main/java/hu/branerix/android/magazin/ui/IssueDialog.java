/*
 * Details dialog for one issue: when the arguments carry an ITEM_ID, the issue is loaded and its
 * view is built into the dialog's body container; closing returns to home.
 */
package hu.branerix.android.magazin.ui;

import android.app.Dialog;
import android.os.Bundle;

import hu.branerix.android.config.ControllerManager;
import hu.branerix.android.magazin.R;
import hu.branerix.android.magazin.model.Issue;
import hu.branerix.android.model.view.Params;

public class IssueDialog extends MagazinDialog {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    setTitle(R.string.txt_details_title);
    // Without an ITEM_ID argument the dialog shows only its title over an empty body.
    if (getArguments() != null && getArguments().containsKey("ITEM_ID")) {
      Issue
          .loadById(getArguments().getString("ITEM_ID"))
          .getView(null, getContainer(), true, Params.build(Params.Key.CTX, getActivity()));
    }
    return dialog;
  }

  @Override
  protected void onDialogClose() {
    ControllerManager.triggerMenuItem(getActivity(), R.id.action_home);
  }

}
