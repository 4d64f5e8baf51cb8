// Stand-in for ExoMedia 2.x's EMVideoView (that API is not served): hands playback on to
// android.widget.VideoView and polls the progress for an EMProgressCallback.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import com.devbrackets.android.exomedia.event.EMMediaProgressEvent;
import com.devbrackets.android.exomedia.listener.EMProgressCallback;

public class EMVideoView extends VideoView {
    private static final int POLL_MS = 500;
    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    private EMProgressCallback progressCallback;
    private boolean polling;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!polling) return;
            if (progressCallback != null) {
                progressCallback.onProgressUpdated(new EMMediaProgressEvent(getCurrentPosition(), getBufferPercentage(), getDuration()));
            }
            pollHandler.postDelayed(this, POLL_MS);
        }
    };

    public EMVideoView(Context context) { super(context); }
    public EMVideoView(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Enabling controls here attaches Android's plain MediaController, whereas ExoMedia's
     * EMVideoView shows its own default control bar.
     */
    public void setDefaultControlsEnabled(boolean enabled) {
        setMediaController(enabled ? new MediaController(getContext()) : null);
    }

    public void setProgressCallback(EMProgressCallback callback) { progressCallback = callback; }

    public void startProgressPoll(EMProgressCallback callback) {
        progressCallback = callback;
        stopProgressPoll();
        polling = true;
        pollHandler.post(poll);
    }

    public void stopProgressPoll() {
        polling = false;
        pollHandler.removeCallbacks(poll);
    }
}
