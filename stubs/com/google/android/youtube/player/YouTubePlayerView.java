/*
 * Stand-in for the YouTube Android Player API's view (a video renderer, not rebuilt here): a plain
 * view whose player shows nothing and plays on the app's clock, so its current time is the start
 * position plus the time passed since loadVideo.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hands a player to the listener once the caller's turn on the main looper is over, as the service does. */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, new YouTubePlayer() {
            private int startMillis;
            private long loadedAt;

            @Override
            public void loadVideo(String videoId, int timeMillis) {
                startMillis = timeMillis;
                loadedAt = SystemClock.uptimeMillis();
            }

            @Override
            public int getCurrentTimeMillis() {
                return startMillis + (int) (SystemClock.uptimeMillis() - loadedAt);
            }
        }, false));
    }
}
