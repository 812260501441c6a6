/*
 * Plays one YouTube video in a support fragment. newInstance takes the video id from a watch URL,
 * stores it with the URL in the arguments and starts player initialization with an API key from
 * resources. On a successful, non-restored initialization the player loads the stored id, applies
 * the full-screen flag and starts playing; a failure is only logged.
 */
package hu.branerix.android.ui;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import hu.branerix.android.CreApplication;
import hu.branerix.android.R;
import hu.branerix.android.util.BundleBuilder;

import org.droidparts.util.L;

public class YouTubeFragment extends YouTubePlayerSupportFragment implements PlayerFragment {

    private YouTubePlayer mPlayer;
    /**
     * Read only when initialization succeeds, so setFullScreenPlaying affects a player only if
     * called before that point.
     */
    private boolean mShouldPlayFullScreen = false;

    /**
     * A public no-argument constructor lets the framework recreate the fragment.
     */
    public YouTubeFragment() {

    }

    public static YouTubeFragment newInstance(String url){
        YouTubeFragment ytf = new YouTubeFragment();
        String itemId = "";
        // Takes the text after "?v=" up to the next parameter, e.g. ".../watch?v=abc&t=5" gives
        // "abc"; without it the id is empty.
        if (url.contains("?v=")) {
            itemId = url.split("\\?v=")[1].split("&")[0];
        }

        ytf.setArguments(new BundleBuilder().putItem(itemId).putURL(url).build());
        // Initialization starts right away; the callback reads the arguments set on the line
        // above.
        ytf.loadYouTubePlayer();
        return ytf;
    }

    private void loadYouTubePlayer() {
        // The API key is a string resource read through the application context.
        String API_KEY = CreApplication.getContext().getString(R.string.apikey_youtube);

        initialize(API_KEY, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
                mPlayer = player;
                // A restored player skips loading the video and the full-screen setting.
                if (!restored) {
                    mPlayer.loadVideo(getArguments().getString("ITEM_ID"));
                    mPlayer.setFullscreen(mShouldPlayFullScreen);
                    mPlayer.play();
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult initializationResult) {
                // The fragment is left without a player.
                L.e("YouTubeFragment initialization failed %s, %s", provider, initializationResult);
            }
        });
    }

    @Override
    public void setFullScreenPlaying(boolean fullScreen){
        mShouldPlayFullScreen = fullScreen;
    }
}
