/*
 * Tests the issue reader against the stub server by driving its activity through helpers that read
 * state off its views, a private field and stored settings. openIssue logs in as the buyer,
 * downloads issue 2 and waits for the reader. The other helpers build on that: reader finds the
 * page view, page reads the current page, gotoPage goes through the action bar and its dialog, and
 * tapPage turns PDF points into a tap. Most tests start from openIssue; the missing-file test
 * opens the reader from the shelf, and the notes test builds the note activity directly.
 */
package hu.branerix.android.magazin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.artifex.mupdf.ReaderView;

import hu.branerix.android.host.Device;
import hu.branerix.android.magazin.model.Issue;
import hu.branerix.android.magazin.model.IssueCategory;
import hu.branerix.android.magazin.ui.IssueViewActivity;
import hu.branerix.android.mupdf.MuPDFNoteActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Extends ServerTest, so the stub server's data is reset before each test and the shelf, downloads
 * and links all come from it.
 */
public class ReaderTest extends ServerTest {

    /** Logs in, downloads the bought issue 2 from its details and runs until the reader shows it. */
    static Device openIssue() {
        Device device = Shelf.start();
        Shelf.loginAsBuyer(device);
        Shelf.download(device, "Gasztro Tábla 2026/2");
        // The extra 300 ms after the reader comes on top lets it lay out its pages and restore its
        // position before the helpers read them.
        device.runUntil(() -> device.top() instanceof IssueViewActivity).run(300);
        return device;
    }

    static ReaderView reader(Device device) {
        // The reader is taken as the first child of the mupdf__layout frame; the casts throw if
        // that layout holds anything else there.
        return (ReaderView) ((FrameLayout) device.top().findViewById(R.id.mupdf__layout)).getChildAt(0);
    }

    /** The PDF page that the reader is on. */
    static int page(Device device) {
        try {
            // mActualPage is zero-based, while the goto dialog takes one-based numbers: typing "3"
            // leaves this field at 2.
            Field page = IssueViewActivity.class.getDeclaredField("mActualPage");
            page.setAccessible(true);
            return page.getInt(device.top());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The page goes in as text so the tests can also type words or out-of-range numbers; the 200
     * ms run gives the dialog time to show before fillAndTap looks it up by tag.
     */
    static void gotoPage(Device device, String page) {
        ((MenuItemImpl) Shelf.menu().findItem(R.id.action_goto)).invoke();
        device.run(200);
        Shelf.fillAndTap(device, "GotoPageDialog", R.id.goto_button_goto, R.id.goto_page, page);
    }

    /** A tap on the shown page at a point of the page, in PDF points from its top left. */
    static void tapPage(Device device, float x, float y) {
        ReaderView reader = reader(device);
        View page = reader.getDisplayedView();
        // This assumes the page is 420 points wide. If the displayed view is 840 px wide, the
        // scale is 2, so the point (200, 200) lands 400 px right of and below the page view's top
        // left corner.
        float scale = page.getWidth() / 420f;
        long now = SystemClock.uptimeMillis();
        // onSingleTapUp is called directly with a single ACTION_UP event, skipping the reader's
        // touch dispatch and gesture detection.
        reader.onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                page.getLeft() + x * scale, page.getTop() + y * scale, 0));
        device.run(600);
    }

    @Test
    public void theReaderOpensAtTheFirstPageThenWhereItWasLeft() {
        Device device = openIssue();
        // In portrait, each of the issue's four PDF pages is its own display.
        assertEquals(4, reader(device).getAdapter().getCount());
        assertEquals(0, page(device));

        gotoPage(device, "3");
        device.top().finish();
        device.runUntil(() -> Shelf.loaded(device));
        // Leaving the reader stores the zero-based page under the issue id (2), here page index 2
        // for the typed page 3.
        assertEquals(Integer.valueOf(2), MagazinConfig.getHashMap(R.string.pref_actual_pages, Integer.class, Integer.class).get(2));

        Shelf.tapIssue(device, "Gasztro Tábla 2026/2");
        device.runUntil(() -> device.top() instanceof IssueViewActivity).run(300);
        // Reopening the same issue from the shelf starts at the stored page, not at 0.
        assertEquals(2, page(device));
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTwoPagesMakeOneDisplay() {
        Device device = openIssue();
        // In landscape, the four pages pair up into two displays.
        assertEquals(2, reader(device).getAdapter().getCount());
        // the advert of PDF page 1 shows with the first display
        assertTrue(Shelf.dialog(device, "AdvertDialog") != null);

        gotoPage(device, "4");
        // Page 4 (index 3) sits on the second display, and the reader reports index 2, the first
        // page of that pair.
        assertEquals(2, page(device));
    }

    @Test
    public void goToPageMovesThereAndRefusesWhatIsNoPage() {
        Device device = openIssue();

        gotoPage(device, "3");
        assertEquals(2, page(device));

        // Text that is no number is refused with an alert carrying error_page_not_exists.
        gotoPage(device, "harom");
        assertEquals(UserJobsTest.text(R.string.error_page_not_exists),
                ((android.widget.TextView) Shelf.dialogView(device, "AlertDialog").findViewById(R.id.alert_message)).getText().toString());
        Shelf.dialogView(device, "AlertDialog").findViewById(R.id.alert_button_close).performClick();
        device.run(200);
        // A number past the last page also brings the alert and leaves the reader on index 2.
        gotoPage(device, "9");
        assertTrue(Shelf.dialog(device, "AlertDialog") != null);
        assertEquals(2, page(device));
    }

    @Test
    public void theFavouriteActionTogglesTheIssueAndItsIcon() {
        Device device = openIssue();

        ((MenuItemImpl) Shelf.menu().findItem(R.id.action_favorites)).invoke();
        device.run(300);
        assertTrue(Issue.loadById("2").isFavorite());
        // The pixel at the icon's top left tells which of the two icons the item carries after
        // each toggle.
        assertEquals(0xFFE91E63, ((BitmapDrawable) Shelf.menu().findItem(R.id.action_favorites).getIcon()).getBitmap().getPixel(0, 0));

        ((MenuItemImpl) Shelf.menu().findItem(R.id.action_favorites)).invoke();
        device.run(300);
        assertFalse(Issue.loadById("2").isFavorite());
        assertEquals(0xFF9E9E9E, ((BitmapDrawable) Shelf.menu().findItem(R.id.action_favorites).getIcon()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void aPageWithAnAdvertShowsIt() {
        Device device = openIssue();

        gotoPage(device, "2");

        View advert = Shelf.dialogView(device, "AdvertDialog");
        // The WebView is the first child of the first child of advertContainer.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) advert.findViewById(R.id.advertContainer)).getChildAt(0)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/index.html"));
    }

    @Test
    public void aTapOutsideLinksTogglesTheThumbnailsWhichMoveToTheirPage() {
        Device device = openIssue();
        LinearLayout thumbnails = (LinearLayout) device.top().findViewById(R.id.mupdf__thumbnails);
        View strip = (View) thumbnails.getParent();
        // The strip's starting offset is kept so the test can tell whether it moved, not where it
        // ends up.
        float hidden = strip.getTranslationY();

        tapPage(device, 200, 200);
        // A smaller translationY means the strip slid up into view.
        assertTrue(strip.getTranslationY() < hidden);
        assertEquals(4, thumbnails.getChildCount());
        // Thumbnail images go to the external cache when there is one and to the internal cache
        // otherwise.
        File cache = new File(device.top().getExternalCacheDir() != null ? device.top().getExternalCacheDir()
                : device.top().getCacheDir(), "thumbnails");
        // The test waits until all four thumbnail files exist before tapping one.
        device.runUntil(() -> cache.list() != null && cache.list().length == 4);

        thumbnails.getChildAt(3).performClick();
        device.run(200);
        // The fourth thumbnail (child 3) moves the reader to zero-based page 3.
        assertEquals(3, page(device));
    }

    @Test
    public void linksMoveToTheirPageOrOpenTheirAddress() {
        Device device = openIssue();

        tapPage(device, 250, 520);
        // device.outside collects the intents the app sent out of itself; the last one must carry
        // the link's address.
        assertEquals("https://api.example/more", device.outside.get(device.outside.size() - 1).getDataString());

        // A link at this point of the first page points inside the issue and moves the reader to
        // index 3.
        tapPage(device, 60, 520);
        assertEquals(3, page(device));
    }

    @Test
    public void aMissingFileIsReportedAndClosingEndsTheReader() {
        Device device = Shelf.start();
        // Joins issue 4 to category 92, the category that the downloaded filter shows in
        // ShelfJobsTest. The reader is then opened for that issue, expecting the file error.
        IssueCategory.join(92, 4);
        Shelf.tapIssue(device, "Életmód Extra");
        device.runUntil(() -> device.top() instanceof IssueViewActivity).run(200);

        View alert = Shelf.dialogView(device, "AlertDialog");
        assertEquals(UserJobsTest.text(R.string.error_file_cannot_open),
                ((android.widget.TextView) alert.findViewById(R.id.alert_message)).getText().toString());
        alert.findViewById(R.id.alert_button_close).performClick();
        // Closing the alert finishes the reader, which leaves the main activity on top.
        device.runUntil(() -> !(device.top() instanceof IssueViewActivity));
        assertTrue(device.top() instanceof hu.branerix.android.magazin.tablamagazin.MainActivity);
    }

    @Test
    public void notesAreKeptPerPdfAndPageAndEmptyTextDeletesThem() throws Exception {
        // The extras pdf 12 and page 3 name the note file notes/12-3.txt under the app's files
        // folder.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MuPDFNoteActivity.class)
                .putExtra("pdf", 12).putExtra("page", 3);
        MuPDFNoteActivity note = Robolectric.buildActivity(MuPDFNoteActivity.class, intent).setup().get();
        ((EditText) note.findViewById(com.artifex.mupdf.R.id.mupdf__text_note)).setText("Fontos oldal");
        note.findViewById(com.artifex.mupdf.R.id.mupdf__btn_save).performClick();
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/12-3.txt");
        assertEquals("Fontos oldal", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // Saving also finishes the note activity.
        assertTrue(note.isFinishing());

        note = Robolectric.buildActivity(MuPDFNoteActivity.class, intent).setup().get();
        EditText text = (EditText) note.findViewById(com.artifex.mupdf.R.id.mupdf__text_note);
        // A reopened note shows the saved text with a newline after it.
        assertEquals("Fontos oldal\n", text.getText().toString());
        text.setText("");
        note.findViewById(com.artifex.mupdf.R.id.mupdf__btn_save).performClick();
        // Saving empty text removes the file instead of writing an empty one.
        assertFalse(saved.exists());

        // Without the pdf and page extras the activity finishes right away.
        assertTrue(Robolectric.buildActivity(MuPDFNoteActivity.class).setup().get().isFinishing());
    }
}
