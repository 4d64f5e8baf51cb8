// Stand-in for ExoMedia 2.x's EMProgressCallback (that API is not served): told the playback progress.
package com.devbrackets.android.exomedia.listener;

import com.devbrackets.android.exomedia.event.EMMediaProgressEvent;

public interface EMProgressCallback {
    boolean onProgressUpdated(EMMediaProgressEvent event);
}
