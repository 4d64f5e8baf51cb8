/*
 * Forwards every pager callback, button click, menu choice and lifecycle event to the presenter
 * built in onCreate, and applies whatever view changes the presenter asks for through its
 * ChapterView and ChapterMapper methods. onCreate looks up the views and seeds the presenter from
 * the intent or from saved state before running its setup steps. Full screen and timer visibility
 * are kept as two flags, and each switch reapplies the timer from both. The menu reference stays
 * null until the options menu exists, and menu title changes made before then are dropped.
 */
package com.pelvomex.officedisplay.views.activities.Chapter;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvomex.officedisplay.controllers.wrappers.DirectFolderRequestWrapper;
import com.pelvomex.officedisplay.presenters.Chapter.ChapterPresenter;
import com.pelvomex.officedisplay.presenters.Chapter.officedisplay.ChapterPresenterDirectDisplay_offlineImpl;
import com.pelvomex.officedisplay.presenters.mapper.ChapterMapper;
import com.pelvomex.officedisplay.scheduler.DeviceAdmReceiver;
import com.pelvomex.officedisplay.scheduler.Dialog_Scheduler;
import com.pelvomex.officedisplay.utils.PageChangeTransFormer;
import com.pelvomex.officedisplay.utils.PreferenceUtils;

import zenrarex.com.tmfilemanager.R;

/**
 * The e-album: the downloaded pictures and movies of one team folder as a looping full-screen
 * slide show. ChapterPresenterDirectDisplay_offlineImpl drives it; this screen shows what it is
 * told and hands on the pager's callbacks, the buttons and the menu. The show runs while the
 * screen is started and stops, with its downloads, when the screen goes off.
 */
public class ChapterActivity extends AppCompatActivity implements ChapterView, ChapterMapper {
    /**
     * The simple class name, which both intent extra keys use as their prefix.
     */
    public static final String TAG = ChapterActivity.class.getSimpleName();
    /**
     * Extra key under which constructFolderChapterActivityIntent stores the folder request; on a
     * fresh start the whole intent goes to the presenter.
     */
    public static final String REQUEST_ARGUMENT_KEY = TAG + ":RequestArgumentKey";
    /**
     * Extra key for the starting page position, an int stored next to the request.
     */
    public static final String POSITION_ARGUMENT_KEY = TAG + ":PositionArgumentKey";

    /**
     * Created once in onCreate and used by every callback after it. This activity is passed in
     * twice, because it implements both ChapterView and ChapterMapper.
     */
    private ChapterPresenter mChapterPresenter;

    /**
     * Found in onCreate right after setContentView; the methods below use them without null
     * checks.
     */
    private Toolbar mToolbar;
    private ViewPager mViewPager;
    /**
     * The area shown when there is nothing to display. Its spinner and text switch between the
     * empty message and the downloading message.
     */
    private View mEmptyRelativeLayout;
    private ProgressBar mEmptyProgress;
    private TextView mEmptyText;
    private View mButtonsLayout;
    private TextView mProgressText;
    /**
     * The timer bar. It is visible only while both the timer option and full screen are on.
     */
    private ProgressBar mTimer;
    /**
     * Set in onCreateOptionsMenu. It is null before that, and setMenuTitle checks for null.
     */
    private Menu mMenu;

    /**
     * Set only by enableFullscreen and disableFullscreen. ToggleFullscreen and applyIsVisibleTimer
     * read it.
     */
    private boolean mIsFullScreen;
    /**
     * The last timer choice requested. It is kept even while the bar is hidden, so each
     * full-screen switch can reapply it.
     */
    private boolean mIsVisibleTimer;

    /**
     * Builds the intent that opens this screen for one folder request at a given page. For
     * example, position 3 is stored as an int under POSITION_ARGUMENT_KEY.
     */
    public static Intent constructFolderChapterActivityIntent(Context context, DirectFolderRequestWrapper request, int position) {
        Intent intent = new Intent(context, ChapterActivity.class);
        intent.putExtra(REQUEST_ARGUMENT_KEY, request);
        intent.putExtra(POSITION_ARGUMENT_KEY, position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up before the presenter exists, so any view method it calls from
        // the setup steps below finds them set.
        setContentView(R.layout.officedisplay_activity_chapter);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTimer = (ProgressBar) findViewById(R.id.timer);
        mEmptyRelativeLayout = findViewById(R.id.emptyRelativeLayout);
        mEmptyProgress = (ProgressBar) findViewById(R.id.emptyProgress);
        mEmptyText = (TextView) findViewById(R.id.emptyText);
        mButtonsLayout = findViewById(R.id.buttonsLayout);
        mProgressText = (TextView) findViewById(R.id.progressText);

        mChapterPresenter = new ChapterPresenterDirectDisplay_offlineImpl(this, this);
        // A null bundle means a fresh launch, and only then are the intent arguments handed over.
        // After re-creation the presenter reads back what saveState wrote, and the intent is not
        // applied again.
        if (savedInstanceState == null) {
            mChapterPresenter.handleInitialArguments(getIntent());
        } else {
            mChapterPresenter.restoreState(savedInstanceState);
        }
        // These three steps run on both paths, after the presenter's state is in place. The data
        // step gets the support fragment manager.
        mChapterPresenter.initializeViews();
        mChapterPresenter.initializeOptions();
        mChapterPresenter.initializeDataFromUrl(getSupportFragmentManager());
    }

    /**
     * The show starts, or goes on, from the page on screen, and the server is checked for new
     * files.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The presenter registers for events before it advances the page or checks for new files.
        mChapterPresenter.registerForEvents();
        mChapterPresenter.MoveToNextPage();
        mChapterPresenter.CheckNewPost();
    }

    @Override
    protected void onStop() {
        // The chapter is saved and events are unregistered before the superclass stop runs.
        mChapterPresenter.saveChapterToRecentChapters();
        mChapterPresenter.unregisterForEvents();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are ended on destroy, not on stop, before the superclass tears the
        // activity down.
        mChapterPresenter.destroyAllSubscriptions();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter adds its state after the superclass has saved its own. restoreState in
        // onCreate reads it back.
        mChapterPresenter.saveState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passed on to the presenter after the superclass has handled it.
        mChapterPresenter.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The trim level is passed on unchanged after the superclass has handled it.
        mChapterPresenter.onTrimMemory(level);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.officedisplay_chapter, menu);
        // mMenu is set before initializeMenu, so titles set from there through setMenuTitle reach
        // the new menu instead of being skipped.
        mMenu = menu;
        mChapterPresenter.initializeMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item goes to the presenter, except the schedule item, which is handled here.
        // Unknown ids fall through to the superclass, whose result is returned; every handled item
        // returns true.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            mChapterPresenter.onOptionParent();
        } else if (id == R.id.action_officedisplay_refresh) {
            mChapterPresenter.onOptionRefresh();
        } else if (id == R.id.action_officedisplay_orientation) {
            mChapterPresenter.onOptionOrientation();
        } else if (id == R.id.action_officedisplay_comment) {
            mChapterPresenter.onOptionVisibleComment();
        } else if (id == R.id.action_officedisplay_timer) {
            mChapterPresenter.onOptionVisibleTimer();
        } else if (id == R.id.action_officedisplay_schedule) {
            showScheduler();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The screen on/off schedule. Locking the screen at the off time needs the app as device
     * admin, which is asked for first when it is not.
     */
    private void showScheduler() {
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(this, DeviceAdmReceiver.class);
        // startActivity does not wait for the admin prompt, so the scheduler dialog is shown
        // whether the admin request is granted or not.
        if (!dpm.isAdminActive(admin)) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.officedisplay_device_admin_explanation));
            startActivity(intent);
        }
        Dialog_Scheduler.newInstance(null, false).show(getSupportFragmentManager(), Dialog_Scheduler.TAG);
    }

    @Override
    public Context getContext() {
        // The activity itself is the context the presenter is given.
        return this;
    }

    @Override
    public void initializeHardwareAcceleration() {
        // The flag is passed as its own mask, so no other window flag changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Override
    public void initializeSystemUIVisibility() {
        // Keeps the display on and lays the content out behind the status and navigation bars
        // without hiding them. disableFullscreen calls this to leave full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    @Override
    public void initializeToolbar() {
        setSupportActionBar(mToolbar);
        // The home arrow sends android.R.id.home, which onOptionsItemSelected routes to
        // onOptionParent.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void initializeViewPager() {
        // The page animation comes from the saved preference, which PageChangeTransFormer turns
        // into a transformer. Passing true reverses the drawing order, so the page to the right is
        // drawn beneath the page to its left.
        mViewPager.setPageTransformer(true, PageChangeTransFormer.setPresetTransformer(PreferenceUtils.getPageAnimation()));
        // All three callbacks reach the presenter with their arguments unchanged.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mChapterPresenter.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mChapterPresenter.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mChapterPresenter.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public void initializeButtons() {
        // The buttons only forward clicks; the presenter decides what happens.
        findViewById(R.id.previousButton).setOnClickListener(v -> mChapterPresenter.onPreviousClick());
        findViewById(R.id.nextButton).setOnClickListener(v -> mChapterPresenter.onNextClick());
    }

    @Override
    public void initializeTextView() {
        // Clears the download progress line until setSubtitleProgressText first fills it.
        mProgressText.setText("");
    }

    /**
     * The empty area tells that the folder has nothing to show.
     */
    @Override
    public void initializeEmptyRelativeLayout() {
        // Only the spinner and the text change here. Whether the area shows is left to
        // showEmptyRelativeLayout and hideEmptyRelativeLayout.
        mEmptyProgress.setVisibility(View.GONE);
        mEmptyText.setText(R.string.officedisplay_empty);
    }

    /**
     * The empty area is shown and tells that files are being looked for and downloaded.
     */
    @Override
    public void DownloadDataChangeEmptyRelativeLayout() {
        mEmptyProgress.setVisibility(View.VISIBLE);
        mEmptyText.setText(R.string.officedisplay_downloading);
        mEmptyRelativeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyRelativeLayout() {
        mEmptyRelativeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyRelativeLayout() {
        mEmptyRelativeLayout.setVisibility(View.GONE);
    }

    @Override
    public void initializeFullscreen() {
        // Full screen is the state the screen starts in.
        enableFullscreen();
    }

    @Override
    public void enableFullscreen() {
        // Hides the toolbar, the buttons and, through immersive sticky, the system bars; an edge
        // swipe shows the bars only for a moment. The timer is reapplied after the flag is set, so
        // a timer switched on while windowed now appears.
        mIsFullScreen = true;
        mToolbar.setVisibility(View.GONE);
        mButtonsLayout.setVisibility(View.GONE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        applyIsVisibleTimer(mIsVisibleTimer);
    }

    @Override
    public void disableFullscreen() {
        // Restores the flags from initializeSystemUIVisibility, which also keeps the screen on.
        // With the flag now false, the reapplied timer is hidden.
        mIsFullScreen = false;
        mToolbar.setVisibility(View.VISIBLE);
        mButtonsLayout.setVisibility(View.VISIBLE);
        initializeSystemUIVisibility();
        applyIsVisibleTimer(mIsVisibleTimer);
    }

    /**
     * Leaving full screen stops the show on the page on screen; entering it starts the show again.
     */
    @Override
    public void ToggleFullscreen() {
        // Only the leaving branch changes mIsFullScreen here. The entering branch calls
        // MoveToNextPage and sets no flag itself.
        if (mIsFullScreen) {
            disableFullscreen();
            // Both the page advance and any playing movie are stopped, so nothing moves while the
            // controls are shown.
            mChapterPresenter.StopToNextPage();
            mChapterPresenter.StopMovie();
        } else {
            mChapterPresenter.MoveToNextPage();
        }
    }

    @Override
    public boolean IsFullScreen() {
        return mIsFullScreen;
    }

    @Override
    public void setTitleText(String title) {
        setTitle(title);
    }

    @Override
    public void setSubtitlePositionText(int position) {
        PagerAdapter adapter = mViewPager.getAdapter();
        // Shows the given position over the page count, with a count of 0 before an adapter is
        // set. For example, position 4 with 12 pages gives "4 / 12".
        mToolbar.setSubtitle(position + " / " + (adapter == null ? 0 : adapter.getCount()));
    }

    @Override
    public void setSubtitleProgressText(String fileName, String progress) {
        // The file name and its progress are formatted into the string resource and shown in the
        // progress line, not in the toolbar subtitle.
        mProgressText.setText(getString(R.string.officedisplay_download_progress, fileName, progress));
    }

    @Override
    public void setOptionOrientationText(boolean isLockOrientation) {
        // The title names what the item will do next, so a locked orientation offers to unlock.
        setMenuTitle(R.id.action_officedisplay_orientation, isLockOrientation
                ? R.string.officedisplay_orientation_unlock : R.string.officedisplay_orientation_lock);
    }

    @Override
    public void setOptionVisibleCommentText(boolean isVisibleComment) {
        // Comments that are visible offer to hide, and hidden ones offer to show.
        setMenuTitle(R.id.action_officedisplay_comment, isVisibleComment
                ? R.string.officedisplay_comment_hide : R.string.officedisplay_comment_show);
    }

    @Override
    public void setOptionVisibleTimer(boolean isVisibleTimer) {
        setMenuTitle(R.id.action_officedisplay_timer, isVisibleTimer
                ? R.string.officedisplay_timer_hide : R.string.officedisplay_timer_show);
    }

    private void setMenuTitle(int itemId, int titleId) {
        // Before onCreateOptionsMenu the menu is null and the title is dropped. Titles first take
        // effect through the presenter's initializeMenu, which is called once the menu exists.
        if (mMenu != null) {
            mMenu.findItem(itemId).setTitle(titleId);
        }
    }

    @Override
    public void toastNoPreviousChapter() {
        // A short toast with a fixed string resource, shown when the presenter asks for it.
        Toast.makeText(this, R.string.officedisplay_no_previous, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void toastNoNextChapter() {
        Toast.makeText(this, R.string.officedisplay_no_next, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void toastNotInitializedError() {
        Toast.makeText(this, R.string.officedisplay_not_initialized, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void toastChapterError() {
        Toast.makeText(this, R.string.officedisplay_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finishAndLaunchActivity(Intent launchIntent, boolean isFadeTransition) {
        // A null intent only finishes this screen. The fade is requested right after finish, so it
        // applies to the closing transition.
        if (launchIntent != null) {
            startActivity(launchIntent);
        }
        finish();
        if (isFadeTransition) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void registerAdapter(PagerAdapter adapter) {
        // Once the adapter is set, setSubtitlePositionText can count pages. getPosition and
        // setPosition work on the same pager.
        mViewPager.setAdapter(adapter);
    }

    @Override
    public void applyIsLockOrientation(boolean isLockOrientation) {
        // LOCKED holds the current orientation, and UNSPECIFIED lets the system choose again.
        setRequestedOrientation(isLockOrientation
                ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * The timer bar runs along the bottom while the show plays full screen.
     */
    @Override
    public void applyIsVisibleTimer(boolean isVisibleTimer) {
        // The choice is stored even when the bar stays hidden. For example, a timer switched on
        // while windowed stays GONE, then turns VISIBLE when enableFullscreen reapplies it.
        mIsVisibleTimer = isVisibleTimer;
        mTimer.setVisibility(isVisibleTimer && mIsFullScreen ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getPosition() {
        // The pager's current index, read straight from the ViewPager.
        return mViewPager.getCurrentItem();
    }

    @Override
    public void setPosition(int position, boolean smoothScroll) {
        // With smoothScroll true the pager animates and runs the page transformer along the way;
        // with false it jumps straight to the page.
        mViewPager.setCurrentItem(position, smoothScroll);
    }
}
