/*
 * Dialog that asks for a page number and hands the typed text, unparsed, to
 * IssueViewActivity.gotoPage, which parses and checks it; the dialog closes after every press of
 * the goto button.
 */
package hu.branerix.android.magazin.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import hu.branerix.android.magazin.R;

public class GotoPageDialog extends MagazinDialog {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // The layout goes into the base dialog's body container, so super.onCreateDialog has to run
    // first.
    setContentView(R.layout.dialog_goto_page);
    setTitle(R.string.txt_goto_page_title);
    Button gotoButton = (Button) dialog.findViewById(R.id.goto_button_goto);
    gotoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((IssueViewActivity) getActivity()).gotoPage(((EditText) getDialog().findViewById(R.id.goto_page))
            .getText().toString());
        dismiss();
      }
    });
    return dialog;
  }

}
