// Stand-in for the YouTube Android Player API (not served here): a support Fragment whose player
// plays nothing; it keeps the video, full-screen and playing state that the app sets, and
// initialises once the fragment has started.
package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener mListener;
    public final Player player = new Player();

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        mListener = listener;
        if (isResumed()) {
            initialized();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initialized();
    }

    private void initialized() {
        if (mListener != null) {
            YouTubePlayer.OnInitializedListener listener = mListener;
            mListener = null;
            listener.onInitializationSuccess(this, player, false);
        }
    }

    public static class Player implements YouTubePlayer {
        public String videoId;
        public boolean fullscreen, playing;

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        @Override
        public void play() {
            playing = videoId != null;
        }
    }
}
