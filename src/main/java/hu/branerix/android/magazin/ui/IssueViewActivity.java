/*
 * Shows one issue's PDF in a MuPDF reader view. On creation it indexes the pages that have adverts
 * and picks the start page: the OPEN_PAGE extra, else the saved last-read page, else zero. It then
 * opens the file and shows one page per screen in portrait or two in landscape. Taps follow links
 * or toggle the thumbnail navigator, and moving to a page shows the adverts of the PDF pages it
 * covers. mActualPage always holds a PDF page index, converted to and from display indexes through
 * the core, and is saved per issue in onDestroy.
 */
package hu.branerix.android.magazin.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.artifex.mupdf.LinkInfo;
import com.artifex.mupdf.LinkInfoExternal;
import com.artifex.mupdf.LinkInfoInternal;
import com.artifex.mupdf.LinkInfoRemote;
import com.artifex.mupdf.LinkInfoVisitor;
import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.MuPDFPageView;
import com.artifex.mupdf.MuPDFReaderView;
import com.artifex.mupdf.OutlineActivityData;
import com.artifex.mupdf.PageView;
import com.artifex.mupdf.ReaderView;

import hu.branerix.android.config.ConfigurableC8r;
import hu.branerix.android.config.ControllerManager;
import hu.branerix.android.magazin.MagazinConfig;
import hu.branerix.android.magazin.R;
import hu.branerix.android.magazin.model.Advert;
import hu.branerix.android.magazin.model.Issue;
import hu.branerix.android.magazin.model.IssueContentMeta;
import hu.branerix.android.mupdf.ThumbnailNavigator;
import hu.branerix.android.ui.AbstractActivity;
import hu.branerix.android.util.BundleBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IssueViewActivity extends AbstractActivity implements ConfigurableC8r {

  private ReaderView mDocView;
  private ThumbnailNavigator mThumbNav;
  /**
   * Zero-based PDF page index last shown; read at start and stored under the issue id in
   * onDestroy.
   */
  private int mActualPage;
  private Issue mItem;
  private MuPDFCore mMuPDFCore;
  /**
   * PDF page index to the ids of the downloaded page adverts on that page; an advert listing
   * several pages appears under each of them.
   */
  private SparseArray<ArrayList<Integer>> mPagesWithAdvert = new SparseArray<ArrayList<Integer>>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    mItem = Issue.loadById(getIntent().getStringExtra("ITEM_ID"));
    // collect this issue's pages that have an advert to display when the page is viewed
    List<Advert> adverts = Advert.getDownloadedAdverts(MagazinConfig.ADVERT_PAGE, mItem.getIssueId());
    if (adverts.size() > 0) {
      for (Advert advert : adverts) {
        for (Integer page : advert.getPages()) {
          // A negative indexOfKey means no list yet for this page; ids are appended, so two
          // adverts on page 5 give 5 -> [first, second].
          if (mPagesWithAdvert.indexOfKey(page) < 0) {
            mPagesWithAdvert.put(page, new ArrayList<Integer>());
          }
          mPagesWithAdvert.get(page).add(advert.getAdvertId());
        }
      }
    }

    int orientation = getResources().getConfiguration().orientation;
    try {
      // 1. Page given explicitly: start at the given page
      mActualPage = getIntent().getIntExtra("OPEN_PAGE", -1);
      if (mActualPage == -1) {
        // 2. Otherwise: start at the last read page
        mActualPage =
            MagazinConfig.getHashMap(R.string.pref_actual_pages, Integer.class, Integer.class).get(mItem.getIssueId());
      }
    }catch (NullPointerException e) {
      // 3. No last read page: start at the first page
      mActualPage = 0;
    }

    mDocView = new MuPDFReaderView(this) {

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        mThumbNav.clearToggleAnimation();
        final MuPDFPageView pageView = (MuPDFPageView) mDocView.getDisplayedView();
        if (pageView != null) {
          LinkInfo link = null;
          // A NullPointerException from hitLink is treated the same as a tap that hits no link.
          try {
            link = pageView.hitLink(e.getX(), e.getY());
          }catch (NullPointerException e1) {}
          if (link != null) {
            link.acceptVisitor(new LinkInfoVisitor() {
              @Override
              public void visitInternal(LinkInfoInternal li) {
                int pageNumber = li.pageNumber;
                setDisplayedViewIndex(pageNumber);
              }

              @Override
              public void visitRemote(LinkInfoRemote li) {}

              @Override
              public void visitExternal(LinkInfoExternal li) {
                // External links open in whatever app handles the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(li.url));
                startActivity(intent);
              }
            });
          }else {
            // A tap away from any link shows or hides the thumbnail strip.
            mThumbNav.toggleView();
          }
        }

        // Returning false leaves the tap unconsumed.
        return false;
      }

      @Override
      protected void onMoveToChild(int page) {
        // page is a display index. If it starts at PDF page 4 and page + 1 starts at 6, the loop
        // checks PDF pages 4 and 5.
        mActualPage = mMuPDFCore.getPDFPageFromDisplayPage(page);
        // Adverts are keyed by PDF page, so each PDF page of this display index is looked up.
        for (int pdfPage = mActualPage; pdfPage < mMuPDFCore.getPDFPageFromDisplayPage(page + 1); pdfPage++) {
          if (mPagesWithAdvert.indexOfKey(pdfPage) > -1) {
            ArrayList<Integer> advertIds = mPagesWithAdvert.get(pdfPage);
            // One AdvertDialog is shown for each covered PDF page that has adverts, carrying all
            // advert ids of that page.
            AdvertDialog dialog = new AdvertDialog();
            dialog.setArguments(new BundleBuilder().putIntegerArrayList("ADVERTS", advertIds).build());
            dialog.show(IssueViewActivity.this);
          }
        }
      }

      @Override
      protected void onSettle(View view) {
        ((PageView) view).updateHq(false);
        mThumbNav.init();
      }

      @Override
      protected void onUnsettle(View view) {
        ((PageView) view).removeHq();
      }

      @Override
      protected void onNotInUse(View view) {
        ((PageView) view).releaseResources();
      }

    };

    IssueContentMeta meta = mItem.getContentMeta();
    if (mMuPDFCore == null) {
      if (meta.isFileExists()) {
        try {
          mMuPDFCore = new MuPDFCore(this, Uri.decode(meta.getEncodedPath()));
          OutlineActivityData.set(null);
        }catch (Exception e) {
          // Any failure to open the file is rethrown unchecked, ending onCreate.
          throw new RuntimeException(e);
        }

      }else {
        // The core stays null here, so the cannot-open alert below is shown after this one.
        new AlertDialog().setMessage(R.string.error_file_not_exists).show(this);
      }
    }
    if (mMuPDFCore != null) {
      // Landscape puts two PDF pages on each display index; mActualPage stays a PDF index and is
      // converted just below.
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        mMuPDFCore.setDisplayPages(2);
      }else {
        mMuPDFCore.setDisplayPages(1);
      }
      mDocView.setAdapter(new MuPDFPageAdapter(this, null, mMuPDFCore));
      ((FrameLayout) findViewById(R.id.mupdf__layout)).addView(mDocView, 0);
      mThumbNav = new ThumbnailNavigator(this, mMuPDFCore, mDocView);
      mDocView.setDisplayedViewIndex(mMuPDFCore.getDisplayPageFromPDFPage(mActualPage));
    }else {
      // Without a document the activity has nothing to show, so closing the alert finishes it.
      new AlertDialog().setMessage(R.string.error_file_cannot_open).setOnCloseListener(new Runnable() {
        @Override
        public void run() {
          finish();
        }
      }).show(this);
    }
  }

  @Override
  public String getConfigClassName() {
    return getClass().getSimpleName();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    ControllerManager.onPrepareOptionsMenu(this, menu);
    // mItem is checked for null before isFavorite is read.
    menu.findItem(R.id.action_favorites).setIcon(
        mItem != null && mItem.isFavorite() ? R.drawable.ic_action_favorites_highlight
            : R.drawable.ic_action_favorites_normal);
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Takes the one-based number the user typed: "12" becomes PDF index 11, then the display index
   * that holds it. Text that isn't a number shows the page-not-exists alert.
   */
  public void gotoPage(String page) {
    int pageNumber;
    try {
      pageNumber = Integer.parseInt(page);
    }catch (NumberFormatException e) {
      new AlertDialog().setMessage(R.string.error_page_not_exists).show(this);
      return;
    }
    gotoPage(mMuPDFCore.getDisplayPageFromPDFPage(pageNumber - 1));
  }

  public void gotoPage(int pageIndex) {
    // The bound is the adapter's count of display pages; an index outside it shows the alert and
    // the view stays put.
    if (pageIndex > -1 && pageIndex < mDocView.getAdapter().getCount()) {
      mDocView.setDisplayedViewIndex(pageIndex);
    }else {
      new AlertDialog().setMessage(R.string.error_page_not_exists).show(this);
    }

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_favorites) {
      // Invalidating the menu reruns onPrepareOptionsMenu, which picks the matching favourite
      // icon.
      mItem.toggleFavorite();
      supportInvalidateOptionsMenu();
    }else if (item.getItemId() == R.id.action_goto) {
      new GotoPageDialog().show(this);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDestroy() {
    // mThumbNav is created only together with an opened core, so it is cancelled only in that
    // case.
    if (mMuPDFCore != null) {
      mMuPDFCore.onDestroy();
      mThumbNav.cancelLoading();
    }
    mMuPDFCore = null;

    // Read-modify-write of the shared per-issue map, storing the PDF index that onCreate reads
    // back next time.
    HashMap<Integer, Integer> pages =
        MagazinConfig.getHashMap(R.string.pref_actual_pages, Integer.class, Integer.class);
    pages.put(mItem.getIssueId(), mActualPage);
    MagazinConfig.save(R.string.pref_actual_pages, pages);

    super.onDestroy();
  }

}
