/*
 * Exercises the library's views and helpers under Robolectric: the aspect-ratio image and slide
 * animation, the ad web view, the YouTube fragment, the action bar height, analytics hits,
 * location updates and the language selector. Each test builds its view or activity directly from
 * the application context or a Robolectric activity. Results are read through shadows: the last
 * loaded HTML, the next started activity, simulated locations and the latest popup menu. Some
 * helpers keep static state that the tests fill in before use, such as the tracking id, the
 * location listener and the saved language preferences.
 */
package hu.branerix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.location.LocationListener;

import hu.branerix.android.CreApplication;
import hu.branerix.android.R;
import hu.branerix.android.config.ConfigLoader;
import hu.branerix.android.config.LanguageSelectorActionProvider;
import hu.branerix.android.host.AppTestRunner;
import hu.branerix.android.host.Host;
import hu.branerix.android.util.GAUtil;
import hu.branerix.android.util.LocationUtil;
import hu.branerix.android.util.SlideDownToggleAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(AppTestRunner.class)
public class LibraryViewsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aspectRatioSetsTheHeightFromTheWidthAndTheSlideOpensAndCloses() {
        // With a ratio of "16:9" and an exact width of 320, the expected height is 320 × 9 / 16 =
        // 180.
        AspectImageView image = new AspectImageView(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.aspect_ratio, "16:9").build());
        image.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(180, image.getMeasuredHeight());

        LinearLayout parent = new LinearLayout(app);
        TextView panel = new TextView(app);
        panel.setText("Panel");
        panel.setVisibility(View.GONE);
        parent.addView(panel, new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The panel is GONE here, and the test expects this animation to open it; the second
        // factory call, on the now visible panel, is expected to close it.
        SlideDownToggleAnimation open = SlideDownToggleAnimation.factory(panel, 300);
        // Animation needs initialize before getTransformation. The first getTransformation call
        // sets the start time to 0, and 1000 is past the 300 ms duration, so the second call
        // reaches the end state.
        open.initialize(100, 0, 100, 0);
        open.getTransformation(0, new Transformation());
        assertEquals(View.VISIBLE, panel.getVisibility());
        open.getTransformation(1000, new Transformation());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, panel.getLayoutParams().height);

        SlideDownToggleAnimation close = SlideDownToggleAnimation.factory(panel, 300);
        close.initialize(100, 0, 100, 0);
        close.getTransformation(0, new Transformation());
        close.getTransformation(1000, new Transformation());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void anAdverticumViewWithAZoneLoadsItsBannerWithJavaScript() {
        // The zone is given as a string resource reference; the test expects that resource's text
        // to appear as a div id in the loaded banner HTML.
        AdverticumView banner = new AdverticumView(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.zone_id, "@string/apikey_youtube").build());
        assertTrue(banner.getSettings().getJavaScriptEnabled());
        assertEquals("https://ad.adverticum.net/", shadowOf(banner).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("<div id='youtube-api-key'"));

        WebViewClient client = shadowOf(banner).getWebViewClient();
        // Returning true means the web view does not load the link itself; the test expects it to
        // be opened by an activity started with the link's URL.
        assertTrue(client.shouldOverrideUrlLoading(banner, "https://example.org/ad"));
        assertEquals("https://example.org/ad", shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Without a zone attribute, nothing is loaded and JavaScript stays off.
        AdverticumView plain = new AdverticumView(app, Robolectric.buildAttributeSet().build());
        assertNull(shadowOf(plain).getLastLoadDataWithBaseURL());
        assertFalse(plain.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void aYouTubeFragmentPlaysTheVideoOfItsUrl() {
        YouTubeFragment player = YouTubeFragment.newInstance("https://www.youtube.com/watch?v=dQw4w9WgXcQ");
        player.setFullScreenPlaying(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.branerix__main_container);
        activity.setContentView(frame);
        // executePendingTransactions attaches the fragment synchronously, so its player is set up
        // before the assertions read it.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.branerix__main_container, player).commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        // The id is taken from the v parameter of the watch URL and stored under ITEM_ID.
        assertEquals("dQw4w9WgXcQ", player.getArguments().getString("ITEM_ID"));
        assertEquals("dQw4w9WgXcQ", player.player.videoId);
        assertTrue(player.player.fullscreen);
        assertTrue(player.player.playing);
        // further parameters are not part of the id
        assertEquals("dQw4w9WgXcQ", YouTubeFragment.newInstance("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=42s")
                .getArguments().getString("ITEM_ID"));
    }

    @Test
    public void theActionBarHeightIsTheThemesBarSizeInPixels() {
        ActionBarActivity activity = Robolectric.buildActivity(ActionBarActivity.class).setup().get();

        // The half-pixel tolerance allows a whole-pixel result to match the dimension value.
        assertEquals(activity.getResources().getDimension(android.support.v7.appcompat.R.dimen.abc_action_bar_default_height_material),
                CreApplication.getActionBarHeight(activity), 0.5f);
    }

    @Test
    public void analyticsSendsOneAppViewWithTheScreenName() {
        GAUtil.setTrackingId(R.string.apikey_youtube);
        Tracker tracker = GoogleAnalytics.getInstance(app).getTracker("youtube-api-key");
        int before = tracker.hits.size();

        // The arguments are formatted like String.format, so "Lapszám %d" with 2 gives "Lapszám
        // 2".
        GAUtil.sendScreen("Lapszám %d", 2);

        assertEquals(before + 1, tracker.hits.size());
        Map<String, String> hit = tracker.hits.get(tracker.hits.size() - 1);
        // In the hit map, &t is the hit type and &cd is the screen name.
        assertEquals("appview", hit.get("&t"));
        assertEquals("Lapszám 2", hit.get("&cd"));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).get();
        int reported = EasyTracker.getInstance(app).hits.size();
        // The activity is only built, not created; the test expects start and stop to report one
        // EasyTracker hit each.
        GAUtil.start(activity);
        GAUtil.stop(activity);
        assertEquals(reported + 2, EasyTracker.getInstance(app).hits.size());
    }

    @Test
    public void locationUpdatesBecomeTheCurrentLocationAndFeedTheDistanceMapAndRoute() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Location> heard = new ArrayList<>();
        LocationUtil.setLocationListener(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                heard.add(location);
            }
        });
        LocationUtil.startLocationRequest(activity);
        assertTrue(LocationUtil.isConnected());

        Location szeged = new Location(LocationManager.GPS_PROVIDER);
        szeged.setLatitude(46.253);
        szeged.setLongitude(20.141);
        // The shadow location manager delivers the fix, and idleAlongWithTime runs the pending
        // work, so the listener hears exactly one update.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(szeged);
        Host.idleAlongWithTime();

        assertEquals(1, heard.size());
        assertEquals(46.253, LocationUtil.getLocation().getLatitude(), 0.0001);
        // Budapest to Szeged is about 160 km
        assertEquals(160, LocationUtil.getDistanceKm(47.4979, 19.0402), 10);
        assertTrue(LocationUtil.getMapImage(LocationUtil.getLatLng().latitude, LocationUtil.getLatLng().longitude,
                0xff0000, 12, new android.graphics.Point(200, 100)).contains("46.253"));
        LocationUtil.onClickToRoute(activity, 47.4979, 19.0402).navigate();
        // The current latitude appears in the route intent with six decimals, as %f formatting
        // writes it.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("46.253000"));
    }

    /**
     * Gives the provider an AppCompat-themed context that is also its select listener; it records
     * the last language passed in.
     */
    public static class LanguageHost extends android.view.ContextThemeWrapper implements LanguageSelectorActionProvider.OnSelectListener {
        String selected;

        LanguageHost(Context base) {
            super(base, android.support.v7.appcompat.R.style.Theme_AppCompat);
        }

        @Override
        public void onLanguageSelected(String lang) {
            selected = lang;
        }
    }

    @Test
    public void theLanguageSelectorListsTheLanguagesAndSwitchesToTheChosenOne() {
        // Both preferences are saved before the provider is created, because its action view shows
        // the current language and lists the saved ones.
        ConfigLoader.save(hu.branerix.android.magazin.R.string.pref_langs, new String[] {"hu", "en"});
        ConfigLoader.save(hu.branerix.android.magazin.R.string.pref_lang, "hu");
        LanguageHost host = new LanguageHost(app);
        TextView view = (TextView) new LanguageSelectorActionProvider(host).onCreateActionView();
        assertEquals("hu", view.getText().toString());

        view.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Magyar", popup.getMenu().getItem(0).getTitle().toString());
        assertEquals("English", popup.getMenu().getItem(1).getTitle().toString());
        assertTrue(popup.getMenu().getItem(0).isChecked());

        // Item id 1 is "en". Selecting it should update the preference, the label, the listener
        // and the app's locale.
        popup.getMenu().performIdentifierAction(1, 0);

        assertEquals("en", ConfigLoader.getString(hu.branerix.android.magazin.R.string.pref_lang));
        assertEquals("en", view.getText().toString());
        assertEquals("en", host.selected);
        assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
    }
}
