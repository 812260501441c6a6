/*
 * Lists issues through a cursor adapter on a ShelvesView, fed by the MagazinLoader issue-list
 * loader. Each onStart reloads the list, then handles a pending issue id in
 * MagazinApp.sForceDownloadIssueId. An available issue is downloaded through DownloadDialog if it
 * isn't on the device, or opened if it is, and the pending id is cleared either way. A long press
 * toggles the adapter's edit mode and reloads.
 */
package hu.branerix.android.magazin.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import hu.branerix.android.config.C8rConfig;
import hu.branerix.android.config.ConfigurableC8r;
import hu.branerix.android.config.ControllerManager;
import hu.branerix.android.magazin.MagazinApp;
import hu.branerix.android.magazin.R;
import hu.branerix.android.magazin.db.MagazinLoader;
import hu.branerix.android.magazin.model.Issue;
import hu.branerix.android.model.db.cursor.ModelCursorAdapter;
import hu.branerix.android.model.db.cursor.hasListAdapter;
import hu.branerix.android.util.BundleBuilder;

public class ShelfFragment extends Fragment implements ConfigurableC8r, hasListAdapter<ModelCursorAdapter<Issue>> {

  private ModelCursorAdapter mListAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = ControllerManager.setLayout(this, inflater, container);
    // The adapter starts with a null cursor.
    mListAdapter = new ModelCursorAdapter<Issue>(Issue.class, getActivity(), null, 0);
    ShelvesView shelves = (ShelvesView) layout.findViewById(R.id.magazin_shelf);
    shelves.setAdapter(mListAdapter);
    shelves.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Reloading rebuilds the rows in the new mode; returning true consumes the long press, so
        // no click follows.
        mListAdapter.toggleEditMode();
        reload();
        return true;
      }
    });
    return layout;
  }

  @Override
  public String getConfigClassName() {
    return getClass().getSimpleName();
  }

  @Override
  public C8rConfig getDefaultC8rConfig() {
    // No default controller config is supplied.
    return null;
  }

  @Override
  public ModelCursorAdapter<Issue> getListAdapter() {
    return mListAdapter;
  }

  @Override
  public void setListAdapter(ModelCursorAdapter<Issue> adapter) {
    mListAdapter = adapter;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The list reloads on every start, so filter changes made elsewhere show up.
    reload();

    if (MagazinApp.sForceDownloadIssueId != null) {
      Issue issue = Issue.loadById(MagazinApp.sForceDownloadIssueId);
      if (issue.isAvailable()) {
        if (!issue.isDownloaded()) {
          // The download dialog is shown through this fragment's FragmentManager, asking for the
          // full download.
          new DownloadDialog().setArgs(
              new BundleBuilder().putItem(MagazinApp.sForceDownloadIssueId).putType("full").build())
              .show(this);
        }else {
          issue.openIssueWithAdvert(getActivity(), "full");
        }
      }
      // Cleared even when the issue isn't available, so each pending id is handled at most once.
      MagazinApp.sForceDownloadIssueId = null;
    }
  }

  /**
   * Restarts the issue list loader, so the shelf follows the current MagazinLoader filters or
   * search results.
   */
  public void reload() {
    MagazinLoader.restartLoader(this, MagazinLoader.ISSUE_LIST);
  }

}
