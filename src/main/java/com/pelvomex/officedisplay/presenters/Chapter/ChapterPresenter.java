/*
 * Lists the calls the slide show screen makes on its presenter, from reading the intent and
 * restoring saved state, through the pager callbacks and menu options, to the controls that play
 * and stop pages. The interface holds no state and sets no call order of its own.
 */
package com.pelvomex.officedisplay.presenters.Chapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

/**
 * What the slide show screen asks of its presenter: set-up, saved state, the pager's callbacks,
 * the buttons and options, auto play and the check for new files.
 */
public interface ChapterPresenter {

    void handleInitialArguments(Intent pIntent);

    void StartService();

    void StopService();

    void initializeRealm();

    void initializeViews();

    void initializeOptions();

    void initializeMenu();

    void initializeDataFromUrl(FragmentManager pFragmentManager);

    void registerForEvents();

    void unregisterForEvents();

    /**
     * Takes the Bundle the screen is saving, and restoreState reads the same Bundle back when the
     * screen is rebuilt.
     */
    void saveState(Bundle pOutState);

    void restoreState(Bundle pSavedInstanceState);

    void saveChapterToRecentChapters();

    void destroyAllSubscriptions();

    /**
     * Passes on the system's low-memory and trim-memory callbacks, with the trim level unchanged.
     */
    void onLowMemory();

    void onTrimMemory(int pLevel);

    /**
     * These three take the same arguments as ViewPager's page change callbacks: the position, the
     * fraction offset and the pixel offset.
     */
    void onPageScrolled(int pNextPagePosition, float pPositionOffset, int pPositionOffsetPixels);

    void onPageSelected(int pNextPagePosition);

    void onPageScrollStateChanged(int pState);

    void MoveToNextPage();

    void onPreviousClick();

    void onNextClick();

    void onOptionParent();

    void onOptionRefresh();

    void onOptionHelp();

    void onOptionOrientation();

    void onOptionVisibleComment();

    void onOptionVisibleTimer();

    void StopToNextPage();

    void playMovie();

    void StopMovie();

    void CheckNewPost();
}
