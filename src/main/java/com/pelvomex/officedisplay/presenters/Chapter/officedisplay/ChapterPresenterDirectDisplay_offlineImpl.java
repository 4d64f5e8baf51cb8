/*
 * Runs a slideshow of downloaded pages for one folder request. LocalDownloadfile loads the local
 * records that match the server list and binds them to the pager adapter. Pages then advance on a
 * timer or when a movie ends, and after the last page the files are deleted and the list reloaded.
 * CheckNewPost polls the server and the download service's state and asks DownloadService for new
 * files. Service, pager and movie events arrive through EventBus and reload the list, start or
 * stop the service, or continue playback. Most subscription fields are cancelled before
 * reassignment, and all are cancelled on shutdown.
 */
package com.pelvomex.officedisplay.presenters.Chapter.officedisplay;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.pelvomex.officedisplay.controllers.DirectDisplayManager;
import com.pelvomex.officedisplay.controllers.QueryManager;
import com.pelvomex.officedisplay.controllers.downloads.DownloadService;
import com.pelvomex.officedisplay.controllers.events.AfterinstantiateItemEvent;
import com.pelvomex.officedisplay.controllers.events.DownloadChapterQueryEvent;
import com.pelvomex.officedisplay.controllers.events.DownloadImageEvent;
import com.pelvomex.officedisplay.controllers.events.FileDownloadEvent;
import com.pelvomex.officedisplay.controllers.events.MovieControlVisibleEvent;
import com.pelvomex.officedisplay.controllers.events.MovieLoadingEvent;
import com.pelvomex.officedisplay.controllers.events.MoviePlayEvent;
import com.pelvomex.officedisplay.controllers.events.PhotoOnTabEvent;
import com.pelvomex.officedisplay.controllers.wrappers.DirectFolderRequestWrapper;
import com.pelvomex.officedisplay.models.ImageModel;
import com.pelvomex.officedisplay.models.downloads.DownloadPage;
import com.pelvomex.officedisplay.presenters.Chapter.ChapterPresenter;
import com.pelvomex.officedisplay.presenters.mapper.ChapterMapper;
import com.pelvomex.officedisplay.utils.Dlog;
import com.pelvomex.officedisplay.utils.DownloadUtils;
import com.pelvomex.officedisplay.utils.ImagePipelineConfigFactory;
import com.pelvomex.officedisplay.utils.PreferenceHelper;
import com.pelvomex.officedisplay.utils.PreferenceUtils;
import com.pelvomex.officedisplay.views.activities.Chapter.ChapterActivity;
import com.pelvomex.officedisplay.views.activities.Chapter.ChapterView;
import com.pelvomex.officedisplay.views.adapters.PagesAdapter;
import com.pelvomex.officedisplay.views.fragments.Movie.MoviePageFragment;
import com.pelvomex.officedisplay.views.fragments.Page.PageFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import zenrarex.com.tmfilemanager.network.JMF_RestfulAdapter;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChapterPresenterDirectDisplay_offlineImpl implements ChapterPresenter {

    /**
     * TAG also prefixes the state-bundle keys below, so they stay distinct from other keys written
     * into the same Bundle.
     */
    public static final String TAG = "ChapterPresenterDirectDisplay_offlineImpl";
    /**
     * These keys are written by saveState and read back by restoreState, which removes each key
     * after reading it.
     */
    private static final String REQUEST_PARCELABLE_KEY = TAG + ":RequestParcelableKey";
    private static final String IMAGES_PARCELABLE_KEY = TAG + ":ImagesParcelableKey";
    private static final String INITIALIZED_PARCELABLE_KEY = TAG + ":InitializedParcelableKey";
    private static final String POSITION_PARCELABLE_KEY = TAG + ":PositionParcelableKey";
    private ChapterView mChapterView;
    private ChapterMapper mChapterMapper;
    /**
     * Comes from the launching Intent or from restored state. Its source and url identify the
     * folder for local queries, server pulls and the first-image preference key, and its name
     * becomes the title. Many methods dereference it without a null check, so
     * handleInitialArguments or restoreState must supply it before loading starts.
     */
    private DirectFolderRequestWrapper mDirectFolderRequest;
    /**
     * Created anew by initializeDataFromUrl and registered with the mapper. The event handlers and
     * movie methods call it without a null check, so it must exist before pages are shown or
     * events arrive.
     */
    private PagesAdapter mPagesAdapter;

    /**
     * The pages currently bound to the adapter, built from local files. It is null until the first
     * load ends. Most checks treat null and empty alike, meaning nothing is showing, and that
     * choice decides whether a reload or the empty layout follows.
     */
    private ArrayList<ImageModel> mImageModels;

    /**
     * Becomes true only after a load binds a list, in either the success or the error path. The
     * option toggles refuse to work until then, and onOptionRefresh uses it to choose between a
     * full reload and a plain adapter refresh.
     */
    private boolean mInitialized;
    /**
     * Read from the Intent with 0 as the default and carried through saveState and restoreState.
     */
    private int mInitialPosition;

    private boolean mIsRightToLeftDirection; //오른쪽에서 왼쪽으로 페이지 넘어가는 변수값
    private boolean mIsLockOrientation; //화면 회전 시키지 않는 변수값
    /**
     * Starts from the stored preference in initializeOptions, and onOptionVisibleTimer writes it
     * back, so it survives restarts, unlike the other option flags.
     */
    private boolean mIsVisibleTimer;
    private boolean mIsVisibleComment;

    /**
     * Holds the load started by LocalDownloadfile. That method cancels it first, so the result of
     * an older load can never overwrite a newer one.
     */
    private Subscription mSaveImageUrlsSubscription;


    private Subscription mAutoPlaySubscription; //동영상을 자동으로 실행 시키는 RXJAVA
    private Subscription mAutoScrollViewPagerSubscription; //다음페이지 넘길때 동영상 페이지인지 사진 페이지인지 확인하여 <businessLogic>
    private Subscription mCheckNewPostSubscription; //다운로드중이거나 새로 다운 받아야할 파일이 있는지 검사 하는 RxJava
    private Subscription mReStartCheckNewPostSubscription; //최신글 확인에서 Error 발생시 30초 후 다시 확인 <errorHandling>
    private Subscription mCheckLastFileSubscription;
    private Subscription mCheckServiceSubscription;    // 서비스가 꺼져 있으면 새로운 서비스 실행
    /**
     * Holds the end-of-slideshow delete from DeleteFile. Its success and its error both reload the
     * local list.
     */
    private Subscription mDeleteFileSubscription;

    /**
     * One Intent shared by every request sent to DownloadService. It is replaced by
     * initializeViews and StartService. Extras added by StopService and CheckNewPost stay on it
     * until the next replacement.
     */
    Intent startService;


    /**
     * The last result of the local load. It is null when the server listed no files, and an empty
     * list means no matching local rows.
     */
    List<DownloadPage> mDownloadPages;

    public ChapterPresenterDirectDisplay_offlineImpl(ChapterView pChapterView, ChapterMapper pChapterMapper) {
        mChapterView = pChapterView;
        mChapterMapper = pChapterMapper;

    }

    /**
     * Each extra is removed once read, so calling this again with the same Intent leaves the
     * fields as they are. A null Intent or missing extras also leave them unchanged, and a missing
     * position extra falls back to 0.
     */
    @Override
    public void handleInitialArguments(Intent pIntent) {
        if (pIntent != null) {
            if (pIntent.hasExtra(ChapterActivity.REQUEST_ARGUMENT_KEY)) {
                mDirectFolderRequest = pIntent.getParcelableExtra(ChapterActivity.REQUEST_ARGUMENT_KEY);
                pIntent.removeExtra(ChapterActivity.REQUEST_ARGUMENT_KEY);
            }

            if (pIntent.hasExtra(ChapterActivity.POSITION_ARGUMENT_KEY)) {
                mInitialPosition = pIntent.getIntExtra(ChapterActivity.POSITION_ARGUMENT_KEY, 0);
                pIntent.removeExtra(ChapterActivity.POSITION_ARGUMENT_KEY);
            }
        }
    }


    /**
     * Always builds a fresh Intent holding only the start flag, which drops any extras left on the
     * previous one. The service receives it through Context.startService as a start command.
     */
    @Override         //서비스 시작
    public void StartService() {
        Dlog.d("StartService: 서비스 시작");

        startService = new Intent(mChapterView.getContext(), DownloadService.class);
        startService.putExtra(DownloadService.INTENT_START_DOWNLOAD, DownloadService.INTENT_START_DOWNLOAD);
        mChapterView.getContext().startService(startService);
    }


    /**
     * Stopping is also sent through startService, with the stop flag added to the shared Intent,
     * so the service gets it as another command. startService must already be set by
     * initializeViews or StartService, otherwise this line dereferences null.
     */
    @Override        //서비스 종료
    public void StopService() {
        Dlog.d("StopService: 서비스 종료");
        startService.putExtra(DownloadService.INTENT_STOP_DOWNLOAD, DownloadService.INTENT_STOP_DOWNLOAD);
        mChapterView.getContext().startService(startService);
    }

    @Override
    public void initializeRealm() {
    }

    /**
     * The image pipeline is configured with the REST adapter's HTTP client before the pager and
     * its page fragments are set up, so images load through that client. The view steps then run
     * in a fixed order, ending with the buttons and text.
     */
    @Override
    public void initializeViews() {

        //Offline Standlone 버젼을 위한 FrescoConfig 설정
        ImagePipelineFactory.initialize(ImagePipelineConfigFactory.getNewOkHttpImagePipelineConfig(mChapterView.getContext(), JMF_RestfulAdapter.getClient()));

        // Created here so that StopService and the download request in CheckNewPost have an Intent
        // even when StartService has never run.
        startService = new Intent(mChapterView.getContext(), DownloadService.class);

        mChapterView.initializeHardwareAcceleration();
        mChapterView.initializeSystemUIVisibility();
        mChapterView.initializeToolbar();
        mChapterView.initializeViewPager();
        mChapterView.DownloadDataChangeEmptyRelativeLayout();
        mChapterView.initializeButtons();
        mChapterView.initializeTextView();
    }

    /**
     * Direction, orientation lock and comment visibility are reset to false on every call; only
     * the timer flag comes from preferences. The mapper gets the lock and timer values, and
     * initializeMenu reads these same fields, so call it after this method.
     */
    @Override
    public void initializeOptions() {
        mIsRightToLeftDirection = false; //오른쪽에서 왼쪽으로 넘기게 하는 기능.
        mIsLockOrientation = false;  //화면 고정 기능
        mIsVisibleComment = false;  //설명 바인딩
        mIsVisibleTimer = PreferenceUtils.isVisibleTimer(); //사진 페이지 넘길때 프로그래스 표시
        mChapterMapper.applyIsLockOrientation(mIsLockOrientation);
        mChapterMapper.applyIsVisibleTimer(mIsVisibleTimer);
    }

    @Override
    public void initializeMenu() {
        mChapterView.setOptionOrientationText(mIsLockOrientation);
        mChapterView.setOptionVisibleCommentText(mIsVisibleComment);
        mChapterView.setOptionVisibleTimer(mIsVisibleTimer);
    }

    /**
     * Each call makes a new adapter with the current direction and registers it with the mapper.
     * Both branches set the title. Only a restored, already initialized state that has images
     * refills the adapter and hides the empty layout. On a first start the adapter stays empty
     * until LocalDownloadfile binds pages.
     */
    @Override
    public void initializeDataFromUrl(FragmentManager pFragmentManager) {
        mPagesAdapter = new PagesAdapter(pFragmentManager);
        mPagesAdapter.setIsRightToLeftDirection(mIsRightToLeftDirection);
        mChapterMapper.registerAdapter(mPagesAdapter);

        if (!mInitialized) {
            mChapterView.setTitleText(mDirectFolderRequest.getName());  //챕터 타이틀 설정
        } else {
            mChapterView.setTitleText(mDirectFolderRequest.getName());  //챕터 타이틀 설정
            if (mImageModels != null && mImageModels.size() != 0) {    //image model이 있으면 데이터 바인딩과 함께 empty 레이어 hide
                updateAdapter();
                mChapterView.hideEmptyRelativeLayout();
            }
        }
    }


    /**
     * After registration, the onEventMainThread methods below receive posted events on the main
     * thread. This must pair with unregisterForEvents, or the bus keeps a reference to this
     * presenter.
     */
    @Override
    public void registerForEvents() {
        EventBus.getDefault().register(this);   //이벤트 버스 등록
    }

    @Override
    public void unregisterForEvents() {
        EventBus.getDefault().unregister(this); //이벤트 버스 해제
    }

    /**
     * The request and the image list are written only when non-null, so restoreState leaves those
     * fields untouched for the missing keys. The initialized flag and the position are always
     * written.
     */
    @Override
    public void saveState(Bundle pOutState) {
        if (mDirectFolderRequest != null) {
            pOutState.putParcelable(REQUEST_PARCELABLE_KEY, mDirectFolderRequest);
        }
        if (mImageModels != null) {
            pOutState.putParcelableArrayList(IMAGES_PARCELABLE_KEY, mImageModels);
        }
        pOutState.putBoolean(INITIALIZED_PARCELABLE_KEY, mInitialized);
        pOutState.putInt(POSITION_PARCELABLE_KEY, mInitialPosition);
    }

    /**
     * Each key is applied only if present and then removed, so a later read of the same Bundle
     * sees none of these entries. The Bundle itself must not be null.
     */
    @Override
    public void restoreState(Bundle pSavedInstanceState) {  //저장된 상태 복원
        if (pSavedInstanceState.containsKey(REQUEST_PARCELABLE_KEY)) {
            mDirectFolderRequest = pSavedInstanceState.getParcelable(REQUEST_PARCELABLE_KEY);
            pSavedInstanceState.remove(REQUEST_PARCELABLE_KEY);
        }
        if (pSavedInstanceState.containsKey(IMAGES_PARCELABLE_KEY)) {
            mImageModels = pSavedInstanceState.getParcelableArrayList(IMAGES_PARCELABLE_KEY);
            pSavedInstanceState.remove(IMAGES_PARCELABLE_KEY);
        }
        if (pSavedInstanceState.containsKey(INITIALIZED_PARCELABLE_KEY)) {
            mInitialized = pSavedInstanceState.getBoolean(INITIALIZED_PARCELABLE_KEY, false);
            pSavedInstanceState.remove(INITIALIZED_PARCELABLE_KEY);
        }
        if (pSavedInstanceState.containsKey(POSITION_PARCELABLE_KEY)) {
            mInitialPosition = pSavedInstanceState.getInt(POSITION_PARCELABLE_KEY, 0);
            pSavedInstanceState.remove(POSITION_PARCELABLE_KEY);
        }
    }

    /**
     * Pauses the show when it is called. It cancels the polling, restart, playback, service-check
     * and delete subscriptions, stops the page timer, asks the service to stop and pauses a movie
     * on the current page. Unlike destroyAllSubscriptions, it leaves a running local load in place
     * and does stop the service.
     */
    @Override
    public void saveChapterToRecentChapters() {
        Dlog.d("saveChapterToRecentChapters: 화면이 꺼지면 오토슬라이드를 종료합니다.");

        if (mAutoPlaySubscription != null) {
            mAutoPlaySubscription.unsubscribe();
            mAutoPlaySubscription = null;
        }
        if (mCheckNewPostSubscription != null) {
            mCheckNewPostSubscription.unsubscribe();
            mCheckNewPostSubscription = null;
        }
        if (mCheckServiceSubscription != null) {
            mCheckServiceSubscription.unsubscribe();
            mCheckServiceSubscription = null;
        }
        if (mCheckLastFileSubscription != null) {
            mCheckLastFileSubscription.unsubscribe();
            mCheckLastFileSubscription = null;
        }
        if (mReStartCheckNewPostSubscription != null) {
            mReStartCheckNewPostSubscription.unsubscribe();
            mReStartCheckNewPostSubscription = null;
        }
        if (mDeleteFileSubscription != null) {
            mDeleteFileSubscription.unsubscribe();
            mDeleteFileSubscription = null;
        }

        StopToNextPage();
        StopService();

        // getActualPosition maps the mapper position through the right-to-left setting, so the
        // fragment paused is the one on screen. mPagesAdapter must already exist.
        if (mPagesAdapter.getmCurrentItem(getActualPosition()) instanceof MoviePageFragment) {
            (((MoviePageFragment) mPagesAdapter.getmCurrentItem(getActualPosition()))).pausemovie();
        }
    }

    /**
     * Cancels every subscription field, including the local load that saveChapterToRecentChapters
     * keeps, then cancels the page timer. The download service is left running.
     */
    @Override
    public void destroyAllSubscriptions() {  //모든 서브 스크립션 종료 <자원생성과 해제가 중요한 RXJAVA>
        Dlog.d("destroyAllSubscriptions: 모든 서브 스크립션 종료.");
        if (mSaveImageUrlsSubscription != null) {
            mSaveImageUrlsSubscription.unsubscribe();
            mSaveImageUrlsSubscription = null;
        }

        if (mAutoPlaySubscription != null) {
            mAutoPlaySubscription.unsubscribe();
            mAutoPlaySubscription = null;
        }

        if (mCheckServiceSubscription != null) {
            mCheckServiceSubscription.unsubscribe();
            mCheckServiceSubscription = null;
        }

        if (mCheckNewPostSubscription != null) {
            mCheckNewPostSubscription.unsubscribe();
            mCheckNewPostSubscription = null;
        }

        if (mCheckLastFileSubscription != null) {
            mCheckLastFileSubscription.unsubscribe();
            mCheckLastFileSubscription = null;
        }

        if (mReStartCheckNewPostSubscription != null) {
            mReStartCheckNewPostSubscription.unsubscribe();
            mReStartCheckNewPostSubscription = null;
        }

        if (mDeleteFileSubscription != null) {
            mDeleteFileSubscription.unsubscribe();
            mDeleteFileSubscription = null;
        }
        StopToNextPage();
    }

    /**
     * Only Fresco's in-memory caches are dropped, so images already on disk load again without the
     * network.
     */
    @Override
    public void onLowMemory() { //메모리가 부족한 상황일때
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    @Override
    public void onTrimMemory(int pLevel) {

    }

    /**
     * Acts only while targetPage differs from prevPage. Example: swiping from page 3 to 4, the
     * settle step sets prevPage to 3 and onPageSelected sets targetPage to 4. The following scroll
     * frames then pause page 3's movie and, in full screen, call playMovie when the current page
     * is a movie. It runs on every frame, but playMovie cancels its previous timer, so only the
     * last one-second delay fires.
     */
    @Override
    public void onPageScrolled(int pNextPagePosition, float pPositionOffset, int pPositionOffsetPixels) {
        if (targetPage != prevPage)
            if (mPagesAdapter.getmCurrentItem(prevPage) != null) { //전페이지가 null이 아닐때
                if (mPagesAdapter.getmCurrentItem(prevPage) instanceof MoviePageFragment) { //전페이지가 동영상 페이지일때
                    ((MoviePageFragment) mPagesAdapter.getmCurrentItem(prevPage)).pausemovie();  //동영상 페이지 정지
                }
                if (mPagesAdapter.getmCurrentItem(getActualPosition()) instanceof MoviePageFragment && mChapterView.IsFullScreen()) {
                    playMovie(); //동영상 재생(screen on)
                }
            }
    }

    int scrollState = 0;
    /**
     * The last position passed to onPageSelected. It is a raw pager position, not mapped for
     * direction.
     */
    int targetPage = 0;
    /**
     * Copies targetPage when a scroll starts settling, so after the next onPageSelected it holds
     * the page that was shown before the swipe.
     */
    int prevPage = 0;
    /**
     * Lets only the first AfterinstantiateItemEvent after a load start the show. LocalDownloadfile
     * sets it back to true.
     */
    Boolean first = true;
    /**
     * Set when CheckNewPost hands a download to the service. A later running-status event that
     * finds no slides reloads the local files once and clears it.
     */
    Boolean RefreashNewImage = false;
    Boolean Loading = true;

    /**
     * Shows the 1-based page number, then acts on the page type. A movie page cancels the photo
     * timer and either plays (in full screen) or posts a control-bar event. A photo page arms the
     * timer only in full screen; otherwise no new timer starts. targetPage is set last so that
     * onPageScrolled can compare it with prevPage.
     */
    @Override
    public void onPageSelected(int pNextPagePosition) {
        mChapterView.setSubtitlePositionText(getActualPosition() + 1);  //페이지 넘버 설정
        Dlog.d("onPageSelected:페이지가 바뀌면 들어온다");
        if (mPagesAdapter.getmCurrentItem(getActualPosition()) instanceof MoviePageFragment) { //넘어간 페이지가 비디오 페이지이면 true

            Dlog.d("onPageSelected: 비디오 페이지?");
            if (mAutoScrollViewPagerSubscription != null) {
                mAutoScrollViewPagerSubscription.unsubscribe();
                mAutoScrollViewPagerSubscription = null;
            }
            if (mChapterView.IsFullScreen()) { //넘어온 페이지가 비디오일때 풀스크린 모드일경우
                Dlog.d("onPageSelected: 비디오 페이지 - 풀스크린");
                playMovie(); //동영상 재생(screen on)
            } else {
                Dlog.d("onPageSelected: 비디오 페이지 - 풀스크린 아님");
                MovieControlVisibleEvent event = new MovieControlVisibleEvent(-200); //컨트롤바는 안보이도록 설정
                EventBus.getDefault().post(event);
            }
        } else if (mPagesAdapter.getmCurrentItem(getActualPosition()) instanceof PageFragment) { //넘어온 페이지가 사진 페이지인 경우
            Dlog.d("onPageSelected: 사진 페이지?");
            if (mChapterView.IsFullScreen()) { //풀스크린 모드일때만
                // The page-change preference is passed to MoveNextPage as a number of seconds, so
                // each photo stays up that long.
                MoveNextPage(Integer.valueOf(PreferenceUtils.getPageChangeTime())); //자동스크롤
            }
        }
        targetPage = pNextPagePosition; //마지막 페이지 값
    }

    /**
     * State 2 is the pager's settling state. Copying targetPage at this point keeps the page that
     * was shown before onPageSelected replaces targetPage. The state is stored in scrollState on
     * every change.
     */
    @Override
    public void onPageScrollStateChanged(int pState) {
        if (pState == 2) //스크롤이 자리를 잡는 중일때
        {
            prevPage = targetPage;
        }
        scrollState = pState;
    }

    /**
     * Starts or restarts the show on the current page. It cancels a pending advance, switches the
     * view to full screen, then plays a movie page or arms the photo timer. When no fragment
     * exists at the current position, it reloads the local list instead; that reload resets first,
     * so the next AfterinstantiateItemEvent calls this method again. Nothing happens while the
     * adapter is null.
     */
    @Override
    public void MoveToNextPage() {
        Dlog.d("EnableAutoScrollViewPager: start");
        if (mAutoScrollViewPagerSubscription != null) {
            mAutoScrollViewPagerSubscription.unsubscribe();
            mAutoScrollViewPagerSubscription = null;
        }

        if (mPagesAdapter != null) {
            mChapterView.initializeFullscreen();
            if (mPagesAdapter.getmCurrentItem(getActualPosition()) != null) { //현재 페이지가 있으면
                if (mPagesAdapter.getmCurrentItem(getActualPosition()) instanceof MoviePageFragment) { //페이지가 비디오이면
                    Dlog.d("동영상");
                    playMovie();  //동영상 재생
                } else {
                    Dlog.d("사진");
                    MoveNextPage(Integer.valueOf(PreferenceUtils.getPageChangeTime()));
                }
            } else {
                Dlog.d("EnableAutoScrollViewPager: mPagesAdapter.getmCurrentItem(getActualPosition()) is null ");
                //null 일때는 LocalDownloadfile() 다시 실행시켜 리스트를 다시 들고 와야함.
                Dlog.d("MoveToNextPage: 리스트에 값이 없으면 로컬에 저장된 목록을 찾음 ");
                LocalDownloadfile();
            }
        }
    }

    /**
     * Works on the mapper's raw position, without the right-to-left mapping used by
     * getActualPosition. At 0 it only shows a toast.
     */
    @Override
    public void onPreviousClick() {
        if (mChapterMapper.getPosition() == 0) {
            mChapterView.toastNoPreviousChapter();
        } else {
            mChapterMapper.setPosition(mChapterMapper.getPosition() - 1, false);
        }
    }

    /**
     * The last position is reached when the count equals the position plus one. For example, with
     * 5 pages position 4 shows the toast and position 3 moves to 4.
     */
    @Override
    public void onNextClick() {
        if (mPagesAdapter.getCount() == mChapterMapper.getPosition() + 1) {
            mChapterView.toastNoNextChapter();
        } else {
            mChapterMapper.setPosition(mChapterMapper.getPosition() + 1, false);
        }
    }

    @Override
    public void onOptionParent() {
        mChapterView.finishAndLaunchActivity(null, true);
    }

    /**
     * Before the first successful load, this reruns the whole local load. Afterwards it only makes
     * the adapter rebind the current list, with no new query or download.
     */
    @Override
    public void onOptionRefresh() { //새로고침 //파일 다운은 다시 받아오지 않는다.
        if (!mInitialized) {
            LocalDownloadfile();
        } else {
            mPagesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOptionHelp() {

    }

    /**
     * Toggling is refused until a load has finished. The mapper applies the lock, and the menu
     * text follows the new value. The new value is not stored, so initializeOptions resets it to
     * false.
     */
    @Override
    public void onOptionOrientation() { //화면 고정

        if (mInitialized) {
            mIsLockOrientation = !mIsLockOrientation;
            mChapterMapper.applyIsLockOrientation(mIsLockOrientation);
            mChapterView.setOptionOrientationText(mIsLockOrientation);
        } else {
            mChapterView.toastNotInitializedError();
        }
    }

    /**
     * Only the flag and its menu text change here. Like the orientation lock, it is refused before
     * initialization and reset by initializeOptions.
     */
    @Override
    public void onOptionVisibleComment() {
        if (mInitialized) {
            mIsVisibleComment = !mIsVisibleComment;
            mChapterView.setOptionVisibleCommentText(mIsVisibleComment);
        } else {
            mChapterView.toastNotInitializedError();
        }
    }

    @Override
    public void onOptionVisibleTimer() { //사진 페이지 넘어가는 progress bar 보이기 안보이기
        if (mInitialized) {
            mIsVisibleTimer = !mIsVisibleTimer;
            mChapterMapper.applyIsVisibleTimer(mIsVisibleTimer);
            mChapterView.setOptionVisibleTimer(mIsVisibleTimer);
            // Persisting the value lets initializeOptions restore it on the next start, unlike the
            // other two toggles.
            PreferenceUtils.setVisibleTimer(mIsVisibleTimer);
        } else {
            mChapterView.toastNotInitializedError();
        }
    }

    /**
     * Cancels only the photo timer. A movie that is already playing continues, and its completion
     * event still calls MoveNextPage.
     */
    @Override
    public void StopToNextPage() {
        Dlog.d("StopToNextPage: Stop");
        if (mAutoScrollViewPagerSubscription != null) {
            mAutoScrollViewPagerSubscription.unsubscribe();
            mAutoScrollViewPagerSubscription = null;
        }
    }

    private void LocalDownloadfile() {
        // Loads and binds the slide list. Online, it waits for both the local rows and the full
        // server listing. It keeps each local row whose name equals a server file id, in cursor
        // order, up to the slide-count preference (default 10). Offline, it takes the first
        // slide-count rows unfiltered. On the main thread each kept row is matched to a file in
        // its directory, and the pages are bound starting at position 0.
        Dlog.d("LocalDownloadfile: start");
        Loading = false;
        // Resetting first lets the next AfterinstantiateItemEvent restart the show on the newly
        // bound pages.
        first = true;
        // A previous load still in flight is cancelled so its later result cannot replace this
        // one.
        if (mSaveImageUrlsSubscription != null) {
            mSaveImageUrlsSubscription.unsubscribe();
            mSaveImageUrlsSubscription = null;
        }
        // With no request, nothing loads and the view stays as it is.
        if (mDirectFolderRequest != null) {
            //마지막 파라미터 데이터 안받아오고 urlobj만 보내주기 위해.
            DirectFolderRequestWrapper directFolderRequest = new DirectFolderRequestWrapper(mDirectFolderRequest.getSource(), mDirectFolderRequest.getUrl(), "");
            Observable<List<DownloadPage>> observable;
            // Network availability is checked once, when the load starts, and decides which
            // pipeline is built.
            if (DownloadUtils.isNetworkAvailable(mChapterView.getContext())) {

                // zip waits for both the local rows and the whole server list. An empty server
                // list gives null, so the load shows the empty message.
                observable = Observable.zip(QueryManager.queryDownloadedPagesOfDownloadChapter(mDirectFolderRequest, 200),
                        DirectDisplayManager.pullImageUrlsFromNetwork(directFolderRequest).toList(), (cursor, images) -> {
                            try {
                                if (images.isEmpty()) return null;
                                List<DownloadPage> downloadPages = new ArrayList<>();
                                // A null cursor yields an empty list, which the subscriber treats
                                // as files still arriving rather than as an empty server listing.
                                if (cursor != null) {
                                    List<DownloadPage> downloadingPages = QueryManager.toList(cursor, DownloadPage.class);
                                    // The outer loop walks the local rows, so their order is kept.
                                    // For example, rows [a, b, c] with server ids [c, a] keep [a,
                                    // c]. The inner break adds each row at most once, even if ids
                                    // repeat on the server.
                                    for (DownloadPage downloadingPage : downloadingPages) {
                                        for (ImageModel image : images) {
                                            // 서버의 파일 목록과 디바이스에 있는 파일을 맞춤.( 예전파일이 남아있는지 체크 )
                                            if (image.getFile_id().equals(downloadingPage.getName())) {
                                                downloadPages.add(downloadingPage);
                                                break;
                                            }
                                        }
                                        //맞는 파일이 슬라이드 수만큼 되면 바로 끝내준다.
                                        if (downloadPages.size() == PreferenceHelper.getInt(PreferenceHelper.slide_cnt, 10)) {
                                            return downloadPages;
                                        }
                                    }
                                }
                                return downloadPages;
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                    cursor = null;
                                }
                            }
                        });
            } else {
                // Offline there is no server listing to check against, so rows for files the
                // server no longer lists are kept.
                observable = QueryManager.queryDownloadedPagesOfDownloadChapter(mDirectFolderRequest, 200)
                        .flatMap(cursor -> {
                            try {
                                List<DownloadPage> downloadPages = new ArrayList<>();
                                if (cursor != null) {
                                    downloadPages = QueryManager.toList(cursor, DownloadPage.class);
                                }
                                int slideCnt = PreferenceHelper.getInt(PreferenceHelper.slide_cnt, 10);
                                // Example: with a slide count of 10 and 14 rows, rows 0 to 9 are
                                // used; with 7 rows, all 7 are used.
                                return Observable.just(downloadPages.size() > slideCnt ? downloadPages.subList(0, slideCnt) : downloadPages);
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                    cursor = null;
                                }
                            }
                        });
            }

            // The query and network work run on the io scheduler. Binding runs on the main thread
            // because it touches the adapter and the views.
            mSaveImageUrlsSubscription = observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(downloadPages -> {  //다운로드 완료된 파일을 가져옴
                        mDownloadPages = downloadPages;
                        if (mDownloadPages != null && mDownloadPages.size() > 0) { //다운로드 된 파일이 있을때만 파일 할당로직 실행.
                            mImageModels = new ArrayList<>();
                            // Only the first row's directory is listed, so every row is matched
                            // against files in that one directory. A row whose file is not there
                            // produces no page.
                            File file = new File(mDownloadPages.get(0).getDirectory());
                            // If the directory is missing, nothing is bound and neither the
                            // position nor mInitialized changes.
                            if (file.exists() && file.isDirectory()) {
                                for (DownloadPage dl : mDownloadPages) {
                                    // The directory is listed again for each row. A file name with
                                    // no dot gives lastIndexOf -1, and substring then throws,
                                    // which sends the flow to the error handler below.
                                    for (File file1 : file.listFiles()) {
                                        // Example: a file named abc.jpg becomes abc and matches
                                        // the row named abc. The page then takes that row's
                                        // comment, extension and modified date.
                                        if (file1.getName().substring(0, file1.getName().lastIndexOf(".")).equals(dl.getName())) {

                                            ImageModel model = new ImageModel();
                                            // A file URI lets the page fragments load the file
                                            // from disk instead of from a server URL.
                                            model.setFile_id("file://" + file1.getPath());
                                            model.setComment(dl.getComment());
                                            model.setExt(dl.getExt());
                                            model.setModified(dl.getModified());
                                            mImageModels.add(model);
                                            break;
                                        }
                                    }
                                }

                                if (mImageModels != null) {
                                    Dlog.d("LocalDownloadfile: 로컬에 저장된 리스트가 있음. ");
                                    Dlog.d("LocalDownloadfile: mImageModels: size : " + mImageModels.size());
                                    //이미지 파일이 하나라도 있을때만 첫번째 파일을 저장한다.
                                    if (mImageModels.size() > 0) {

                                        // When at least one page has an image extension, the first
                                        // page's id is stored under the folder's source plus url
                                        // key.
                                        for (ImageModel m : mImageModels) {
                                            if (DownloadUtils.isImageFile(m.getExt())) {
                                                PreferenceHelper.putString(mDirectFolderRequest.getSource() + mDirectFolderRequest.getUrl(), mImageModels.get(0).getFile_id());
                                                break;
                                            }
                                        }
                                    }


                                    if (mPagesAdapter != null) {
                                        mPagesAdapter.setmConnectService(DirectDisplayManager.DirectFolder);  //pagesadapter에 mImageModels 바인딩
                                        mPagesAdapter.setmIsOffline(true);
                                        mPagesAdapter.setmProjectid(mDirectFolderRequest.getUrl());
                                        mPagesAdapter.setmImageModels(mImageModels);

                                        mPagesAdapter.setIsRightToLeftDirection(mIsRightToLeftDirection);
                                        mPagesAdapter.notifyDataSetChanged();

                                    }

                                }
                                // The position returns to the first page, and the adapter is
                                // notified again after that change. The page number shown is then
                                // 1 for a non-empty list.
                                mChapterMapper.setPosition(0, false);
                                mPagesAdapter.notifyDataSetChanged();
                                mChapterView.hideEmptyRelativeLayout();
                                mChapterView.setTitleText(mDirectFolderRequest.getName());  //챕터 타이틀 설정
                                mChapterView.setSubtitlePositionText(getActualPosition() + 1);
                                // Reached only when the directory exists. After this the option
                                // toggles work and onOptionRefresh stops doing full reloads.
                                mInitialized = true;
                            }
                        } else {
                            // With no rows at all, fullscreen is turned off and the adapter is
                            // bound to an empty list. Only null (the server listed nothing) shows
                            // the empty message and "0 / 0"; otherwise the files are still coming.
                            Dlog.d("LocalDownloadfile: 로컬에 저장된 리스트가 없음. ");
                            if (downloadPages == null) {
                                mChapterView.initializeEmptyRelativeLayout();
                                mChapterView.setSubtitlePositionText(0);
                            }
                            mChapterView.disableFullscreen();
                            // Binding an empty list through updateAdapter replaces pages left over
                            // from an earlier load.
                            mImageModels = new ArrayList<>();
                            updateAdapter();
                        }
                    }, e -> {
                        //에러가 나면 현재 가지고 있는 리스트로 다시 띄워준다.
                        if (mImageModels != null) {
                            // When no list was ever built, an error changes neither the view nor
                            // mInitialized.
                            Dlog.d("LocalDownloadfile: Errror. ");
                            Dlog.d("LocalDownloadfile: mImageModels: size : " + mImageModels.size());
                            //이미지 파일이 하나라도 있을때만 첫번째 파일을 저장한다.
                            if (mImageModels.size() > 0) {

                                for (ImageModel m : mImageModels) {
                                    if (DownloadUtils.isImageFile(m.getExt())) {
                                        PreferenceHelper.putString(mDirectFolderRequest.getSource() + mDirectFolderRequest.getUrl(), mImageModels.get(0).getFile_id());
                                        break;
                                    }
                                }
                            }
                            if (mPagesAdapter != null) {
                                mPagesAdapter.setmConnectService(DirectDisplayManager.DirectFolder);  //pagesadapter에 mImageModels 바인딩
                                mPagesAdapter.setmIsOffline(true);
                                mPagesAdapter.setmProjectid(mDirectFolderRequest.getUrl());
                                mPagesAdapter.setmImageModels(mImageModels);

                                mPagesAdapter.setIsRightToLeftDirection(mIsRightToLeftDirection);
                                mPagesAdapter.notifyDataSetChanged();

                            }
                            // These are the same finishing steps as the success path, so a failed
                            // reload still rewinds to the first page of the list already held.
                            mChapterMapper.setPosition(0, false);
                            mPagesAdapter.notifyDataSetChanged();
                            mChapterView.hideEmptyRelativeLayout();
                            mChapterView.setTitleText(mDirectFolderRequest.getName());  //챕터 타이틀 설정
                            mChapterView.setSubtitlePositionText(getActualPosition() + 1);
                            mInitialized = true;
                        }
                    });
        }
    }

    /**
     * Binds mImageModels to the adapter unless either is null; an empty list is bound as it is.
     * Unlike LocalDownloadfile, it sets the OfficeBox connect service and leaves the position
     * unchanged. It also stores the first page id under the source plus url key when some page is
     * an image.
     */
    private void updateAdapter() {
        if (mImageModels != null && mPagesAdapter != null) {
            //이미지 파일이 하나라도 있을때만 첫번째 파일을 저장한다.
            if (mImageModels.size() > 0) {
                for (ImageModel m : mImageModels) {
                    if (DownloadUtils.isImageFile(m.getExt())) {
                        PreferenceHelper.putString(mDirectFolderRequest.getSource() + mDirectFolderRequest.getUrl(), mImageModels.get(0).getFile_id());
                        break;
                    }
                }
            }
            mPagesAdapter.setmConnectService(DirectDisplayManager.OfficeBox);  //pagesadapter에 mImageModels 바인딩
            mPagesAdapter.setmIsOffline(true);
            mPagesAdapter.setmProjectid(mDirectFolderRequest.getUrl());
            mPagesAdapter.setmImageModels(mImageModels);

            mPagesAdapter.setIsRightToLeftDirection(mIsRightToLeftDirection);

            mPagesAdapter.notifyDataSetChanged();

        }
    }


    /**
     * Takes a display-order position and ignores values outside 0 to count minus 1, as well as an
     * empty adapter. With right-to-left and 5 pages, 0 maps to mapper position 4 and 4 maps to 0.
     * It reads the presenter's direction flag, which is given to the adapter together with the
     * list.
     */
    private void setPosition(int pPosition) {
        if (mPagesAdapter != null && mPagesAdapter.getCount() != 0) {
            if (pPosition >= 0 && pPosition <= mPagesAdapter.getCount() - 1) {
                int actualPosition = mIsRightToLeftDirection ? (mPagesAdapter.getCount() - pPosition - 1) : pPosition;
                mChapterMapper.setPosition(actualPosition, true);
            }
        }
    }

    /**
     * This inverts the setPosition mapping with the same formula. With right-to-left and 5 pages,
     * mapper position 1 reads as 3. So setPosition(getActualPosition() + 1) advances one displayed
     * page in either direction. With no adapter or no pages, the mapper position is returned
     * unchanged.
     */
    private int getActualPosition() {
        int currentPosition = mChapterMapper.getPosition();
        return mPagesAdapter != null && mPagesAdapter.getCount() != 0 && mPagesAdapter.getIsRightToLeftDirection() ? (mPagesAdapter.getCount() - currentPosition - 1) : currentPosition;
    }

    //pSecond 이후 다음페이지 넘김
    private void MoveNextPage(int pSecond) {
        // Arms a one-shot timer of pSecond seconds, cancelling any earlier one so only one is ever
        // pending. When it fires on the last page, it stops advancing, deletes the downloaded
        // files and reloads the list, which starts the show over. Otherwise it moves one page
        // forward, and onPageSelected arms the next timer. Timer errors are ignored.
        Dlog.d("MoveNextPage: start");
        if (mAutoScrollViewPagerSubscription != null) {
            mAutoScrollViewPagerSubscription.unsubscribe();
            mAutoScrollViewPagerSubscription = null;
        }

        mAutoScrollViewPagerSubscription = Observable.timer(pSecond, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    Dlog.d("mAutoScrollViewPagerSubscription: subscribe");
                    // Example with 5 pages: actual position 4 gives 5 == 4 + 1 and counts as the
                    // last page, while position 3 advances to 4.
                    if (mPagesAdapter.getCount() == getActualPosition() + 1) {
                        Dlog.d("MoveNextPage: 마지막 페이지");
                        StopToNextPage();

                        // An earlier delete that is still running is cancelled before a new one
                        // starts. The reload runs whether deleting succeeded or failed.
                        if (mDeleteFileSubscription != null) {
                            mDeleteFileSubscription.unsubscribe();
                            mDeleteFileSubscription = null;
                        }
                        mDeleteFileSubscription = DeleteFile()
                                .subscribe(aBoolean -> {
                                    Dlog.w("파일 삭제 완료");
                                    LocalDownloadfile();
                                }, throwable -> {
                                    Dlog.w("파일 삭제 실패");
                                    LocalDownloadfile();
                                });

                    } else {
                        Dlog.d("MoveNextPage: 다음페이지 이동");
                        setPosition(getActualPosition() + 1);
                    }
                }, throwable -> {
                });

    }

    /**
     * Only the first event after each LocalDownloadfile starts the show. Later instantiations
     * while paging are ignored until the next reload sets first again.
     */
    public void onEventMainThread(AfterinstantiateItemEvent pEvent) { //인스탄스아이템 바인딩 되었을때
        if (pEvent != null) {
            if (first) {
                first = false;
                Dlog.d("onEventMainThread: AfterinstantiateItemEvent");
                MoveToNextPage();
            }
        }
    }

    /**
     * Only a tap on the center toggles full screen; the other tap areas do nothing here.
     */
    public void onEventMainThread(PhotoOnTabEvent pEvent) {
        Dlog.d("onEventMainThread: PhotoOnTabEvent : " + pEvent.getSelectPage());

        switch (pEvent.getSelectPage()) {
            case Center:
                mChapterView.ToggleFullscreen();
                break;
            default:
                break;
        }


    }

    /**
     * Reacts to the download service's status codes, which are told apart only by the numbers
     * below, as the log lines label them.
     */
    public void onEventMainThread(DownloadChapterQueryEvent pEvent) {
        Dlog.d("onEventMainThread: !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"+pEvent.getmEvent());
        switch (pEvent.getmEvent()) {
            case 200: //서비스로 부터 넘어온 이벤트 (완료) 일때
                // On completion, the blocking running check holds the main thread until it emits.
                // A service still running is told to stop, and an empty slide list is filled from
                // local files.
                Dlog.d("onEventMainThread: DownloadUtils.FLAG_COMPLETED");

                //서비스가 실행 중으로 남아 있으면 중지한다.
                if (DownloadUtils.ObservableServiceCheck(mChapterView.getContext()).toBlocking().single()) {
                    Dlog.d(" * 다운로드 목록이 없을 경우 서비스가 실행 중으로 남아 있으므로\n" +
                            "                     * 실행 여부를 확인 후 중지한다.\n" +
                            "                     */");
                    StopService(); //중지
                }
                if (mImageModels == null || mImageModels.size() == 0) {
                    Dlog.d("onEventMainThread: 다운로드를 모두 받았는데 현재 슬라이드가 비어 있을 경우 로컬 저장된 파일을 불러온다");
                    LocalDownloadfile();
                }

                break;

            // While the service runs, an empty list reloads once if CheckNewPost flagged new
            // files. With pages showing, the first local row's modified date is compared with the
            // later of the first and last slide dates. A newer download reloads the list, so new
            // files join the running show.
            case 100:
                Dlog.d("onEventMainThread: FLAG_RUNNING");
                //리스트가 없는 상태이면 현재 리스트를 채워준다.
                if (mImageModels == null || mImageModels.size() == 0) {
                    if (RefreashNewImage) {
                        LocalDownloadfile();
                        RefreashNewImage = false;
                    }
                }

                if (mImageModels != null && mImageModels.size() > 0) {
                    //로컬에 저장되어 있는 것
                    Cursor cursor = null;
                    try {

                        // This pattern keeps only minutes, so two files modified within the same
                        // minute parse as equal and after() returns false.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy. MM. dd. HH:mm");
                        // The cursor query blocks the main thread until it emits. The outer
                        // finally closes the cursor on every path.
                        cursor = QueryManager.queryDownloadedPagesOfDownloadChapter(mDirectFolderRequest, 200).toBlocking().single();
                        if (cursor != null && cursor.getCount() > 0) {
                            List<DownloadPage> dl = QueryManager.toList(cursor, DownloadPage.class);
                            try {
                                Date DownloadCompleteLastDate = dateFormat.parse(dl.get(0).getModified()); //다운로드 완료된 파일의 제일 첫 날짜
                                // Only the first and last slides are compared, and whichever
                                // parses later is used; the slides in between are not read.
                                Date CurrentSlideNewestDate = dateFormat.parse(dateFormat.parse(mImageModels.get(0).getModified()).after(dateFormat.parse(mImageModels.get(mImageModels.size() - 1).getModified())) ? mImageModels.get(0).getModified() : mImageModels.get(mImageModels.size() - 1).getModified());// and 현재 슬라이드쇼 중 새로운 날짜

                                Dlog.d("DownloadChapterQueryEvent: 현재 다운로드 완료한 최신파일 날짜    : " + DownloadCompleteLastDate);
                                Dlog.d("DownloadChapterQueryEvent: 현재 슬라이드 쇼의 첫번째 날짜       : " + CurrentSlideNewestDate);


                                if (DownloadCompleteLastDate.after(CurrentSlideNewestDate)) {
                                    LocalDownloadfile();

                                }

                            } catch (ParseException e) {
                                // A date that fails to parse is only logged, and the current
                                // slides stay as they are.
                                Dlog.d("CheckNewPost: 날짜 파싱 에러");
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }

                }


                break;
            case 9999:
                Dlog.d("onEventMainThread: FLAG_FINISH");
                break;
            // Checks whether the service is running and, if it is not, shows the download-wait
            // layout and starts it. If the check itself fails, the service is asked to stop.
            case 1:
                Dlog.d("onEventMainThread: DownloadUtils.FLAG_CHECKNEW FLAG_CHECKNEW FLAG_CHECKNEW FLAG_CHECKNEW");
                mCheckServiceSubscription = DownloadUtils.ObservableServiceCheck(mChapterView.getContext())
                        .subscribe(aBoolean -> {
                            if (!aBoolean) { //서비스가 꺼져있으면...

                                mChapterView.DownloadDataChangeEmptyRelativeLayout();
                                StartService(); //서비스시작
                            }
                        }, throwable -> {
                            StopService(); //서비스 종료
                        });
                break;
            case 400: //다운로드 할 리스트가 없다
                Dlog.d("onEventMainThread: FLAG_NODATA");
                mChapterView.initializeEmptyRelativeLayout();
                StopService(); //서비스 종료
                break;
        }
    }

    /**
     * Handles movie status codes: completion moves to the next page, and prepared starts playback
     * with a mode that depends on full screen.
     */
    public void onEventMainThread(MovieLoadingEvent pEvent) {
        if (pEvent != null) {
            switch (pEvent.getmEvent()) {
                case 200:  //재생이 끝나면 다음페이지로 넘김
                    Dlog.d("onEventMainThread: MovieLoadingEvent FLAG_COMPLETED");
                    // A finished movie waits one second, not the photo preference time.
                    // MoveNextPage's last-page check also applies, so a movie on the last page
                    // triggers the delete and reload.
                    MoveNextPage(1); //1초 대기 후 다음페이지로 넘어감
                    break;
                case 300:
                    Dlog.d("onEventMainThread: MovieLoadingEvent FLAG_PREPARED");
                    if (mChapterView.IsFullScreen()) {  //동영상 준비가 완료 되었을때 풀스크린 모드라면 controlbar 안보이게 재생
                        // The event carries the tag of the fragment at the current position,
                        // naming which page the play request is for.
                        MoviePlayEvent moviePlayEvent = new MoviePlayEvent(-200, mPagesAdapter.getmCurrentItem(getActualPosition()).getTag());
                        EventBus.getDefault().post(moviePlayEvent);
                    } else {
                        MoviePlayEvent moviePlayEvent = new MoviePlayEvent(-100, mPagesAdapter.getmCurrentItem(getActualPosition()).getTag());  //그외엔 기본형으로 control bar 보이게 재생
                        EventBus.getDefault().post(moviePlayEvent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void onEventMainThread(FileDownloadEvent pEvent) {
        // Forwards the service's byte count and progress to the subtitle while a file downloads.
        mChapterView.setSubtitleProgressText(pEvent.getCurrentSize(), pEvent.getProgress());
    }

    /**
     * Reads the current page's file id from its fragment arguments, using the photo key for a
     * PageFragment and the movie key otherwise. It compares that id with the event's URL. Both
     * outcomes only log, and nothing else changes.
     */
    public void onEventMainThread(DownloadImageEvent pEvent) {
        String eventImageUrl = pEvent.getImageUrl();
        String thisImageUrl;
        if (mPagesAdapter.getItem(getActualPosition()) instanceof PageFragment) {
            Dlog.d("onEventMainThread:  instanceof PageFragment");
            //현재 페이지 번들객체의 파일 아이디를 받아와 이벤트의 이미지와 비교
            ImageModel currentImage = mPagesAdapter.getItem(getActualPosition()).getArguments().getParcelable(PageFragment.IMAGE_ARGUMENT_KEY);
            thisImageUrl = currentImage.getFile_id();
        } else {
            Dlog.d("onEventMainThread:  instanceof MoviePageFragment");
            //현재 페이지 번들객체의 파일 아이디를 받아와 이벤트의 이미지와 비교
            ImageModel currentImage = mPagesAdapter.getItem(getActualPosition()).getArguments().getParcelable(MoviePageFragment.IMAGE_ARGUMENT_KEY);
            thisImageUrl = currentImage.getFile_id();
        }

        if (eventImageUrl.equals(thisImageUrl) && pEvent.isdownload()) {
            Dlog.d("onEventMainThread: 다운로드 중");
        } else if (eventImageUrl.equals(thisImageUrl) && !pEvent.isdownload()) {
            Dlog.d("onEventMainThread: 다운로드 완료");
            Dlog.d("onEventMainThread: mChapterView.IsFullScreen() :" + mChapterView.IsFullScreen());
        }
    }

    /**
     * Playback waits one second and checks the page type again when the timer fires, so swiping
     * away during the delay posts nothing. playMovie and StopMovie share mAutoPlaySubscription, so
     * each cancels the other's pending timer.
     */
    @Override
    public void playMovie() { //동영상 재생
        if (mAutoPlaySubscription != null) {
            mAutoPlaySubscription.unsubscribe();
            mAutoPlaySubscription = null;
        }
        if (mPagesAdapter.getmCurrentItem(getActualPosition()) instanceof MoviePageFragment) {
            // The timer runs on the computation scheduler, and the events are posted on the main
            // thread where the fragments handle them.
            mAutoPlaySubscription = Observable.timer(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        if (mPagesAdapter.getmCurrentItem(getActualPosition()) instanceof MoviePageFragment) {
                            MoviePlayEvent moviePlayEvent = new MoviePlayEvent(-200, mPagesAdapter.getmCurrentItem(getActualPosition()).getTag());
                            EventBus.getDefault().post(moviePlayEvent);
                            MovieControlVisibleEvent event = new MovieControlVisibleEvent(-100);
                            EventBus.getDefault().post(event);
                        }
                    });
        }
    }

    /**
     * Mirrors playMovie with the codes swapped: the play event uses -100 and the control event
     * uses -200, after a shorter timer. The page type is checked again when the timer fires.
     */
    @Override
    public void StopMovie() {
        if (mAutoPlaySubscription != null) {
            mAutoPlaySubscription.unsubscribe();
            mAutoPlaySubscription = null;
        }
        if (mPagesAdapter.getmCurrentItem(getActualPosition()) instanceof MoviePageFragment) {
            mAutoPlaySubscription = Observable.timer(300, TimeUnit.MICROSECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        if (mPagesAdapter.getmCurrentItem(getActualPosition()) instanceof MoviePageFragment) {
                            MoviePlayEvent moviePlayEvent = new MoviePlayEvent(-100, mPagesAdapter.getmCurrentItem(getActualPosition()).getTag());
                            EventBus.getDefault().post(moviePlayEvent);
                            MovieControlVisibleEvent event = new MovieControlVisibleEvent(-200);
                            EventBus.getDefault().post(event);
                        }
                    });


        }
    }


    @Override
    public void CheckNewPost() {
        // Starts a poll that first fires after 5 seconds and then every 30. On each online tick,
        // it pairs the first item of the server listing with the service's running state. The
        // result is true when the folder should be sent to DownloadService and false otherwise.
        // The subscriber then starts the download, stops an idle service or shows the empty state.
        Dlog.d("CheckNewPost: start");
        mChapterView.enableFullscreen();

        // With no slides yet, the download-wait layout is shown while the first check runs.
        if ((mImageModels == null || mImageModels.size() == 0)) { //가장 최초화면으로
            mChapterView.DownloadDataChangeEmptyRelativeLayout(); //Default로 영역을 기본 View 깔고; 들어갑니다.
        }
        // Cancelling first keeps a single poll alive, including when the error restart calls this
        // method again.
        if (mCheckNewPostSubscription != null) {        // 이전 구독은 해제하고 새로 등록한다.
            mCheckNewPostSubscription.unsubscribe();
            mCheckNewPostSubscription = null;
        }

        // An error in any step ends the whole poll. doOnError then schedules a fresh CheckNewPost
        // after 30 seconds.
        mCheckNewPostSubscription = Observable.interval(5, 30, TimeUnit.SECONDS, Schedulers.io()) //5초 후에 30초 주기로 계속 확인
                .flatMap(aLong -> Observable.just(DownloadUtils.isNetworkAvailable(mChapterView.getContext()))) //네트워크 사용 가능 여부를 Boolean 값으로 Emit
                .flatMap(isAvailable -> {
                    if (isAvailable) {
                        // first() keeps only the first listed item. If the listing completes with
                        // no items, first() signals an error, which goes to the doOnError path.
                        return DirectDisplayManager.pullImageUrlsFromNetwork(new DirectFolderRequestWrapper(
                                mDirectFolderRequest.getSource(), mDirectFolderRequest.getUrl(), "")) //가장 최신순의 이미지 파싱객체 하나를 pull
                                .first()
                                .zipWith(DownloadUtils.ObservableServiceCheck(mChapterView.getContext()), (imageModel, running) -> { //그와 동시에 서비스 실행 여부 Emit
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy. MM. dd. HH:mm");
                                    // The file id and size together identify an already downloaded
                                    // page. This check blocks the io thread until it emits.
                                    if (QueryManager.queryDownloadPageExist(imageModel.getFile_id(), imageModel.getSize()).toBlocking().single()) { //최신 파일이 이미 받은 DownloadPage인지 비교
                                        Dlog.d("CheckNewPost: 다운로드 목록 최신파일이 이미 받은 파일임 ");
                                        Cursor cursor = null;
                                        try {
                                            cursor = (Cursor) QueryManager.queryNonCompletedDownloadChapter(mDirectFolderRequest) //완전 다운로드 받지 못한 챕터의 DB가  존재하는지 여부 파악
                                                    .toBlocking()
                                                    .single();
                                            // Exactly one unfinished chapter row counts as an
                                            // interrupted download, and it is resumed only when
                                            // the service is not running. A null cursor or any
                                            // other count returns true.
                                            if (cursor != null && cursor.getCount() == 1) {
                                                Dlog.d("CheckNewPost: 중간에 받지 못한 파일이 있음");
                                                if (running) { //새로운 글을 받는 서비스가 실행 중이면, true
                                                    Dlog.d("CheckNewPost:  서비스가 실행 상태");
                                                    return false; //새로 받아야 하는 사진은 없음.
                                                } else {
                                                    Dlog.d("CheckNewPost:  서비스가 종료 상태");
                                                    return true;
                                                }
                                            } else {
                                                Dlog.d("CheckNewPost:  완료 상태가 아닌 것이 없음");
                                                return true;
                                            }
                                        } finally {
                                            if (cursor != null) {
                                                cursor.close();
                                                cursor = null;
                                            }
                                        }
                                    } else {
                                        Dlog.d("CheckNewPost:  최신 파일이 존재 하지 않음");
                                        if (!running) {  //서비스가 실행중이지 않다면, false
                                            //서비스의 작동상태와 ImageModel 리스트의 null 체크를 통해 처리 방법이 달라진다.
                                            if (mImageModels != null && mImageModels.size() > 0) {

                                                //비교 할때 쓰는 날짜 포멧 형식 yyyy. MM. dd. HH:mm 분까지 다 포함 해야 한다.
                                                Date queueImageModel;
                                                Date curentSlideList;
                                                try {
                                                    // A date that fails to parse returns false, so that
                                                    // tick starts no download.
                                                    queueImageModel = dateFormat.parse(imageModel.getModified()); //새로 받을 다운로드 목록 최신파일 날짜
                                                    curentSlideList = dateFormat.parse(dateFormat.parse(mImageModels.get(0).getModified()).after(dateFormat.parse(mImageModels.get(mImageModels.size() - 1).getModified())) ? mImageModels.get(0).getModified() : mImageModels.get(mImageModels.size() - 1).getModified());// and 현재 슬라이드쇼 중 새로운 날짜

                                                } catch (ParseException e) {
                                                    Dlog.d("CheckNewPost: 날짜 파싱 오류");
                                                    return false;
                                                }

                                                // Uses strict after(): a server file from the same
                                                // minute as the newest slide is not fetched.
                                                Dlog.d("CheckNewPost: 새로 받을 다운로드 목록 최신파일 날짜 : " + queueImageModel);
                                                Dlog.d("CheckNewPost: 현재 슬라이드 쇼의 첫번째 날짜       : " + curentSlideList);
                                                // 서버에 업로드 된 파일이 더 최신이면..
                                                if (queueImageModel.after(curentSlideList)) {
                                                    Dlog.d("CheckNewPost: 새로 받을 다운로드 목록이 최신");
                                                    return true;
                                                } // 기존에 보여지고 있는 슬라이드의 것이 더 최신
                                                else {
                                                    Dlog.d("CheckNewPost: 현재 슬라이드 쇼의 첫번째가 최신");
                                                    return false;
                                                }

                                            }
                                            // Reached only when there are no slides, because with
                                            // slides every path above has already returned.
                                            Dlog.d("CheckNewPost: 서비스 작동안함, 현재 리스트 없음");
                                            return true;         //서비스가 작동되고 있지 않고, 현재 리스트가 없으면...
                                        } else {
                                            Cursor cursor = null;
                                            try {
                                                // While the service runs, the first in-progress
                                                // row's date decides whether the server has
                                                // something newer than what is being fetched.
                                                cursor = (Cursor) QueryManager.queryDownloadedPagesOfDownloadChapter(mDirectFolderRequest, 100)
                                                        .toBlocking()
                                                        .single();
                                                if (cursor != null && cursor.getCount() > 0) { //다운로드 받고 있는 파일과 서버의 최신 파일을 비교
                                                    List<DownloadPage> dl = QueryManager.toList(cursor, DownloadPage.class);
                                                    Date queueImageModel;
                                                    Date annexedImageModel;
                                                    try {
                                                        queueImageModel = dateFormat.parse(imageModel.getModified()); //새로 받을 다운로드 목록 최신파일 날짜
                                                        annexedImageModel = dateFormat.parse(dl.get(0).getModified()); //다운로드 중인 파일 날짜

                                                        Dlog.d("CheckNewPost: 새로 받을 다운로드 목록 최신파일 날짜 : " + queueImageModel);
                                                        Dlog.d("CheckNewPost: 다운로드 중인 파일 날짜              : " + annexedImageModel);
                                                        // 서버에 업로드 된 파일이 더 최신이면(서비스 계속 실행중)..
                                                        if (queueImageModel.after(annexedImageModel)) {
                                                            Dlog.d("CheckNewPost: 새로 받을 다운로드 목록이 최신");
                                                            // The service is asked to stop, and this io thread
                                                            // repeats the blocking running check until it
                                                            // reports stopped. The new request therefore goes to
                                                            // a stopped service.
                                                            StopService();
                                                            while (true) { //서비스의 종료를 기다려줘야 한다.
                                                                if ((boolean) DownloadUtils.ObservableServiceCheck(mChapterView.getContext()).toBlocking().single()) {
                                                                    Dlog.d("CheckNewPost: 서비스 종료 중");
                                                                } else {
                                                                    Dlog.d("CheckNewPost: 서비스 종료!!!!!!!!!!!!!!!!!!!!!");
                                                                    break;
                                                                }
                                                            }
                                                            return true;
                                                        } else {
                                                            Dlog.d("CheckNewPost: 다운로드 중인게 최신");
                                                            return false;
                                                        }
                                                    } catch (ParseException e) {
                                                        Dlog.d("CheckNewPost: 날짜 파싱 에러");
                                                        return false;
                                                    }
                                                } else {
                                                    // A running service with no in-progress rows also
                                                    // returns true, so the folder is sent again.
                                                    Dlog.d("CheckNewPost: 다운로드 중인 리스트가 없음.- 신규파일");
                                                    return true;
                                                }
                                            } finally {
                                                if (cursor != null) {
                                                    cursor.close();
                                                    cursor = null;
                                                }
                                            }
                                        }
                                    }

                                });
                    } else {
                        // Offline ticks emit false, and the subscriber then only looks at the
                        // service state and the empty layout.
                        return Observable.just(false); //다운로드 작업을 진행하지 않음.
                    }
                })
                .subscribeOn(Schedulers.io()) //서버의 최신 파일 정보를 가져오는 작업은 백그라운드로 돌린다.
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> {
                    // An UnknownHostException with no slides loads the local files so something
                    // can show offline.
                    e.printStackTrace();
                    Dlog.d("CheckNewPost: 처리 중 에러 발생" + e.getMessage());
                    if (e instanceof UnknownHostException) {
                        if ((mImageModels == null || mImageModels.size() == 0)) // 첫번째 보여질 이미지를 로컬에서 뿌려준다.
                            LocalDownloadfile();
                    }

                    // The message is matched exactly. Only that text switches the view to the
                    // empty state with page 0; any other error shows a toast.
                    if ("ImageList size is Zero".equals(e.getMessage())) {
                        mChapterView.initializeEmptyRelativeLayout();
                        mChapterView.setSubtitlePositionText(0);
                        mChapterView.showEmptyRelativeLayout();
                        mChapterView.disableFullscreen();
                        mImageModels = new ArrayList<>();
                        updateAdapter();
                    } else {
                        mChapterView.toastChapterError();
                    }

                    //에러 발생시 30초 후에 다시 최신글 확인을 시작한다.
                    Dlog.v("30초 후에  CheckNewPost() 시작");
                    if (mReStartCheckNewPostSubscription != null) {
                        mReStartCheckNewPostSubscription.unsubscribe();
                        mReStartCheckNewPostSubscription = null;
                    }
                    // Replacing the earlier restart timer leaves at most one pending restart,
                    // however many errors occur.
                    mReStartCheckNewPostSubscription = Observable
                            .timer(30, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aLong -> CheckNewPost());
                })
                .subscribe(bool -> {
                    // Runs on the main thread for each tick. With true, it flags RefreashNewImage
                    // and sends the folder as a one-item list. With false and the service running,
                    // it stops the service once no in-progress rows remain, showing a toast if
                    // there are no slides. With false and the service stopped, it shows the empty
                    // layout only when there are no slides.
                    Cursor cursor = null;
                    try {

                        Dlog.d("CheckNewPost: 결과값 리턴 :" + String.valueOf(bool));
                        if (bool) { // 다운받을 파일이 있으면 다운로드 목록을 서비스에 넘겨준다.
                            RefreashNewImage = true;
                            Dlog.d("CheckNewPost: 새로 받을 파일이 있는지 확인한다.");

                            ArrayList<DirectFolderRequestWrapper> directFolderRequestWrapperList = new ArrayList<>();
                            directFolderRequestWrapperList.add(mDirectFolderRequest);
                            // The extra is added to the shared Intent next to any extras already
                            // on it, and the service receives the list through startService.
                            startService.putExtra(DownloadService.INTENT_CHECKNEW_DOWNLOAD, directFolderRequestWrapperList);
                            mChapterView.getContext().startService(startService);
                        } else if ((boolean) DownloadUtils.ObservableServiceCheck(mChapterView.getContext()).toBlocking().single()) { //서비스가 실행 중인 상황
                            // This query and the running check above both block the main thread
                            // until they emit. The finally block closes the cursor.
                            cursor = (Cursor) QueryManager.queryDownloadedPagesOfDownloadChapter(mDirectFolderRequest, 100)
                                    .toBlocking()
                                    .single();
                            if (cursor != null && cursor.getCount() > 0) {
                                Dlog.d("다운로드 중인 파일이 있음. - 서비스 대기");
                            } else {
                                // 다운로드 중인 파일이 없는데 서비스가 실행 중이면 서비스를 중지한다.
                                Dlog.d(" * 다운로드 목록이 없을 경우 서비스가 실행 중으로 남아 있으므로\n" +
                                        "                     * 실행 여부를 확인 후 중지한다.\n" +
                                        "                     */");

                                if (mImageModels == null || mImageModels.size() == 0) {
                                    mChapterView.toastChapterError();
                                }

                                StopService();
                            }
                        } else { // 신규 다운로드 할 파일이 없는 상황
                            if (mImageModels == null || mImageModels.size() == 0) {
                                mChapterView.initializeEmptyRelativeLayout();
                                mChapterView.showEmptyRelativeLayout();
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }
                }, throwable -> {
                });
    }

    public Observable<Boolean> DeleteFile() {
        // Builds a pipeline that does nothing until subscribed. For each row from the chapter
        // query it deletes directory/name.ext, for example D/abc.jpg, and then deletes the
        // database row. A missing file still has its row deleted, while a failed file delete keeps
        // the row. Only the last row's result is emitted, or true when there are no rows, on the
        // main thread.
        return QueryManager.queryDownloadedPagesOfDownloadChapter(mDirectFolderRequest, -7777)
                .flatMap(cursor -> {
                    try {
                        // The cursor is copied into a list and closed before any row is emitted,
                        // so the later steps do not hold it open.
                        List<DownloadPage> downloadPages = QueryManager.toList(cursor, DownloadPage.class);
                        return Observable.from(downloadPages);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }
                })
                .flatMap(downloadPage -> {
                    String file_path = downloadPage.getDirectory() + "/" + downloadPage.getName() + "." + downloadPage.getExt();
                    File file_delete = new File(file_path);
                    if (file_delete.exists()) {
                        if (file_delete.delete()) {
                            Dlog.e("File 삭제 : " + downloadPage.getName());
                            // The row is deleted by source and name, with the name passed in the
                            // slot that elsewhere holds the url. A count above zero counts as
                            // success.
                            if (QueryManager.deleteDownloadPage(new DirectFolderRequestWrapper(downloadPage.getSource(), downloadPage.getName(), "")).toBlocking().single() > 0) {
                                Dlog.e("DB 삭제 : " + downloadPage.getName());
                                return Observable.just(true);
                            } else {
                                return Observable.just(false);
                            }
                        } else {
                            return Observable.just(false);
                        }
                    } else {
                        Dlog.e("File 없음");
                        if (QueryManager.deleteDownloadPage(new DirectFolderRequestWrapper(downloadPage.getSource(), downloadPage.getName(), "")).toBlocking().single() > 0) {
                            Dlog.e("DB 삭제 : " + downloadPage.getName());
                            return Observable.just(true);
                        } else {
                            return Observable.just(false);
                        }
                    }

                })
                .lastOrDefault(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
