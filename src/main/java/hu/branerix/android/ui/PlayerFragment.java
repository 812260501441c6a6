/*
 * Lets a caller set whether a player fragment plays full screen.
 */
package hu.branerix.android.ui;

public interface PlayerFragment{
    void setFullScreenPlaying(boolean fullScreen);
}
