/*
 * The calls the slide show presenter makes on its screen: setup steps, switches for the empty area
 * and full screen, title and menu texts, toasts, and leaving the screen. ChapterActivity
 * implements all of them.
 */
package com.pelvomex.officedisplay.views.activities.Chapter;

import android.content.Context;
import android.content.Intent;

/**
 * What the slide show presenter asks of its screen.
 */
public interface ChapterView {

    Context getContext();

    void initializeHardwareAcceleration();

    void initializeSystemUIVisibility();

    void initializeToolbar();

    void initializeViewPager();

    void initializeButtons();

    void initializeTextView();

    void initializeEmptyRelativeLayout();

    void DownloadDataChangeEmptyRelativeLayout();

    void showEmptyRelativeLayout();

    void hideEmptyRelativeLayout();

    void initializeFullscreen();

    void enableFullscreen();

    void disableFullscreen();

    /**
     * In ChapterActivity this also stops or restarts the show, not only the full-screen state.
     */
    void ToggleFullscreen();

    boolean IsFullScreen();

    void setTitleText(String title);

    void setSubtitlePositionText(int position);

    void setSubtitleProgressText(String fileName, String progress);

    void setOptionOrientationText(boolean isLockOrientation);

    void setOptionVisibleCommentText(boolean isVisibleComment);

    void setOptionVisibleTimer(boolean isVisibleTimer);

    void toastNoPreviousChapter();

    void toastNoNextChapter();

    void toastNotInitializedError();

    void toastChapterError();

    /**
     * In ChapterActivity a null intent only finishes the screen, and true adds a fade.
     */
    void finishAndLaunchActivity(Intent launchIntent, boolean isFadeTransition);
}
