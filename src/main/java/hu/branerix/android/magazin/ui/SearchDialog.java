/*
 * Search dialog that sends the typed query to the configured search URL in a background task. A
 * non-empty JSON array result is stored as the loader's search result, the shelf reloads and the
 * dialog closes. Empty input or an empty result shows a no-result toast and keeps the dialog open,
 * and a failed request shows a connection toast and closes it.
 */
package hu.branerix.android.magazin.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import hu.branerix.android.magazin.MagazinConfig;
import hu.branerix.android.magazin.R;
import hu.branerix.android.magazin.db.MagazinLoader;

import org.droidparts.concurrent.task.AsyncTaskResultListener;
import org.droidparts.concurrent.task.SimpleAsyncTask;
import org.droidparts.net.http.HTTPResponse;
import org.droidparts.net.http.RESTClient;
import org.json.JSONArray;
import org.json.JSONException;

import java.net.URLEncoder;

public class SearchDialog extends MagazinDialog {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    setContentView(R.layout.dialog_search);
    setTitle(R.string.txt_search_title);
    Button searchButton = (Button) dialog.findViewById(R.id.search_button_search);
    searchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final String query = ((EditText) getDialog().findViewById(R.id.search_query)).getText().toString();
        // Only non-empty text is sent; an empty field gets the no-result toast with no request.
        if (query != null && query.length() > 0) {
          new SimpleAsyncTask<HTTPResponse>(getActivity(), new AsyncTaskResultListener<HTTPResponse>() {
            @Override
            public void onAsyncTaskSuccess(HTTPResponse response) {
              // A dialog closed while the request ran has nothing left to show.
              if (!isAdded()) {
                return;
              }
              try {
                // The body must be a JSON array; an unparsable body falls into the empty catch and
                // leaves the dialog open with no message.
                JSONArray results = new JSONArray(response.body);
                if (results.length() > 0) {
                  // Loader state is cleared before the results are stored, then the shelf reloads
                  // from them.
                  MagazinLoader.clear();
                  MagazinLoader.setSearchResult(results);
                  ((ShelfFragment) getActivity().getSupportFragmentManager().findFragmentById(
                      R.id.branerix__main_container)).reload();
                  dismiss();
                }else {
                  Toast.makeText(getActivity(), getString(R.string.search_no_result), Toast.LENGTH_SHORT).show();
                }
              }catch (JSONException e) {}
            }

            @Override
            public void onAsyncTaskFailure(Exception error) {
              if (!isAdded()) {
                return;
              }
              Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
              // Unlike an empty result, a failed request closes the dialog.
              dismiss();
            }
          }) {
            private RESTClient restClient = new RESTClient(getContext());

            // Runs in the background; the response it returns goes to onAsyncTaskSuccess.
            @Override
            protected HTTPResponse onExecute() throws Exception {
              // The URL-encoded query is placed into search_url with String.format.
              return restClient.get(String.format(MagazinConfig.string_2.search_url, URLEncoder.encode(query, "UTF-8")));
            }
          }.execute();
        }else {
          Toast.makeText(getActivity(), getString(R.string.search_no_result), Toast.LENGTH_SHORT).show();
        }
      }
    });
    return dialog;
  }
}
