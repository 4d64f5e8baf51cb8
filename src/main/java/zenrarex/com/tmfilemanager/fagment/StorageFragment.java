/*
 * Shows one team's cloud storage as a folder list or grid, loaded a page at a time from the
 * JMF_network folder API and drawn through a StorageAdapter. Each folder opened is pushed onto
 * listStack, and the path bar above the list keeps one entry per stack level, so a tap on an entry
 * or a Back press pops the stack and redisplays an earlier StorageListItem without fetching it
 * again. A long press starts action mode, and the checked items then feed toolbar actions such as
 * copy, move, delete, rename, tag, favourite, hide and share. Actions that need a phone file first
 * find or download a local copy in the save folder, then continue through a Runnable. Server
 * replies reach RxJava subscribers on the main thread, local searches run in AsyncTasks, and
 * download progress reaches the donut dialog through a Handler.
 */
package zenrarex.com.tmfilemanager.fagment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvomex.officedisplay.controllers.downloads.DownloadService;
import com.pelvomex.officedisplay.controllers.events.DownloadFolderQueryEvent;
import com.pelvomex.officedisplay.controllers.sources.OFFICEBOX;
import com.pelvomex.officedisplay.controllers.wrappers.DirectFolderRequestWrapper;
import com.pelvomex.officedisplay.utils.ImagePipelineConfigFactory;
import com.pelvomex.officedisplay.views.activities.Chapter.ChapterActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import zenrarex.com.circleprogress.DonutProgress;
import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.FileSelectActivity;
import zenrarex.com.tmfilemanager.activity.InitActivity;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.activity.team.TeamManagentActivity;
import zenrarex.com.tmfilemanager.activity.viewer.ImageSlideViewerActivity;
import zenrarex.com.tmfilemanager.adapter.StorageAdapter;
import zenrarex.com.tmfilemanager.common.AlertCallback;
import zenrarex.com.tmfilemanager.common.ClipBoard;
import zenrarex.com.tmfilemanager.common.FolderSelectTotalDialog;
import zenrarex.com.tmfilemanager.common.ListFunctionUtils;
import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.utils.SortFileUtils;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.CurrentItem;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.FileSelectItem;
import zenrarex.com.tmfilemanager.data.StorageListItem;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.layout.FlowLayout;
import zenrarex.com.tmfilemanager.network.JMF_RestfulAdapter;
import zenrarex.com.tmfilemanager.network.JMF_network;
import zenrarex.com.tmfilemanager.network.updown.DownloadProgressListener;
import zenrarex.com.tmfilemanager.network.updown.ListRefreshListener;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class StorageFragment extends Fragment {

    /**
     * Zero means an ordinary folder listing, and one of the negative CATEGORY_ constants below
     * means a listing filtered by file kind. getStorageList turns it into the category name it
     * sends, and the path bar, back navigation and the folder stack each check whether it is below
     * zero.
     */
    public int CATEGORY_TYPE = 0;
    public static final int CATEGORY_TOTAL = 0;
    /**
     * The values step down from -1 by one, in the order of the children of
     * frag_folder_category_menu. initLayout gives child i the value CATEGORY_APP - i, so child 0
     * gets -1 and child 5 gets -6.
     */
    public static final int CATEGORY_APP = -1;
    public static final int CATEGORY_IMAGE = -2;
    public static final int CATEGORY_MOVIE = -3;
    public static final int CATEGORY_MUSIC = -4;
    public static final int CATEGORY_DOCUMENT = -5;
    public static final int CATEGORY_ZIP = -6;

    private LinearLayout mStorage_path_layout;
    private LinearLayout member_count_layout;
    ImageView foler_path_image;
    ImageView foler_path_arrow;

    private AbsListView mListView;
    private GridView mGridView;
    private RecyclerView mRecyclerView;
    private StorageAdapter mStoageAdapter;
    private TextView team_member_tv;
    LinearLayout empty_1depth_layout;

    private HorizontalScrollView foler_path_scroll_layout;
    LinearLayout foler_path_category;
    private LinearLayout foler_path_category_dimd;
    LinearLayout frag_folder_category_menu;
    private Animation showAni;
    private Animation goneAni;

    /**
     * The listing on screen. Its CurrentItem names the folder and its list holds the rows loaded
     * so far. For an ordinary folder the top of listStack is this same object, so rows that paging
     * appends are still there after Back.
     */
    public StorageListItem mCurrentArray;

    /**
     * Static, so every StorageFragment shares it. While it is true, item taps change checks
     * instead of opening items.
     */
    public static boolean mActionMode = false;
    /**
     * Taken from the lastpage flag of each getStorageList reply and reset when a stacked listing
     * is shown again. While it is true the scroll listeners stop asking for more rows.
     */
    public static boolean isLastpage = false;
    /**
     * Page size sent as a string with each folder request. Paging passes the number of rows
     * already held as the offset, so with 100 rows loaded the next request starts at offset 100.
     */
    public static String LIST_LIMIT = "100";

    /**
     * Static, so each constructor that takes a team replaces it for every instance. The team id in
     * requests, the member count and the team passed to other screens all come from here.
     */
    public static TeamItem mTeam;
    public Context mMainContext;
    /**
     * Object id of the folder on screen. getStorageList sets it from each reply, and it is the key
     * for saved scroll positions.
     */
    public String mCurrentObjectId;
    /**
     * Search text. When it is non-empty the view builders show search results instead of folder
     * rows, and opening a folder sets it to null.
     */
    public String mSearch;

    TextView empty_menu_new_folder;
    TextView empty_menu_team_manage;

    LinearLayout path_dimd_layout;
    LinearLayout list_dimd_layout;

    /**
     * Maps a folder's object id to the first visible position saved when that folder was left or
     * the view type changed. setScrollPosition reads an entry once and then removes it.
     */
    HashMap<String, Integer> listPositionMap;

    /**
     * Cached results of the local SearchTask. Once set, folderSearchListDisplay shows them instead
     * of searching again.
     */
    public ArrayList<FileItem> mSearchArray;

    /**
     * Download request for the folder on screen. Its url and name are set to the current object id
     * and name whenever a listing is displayed, and actionDisplay queues it.
     */
    DirectFolderRequestWrapper chapterRequest;

    /**
     * Holds whichever of the sort, secret, rename, tag, new-folder or upload dialogs opened last.
     * listRefresh dismisses it, so a refresh started from one of those dialogs also closes it.
     */
    Dialog mDialog;
    /**
     * True from the start of a list request until its reply or error. The scroll listeners check
     * it so they do not send a second page request while one is still pending.
     */
    boolean isConnecting = false;

    DonutProgress download_percent_dp;
    Dialog downloadProgressDialog;

    /**
     * Stack of listings with the root at the bottom. Entry i matches child i of the path bar, and
     * setStorageFathPosition trims the bar back to the stack size after pops.
     */
    Stack<StorageListItem> listStack;

    /**
     * Bound to the looper of the thread that created the fragment. The what field of each message
     * carries the download progress value for the donut view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            setDownlaodProgress(msg.what);
        }
    };

    /**
     * Gets progress updates from JMF_network.filedownload. Each update starts a short thread that
     * only posts the value to handler, so setDownlaodProgress runs on the handler's thread. The
     * total argument is not read.
     */
    DownloadProgressListener listener = new DownloadProgressListener() {

        @Override
        public void update(final int what, int total) {
            Thread tt = new Thread(new Runnable() {
                public void run() {
                    handler.sendEmptyMessage(what);
                }
            });
            tt.start();
        }
    };

    /**
     * 0 selects the ListView and 1 the GridView. Constructors copy it from MainActivity.mViewType
     * unless a viewType is passed in.
     */
    private int mView_Type = 0;

    /**
     * Callback for dialogs that change the list. A null list ends action mode. Otherwise each
     * returned item is removed from the adapter and the view is redrawn once.
     */
    ListRefreshListener dialoglistener = new ListRefreshListener() {
        @Override
        public void refresh(ArrayList<FileItem> list) {
            if(list == null)
                finishActionMode();
            else {
                for(FileItem item : list)
                    mStoageAdapter.removeFileItem(item);

                mStoageAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Used when the system recreates the fragment. mMainContext stays null here because onAttach
     * only replaces a context that is already set, so onCreateView sends the user back to
     * InitActivity.
     */
    public StorageFragment() {
        // Keeps this instance across configuration changes, so fields such as mCurrentArray and
        // mSearchArray are kept while the view is rebuilt.
        setRetainInstance(true);
    }

    /**
     * Opens a search view: mSearch holds the search text. No team or StorageListItem is taken, so
     * mTeam keeps its static value.
     */
    @SuppressLint("ValidFragment")
    public StorageFragment(Context mMainContext, String mCurrentObjectId, String search) {
        this.mMainContext = mMainContext;
        this.mCurrentObjectId = mCurrentObjectId;
        this.mSearch = search;

        mView_Type = MainActivity.mViewType;

        setRetainInstance(true);
    }

    /**
     * Starts at the given listing. Its object id becomes mCurrentObjectId, and the view type
     * follows the shared MainActivity.mViewType.
     */
    @SuppressLint("ValidFragment")
    public StorageFragment(Context mMainContext, TeamItem mTeam, StorageListItem mCurrentArray) {
        this.mMainContext = mMainContext;
        this.mTeam = mTeam;
        mCurrentObjectId = mCurrentArray.getCurrentItem().getObjectId();
        this.mCurrentArray = mCurrentArray;

        mView_Type = MainActivity.mViewType;

        setRetainInstance(true);
    }

    /**
     * Same as the three-argument form, but the view type is passed in: 0 for list, 1 for grid.
     */
    @SuppressLint("ValidFragment")
    public StorageFragment(Context mMainContext, TeamItem mTeam, StorageListItem mCurrentArray, int viewType) {
        this.mMainContext = mMainContext;
        this.mTeam = mTeam;
        mCurrentObjectId = mCurrentArray.getCurrentItem().getObjectId();
        this.mCurrentArray = mCurrentArray;

        mView_Type = viewType;

        setRetainInstance(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A retained instance is attached to each new activity, so the context follows it.
        if(mMainContext != null)
            mMainContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A null context means the system recreated the fragment without its constructor
        // arguments. The user is sent to InitActivity, this activity is finished, and no view is
        // returned.
        if(mMainContext == null)
        {
            Intent intent = new Intent(getActivity(), InitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            getActivity().finish();
            return null;
        }

        ((MainActivity)mMainContext).toolbar.setBackgroundResource(R.color.colorTitleBG);

        View view = inflater.inflate(R.layout.frag_storage, container , false);

        // Built fresh with each view. storageListDisplay later fills in the url and name of the
        // folder on screen.
        chapterRequest = new DirectFolderRequestWrapper(OFFICEBOX.BASE_URL, "", "");

        // initLayout also pushes mCurrentArray as the stack root and displays it, so the list is
        // filled before the view is returned.
        initLayout(inflater, view);

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // With no context there is no MainActivity to set up. This matches the early exit in
        // onCreateView.
        if (mMainContext == null) {
            super.onActivityCreated(savedInstanceState);
            return;
        }

        ((MainActivity)mMainContext).finishSearchMode();

        // When an SD card is present or MultiFragment holds team items, the two-argument setTitle
        // is called with true; otherwise the one-argument form is used. In both cases the title is
        // the team name.
        if(Utils.isSDcardDirectory(true) || (MultiFragment.teamItams != null && MultiFragment.teamItams.size() > 0))
            ((MainActivity)getActivity()).setTitle(mTeam.getTeamName(), true);
        else
            ((MainActivity)getActivity()).setTitle(mTeam.getTeamName());

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {

        // Updated on every resume, so a membership change made in TeamManagentActivity shows up on
        // return.
        team_member_tv.setText(mTeam.getUserList().size()+"");

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Initialises Fresco with a pipeline config built on JMF_RestfulAdapter's client, then gives
     * DownloadService a queue that holds only chapterRequest. When the service posts a
     * DownloadFolderQueryEvent, onEventMainThread opens ChapterActivity.
     */
    public void actionDisplay() {
        Fresco.initialize(mMainContext, ImagePipelineConfigFactory.getNewOkHttpImagePipelineConfig(mMainContext, JMF_RestfulAdapter.getClient()));

        ArrayList<DirectFolderRequestWrapper> downloadQueue = new ArrayList<>();
        downloadQueue.add(chapterRequest);

        // The queue goes into the intent as a serialised extra, and the ScreenSaver extra is set
        // to false for this start.
        Intent intent = new Intent(mMainContext, DownloadService.class);
        intent.putExtra(DownloadService.INTENT_QUEUE_DOWNLOAD, downloadQueue);
        intent.putExtra("ScreenSaver", false);
        mMainContext.startService(intent);
    }

    /**
     * EventBus calls methods with this name on the main thread, and only between register in
     * onStart and unregister in onStop. An event with code 0 whose message is not "ScreenSaver"
     * opens ChapterActivity for the chapterRequest folder.
     */
    public void onEventMainThread(DownloadFolderQueryEvent event) {
        if(event != null && event.getmEvent() == 0 && !event.getmMSG().equals("ScreenSaver"))
        {
            Intent chapterIntent =  ChapterActivity.constructFolderChapterActivityIntent(mMainContext, chapterRequest, 0);
            mMainContext.startActivity(chapterIntent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so download events are handled only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Opens or closes the category dropdown, and ends action mode before anything else. It returns
     * true only when it closed an open menu. When the menu is closed, back=false opens it with the
     * slide-down animation and dim overlays, and back=true does nothing. Both of those paths
     * return false, so onBackPressed moves on to its next check.
     */
    private boolean categoryMenu(boolean back)
    {
        finishActionMode();

        if(frag_folder_category_menu.getVisibility()  ==  View.VISIBLE) {
            goneAni = AnimationUtils.loadAnimation(mMainContext, R.anim.main_top_info_slide_up);

            frag_folder_category_menu.setAnimation(goneAni);
            frag_folder_category_menu.setVisibility(View.GONE);
            foler_path_arrow.setImageResource(R.mipmap.list_folder_dropdown);
            // The dim overlays over the path bar and the list are shown and hidden together with
            // the menu.
            path_dimd_layout.setVisibility(View.GONE);
            list_dimd_layout.setVisibility(View.GONE);

            return true;
        }

        if(!back)
        {
            showAni = AnimationUtils.loadAnimation(mMainContext, R.anim.main_top_info_slide_down);

            frag_folder_category_menu.setVisibility(View.VISIBLE);
            frag_folder_category_menu.setAnimation(showAni);
            foler_path_arrow.setImageResource(R.mipmap.list_folder_dropup);
            path_dimd_layout.setVisibility(View.VISIBLE);
            list_dimd_layout.setVisibility(View.VISIBLE);
        }

        return false;
    }

    /**
     * Each category value sets CATEGORY_TYPE and reloads the first page of the current folder
     * through getStorageList, which sends the matching category name. CATEGORY_TOTAL or any value
     * not listed changes nothing, and the method returns true in every case.
     */
    public boolean categoryTeamList(int category) {

        switch(category) {
            case CATEGORY_ZIP:
                CATEGORY_TYPE = category;
                getStorageList(false, mTeam.getId(), mCurrentArray.getCurrentItem().getObjectId(), "");
                break;
            case CATEGORY_DOCUMENT:
                CATEGORY_TYPE = category;
                getStorageList(false, mTeam.getId(), mCurrentArray.getCurrentItem().getObjectId(), "");
                break;
            case CATEGORY_MUSIC:
                CATEGORY_TYPE = category;
                getStorageList(false, mTeam.getId(), mCurrentArray.getCurrentItem().getObjectId(), "");
                break;

            case CATEGORY_MOVIE:
                CATEGORY_TYPE = category;
                getStorageList(false, mTeam.getId(), mCurrentArray.getCurrentItem().getObjectId(), "");
                break;

            case CATEGORY_IMAGE:
                CATEGORY_TYPE = category;
                getStorageList(false, mTeam.getId(), mCurrentArray.getCurrentItem().getObjectId(), "");
                break;

            case CATEGORY_APP:
                CATEGORY_TYPE = category;
                getStorageList(false, mTeam.getId(), mCurrentArray.getCurrentItem().getObjectId(), "");
                break;
        }

        return true;
    }

    public void initLayout(LayoutInflater inflater, View rootView)
    {
        // A new stack on each view build. The view-type setup at the end pushes mCurrentArray as
        // its only entry, so back navigation starts again from the folder on screen.
        listStack = new Stack<>();

        path_dimd_layout = (LinearLayout)rootView.findViewById(R.id.path_dimd_layout);
        list_dimd_layout = (LinearLayout)rootView.findViewById(R.id.list_dimd_layout);

        foler_path_category = (LinearLayout)rootView.findViewById(R.id.foler_path_category);
        foler_path_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryMenu(false);
            }
        });
        frag_folder_category_menu = (LinearLayout)rootView.findViewById(R.id.frag_folder_category_menu);
        for(int i = 0; i < frag_folder_category_menu.getChildCount(); i++) {
            // Child i maps to CATEGORY_APP - i, so six children give -1 through -6 in the order of
            // the constants. A seventh child would give -7, which categoryTeamList ignores.
            final int category = CATEGORY_APP - i;
            // categoryMenu(true) closes the open dropdown before the category listing is
            // requested.
            frag_folder_category_menu.getChildAt(i).setOnClickListener(v -> { categoryMenu(true); categoryTeamList(category); });
        }

        foler_path_image = (ImageView)rootView.findViewById(R.id.foler_path_image);

        foler_path_arrow = (ImageView)rootView.findViewById(R.id.foler_path_arrow);

        listPositionMap = new HashMap<>();
        foler_path_scroll_layout = (HorizontalScrollView)rootView.findViewById(R.id.foler_path_scroll_layout);
        foler_path_category_dimd = (LinearLayout)rootView.findViewById(R.id.foler_path_category_dimd);
        // Swallows clicks on the path bar while in action mode
        foler_path_category_dimd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mStorage_path_layout = (LinearLayout)rootView.findViewById(R.id.foler_path_layout);

        // The path bar is emptied because the first listing displayed adds the root entry, and an
        // entry gets the folder icon only when the bar has no children.
        mStorage_path_layout.removeAllViews();

        member_count_layout = (LinearLayout)rootView.findViewById(R.id.member_count_layout);
        member_count_layout.setVisibility(View.VISIBLE);
        // Opens team management with request code 1005. MainActivity starts the activity, so the
        // result goes to MainActivity.
        member_count_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mMainContext, TeamManagentActivity.class);
                intent.putExtra("TeamItem", mTeam);
                ((MainActivity)mMainContext).startActivityForResult(intent, 1005);
            }
        });
        team_member_tv = (TextView)rootView.findViewById(R.id.team_member_tv);

        mListView = (ListView)rootView.findViewById(R.id.folder_listview);
        // Both views use the same empty layout, so whichever view is visible shows it when the
        // adapter has no rows.
        mListView.setEmptyView(rootView.findViewById(R.id.empty_layout));

        mGridView = (GridView) rootView.findViewById(R.id.folder_gridview);
        mGridView.setEmptyView(rootView.findViewById(R.id.empty_layout));

        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.folder_recyclerview);

        empty_1depth_layout = (LinearLayout)rootView.findViewById(R.id.empty_1depth_layout);
        empty_menu_new_folder = (TextView)rootView.findViewById(R.id.empty_menu_new_folder);
        empty_menu_new_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNewFolder();
            }
        });

        empty_menu_team_manage = (TextView)rootView.findViewById(R.id.empty_menu_team_manage);
        empty_menu_team_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mMainContext, TeamManagentActivity.class);
                intent.putExtra("TeamItem", mTeam);
                ((MainActivity)mMainContext).startActivityForResult(intent, 1005);
            }
        });

        // The saved view type picks which builder runs. With changeType=false it creates an empty
        // adapter, pushes mCurrentArray as the stack root and adds the root path entry.
        if(mView_Type == 0)
            changeListView(false, true);
        else
            changeGridView(false, true);

        // Clears any selection and puts the normal toolbar menu back for the new view.
        finishActionMode();
    }

    /**
     * Switches between list and grid. The first visible position is saved under the current folder
     * first, and the new view restores it at the end of storageListDisplay. MainActivity.mViewType
     * is updated so fragments built later open in the same mode.
     */
    public void changeListGridView() {
        mStoageAdapter.listChange = true;
        if(mView_Type == 0) {
            MainActivity.mViewType = 1;
            listPositionMap.put(mCurrentObjectId, mListView.getFirstVisiblePosition());
            changeGridView(true);
        }
        else {
            MainActivity.mViewType = 0;
            listPositionMap.put(mCurrentObjectId, mGridView.getFirstVisiblePosition());
            changeListView(true);
        }
    }

    /**
     * Does nothing when the grid is already shown. Otherwise it runs the list-to-grid half of
     * changeListGridView.
     */
    public void changeGridView() {
        if(mView_Type == 0) {
            mStoageAdapter.listChange = true;
            MainActivity.mViewType = 1;
            listPositionMap.put(mCurrentObjectId, mListView.getFirstVisiblePosition());
            changeGridView(true);
        }
    }

    /**
     * Does nothing when the list is already shown. Otherwise it runs the grid-to-list half of
     * changeListGridView.
     */
    public void changeListView() {
        if(mView_Type == 1) {
            mStoageAdapter.listChange = true;
            MainActivity.mViewType = 0;
            listPositionMap.put(mCurrentObjectId, mGridView.getFirstVisiblePosition());
            changeListView(true);
        }
    }

    /**
     * With changeType true the call switches views of the same listing: the adapter starts with
     * the current rows, the stack is not pushed again, and no path entry is added.
     */
    private void changeGridView(boolean changeType)
    {
        changeGridView(changeType, false);
    }

    /**
     * Rebuilds the grid: a new type-1 StorageAdapter, new listeners, and then either the search
     * results or the current listing.
     */
    private void changeGridView(boolean changeType, boolean first)
    {
        ((MainActivity)getActivity()).setSelectedTitle("");
        mView_Type = 1;

        // Puts the normal toolbar menu back, chosen by the name of mCurrentArray's current item.
        changeActionModeList();
        if(changeType)
            mStoageAdapter = new StorageAdapter(getActivity(), null, mView_Type, mCurrentArray.getList());
        else
            mStoageAdapter = new StorageAdapter(getActivity(), null, mView_Type);

        mGridView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row is taken from the adapter at the tapped position, so it matches what the
                // grid shows there.
                FileItem item = (FileItem)mGridView.getAdapter().getItem(position);

                // In action mode a tap goes to setCheck and the checked items are counted again.
                // The title reads like "3 Selected", or is blank at zero.
                if(mActionMode) {
                    mStoageAdapter.setCheck(position);

                    mStoageAdapter.notifyDataSetChanged();

                    toolbarMenuIconChange();

                    int checkCount = mStoageAdapter.getCheckCount();

                    ((MainActivity)getActivity()).setSelectedTitle(checkCount == 0 ? "" : checkCount+" Selected");
                }
                else
                {
                    // Opening a folder clears the search text and category filter, then loads the
                    // folder's first page without appending. getStorageList then pushes it onto
                    // the stack and adds a path entry.
                    if(item.isDirectory()) {
                        mSearch = null;

                        CATEGORY_TYPE = 0;
                        getStorageList(false, mTeam.getId(), item.getId(), "");
                    }
                    else if(MimeTypes.isPicture(item.getName())) {

                        // The viewer receives its data through static fields set before it starts.
                        // mPosition is the tapped item's index in the adapter's image list. With
                        // images A, B and C and B tapped, the count goes to 1 past A and the loop
                        // stops at B, giving 1.
                        Intent imageIntent = new Intent(mMainContext, ImageSlideViewerActivity.class);
                        ImageSlideViewerActivity.mDataSource = mStoageAdapter.getImageList();
                        ImageSlideViewerActivity.mTeam = mTeam;
                        ImageSlideViewerActivity.mPosition = 0;

                        for(FileItem temp_item : ImageSlideViewerActivity.mDataSource)
                        {
                            if(temp_item.getId().equals(item.getId()))
                                break;
                            else
                                ImageSlideViewerActivity.mPosition++;
                        }

                        ((MainActivity)mMainContext).startActivityForResult(imageIntent, 0);
                    }
                    else
                    {
                        // A saved local copy is opened directly. Otherwise the file is downloaded
                        // and then opened, and neither path has a continuation.
                        if(!checkFile(item, null))
                            downloadfile(mTeam.getId(), item, null);
                    }
                }
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Outside action mode the old checks are cleared first, so the pressed item starts
                // a new selection. A long press during action mode keeps the existing checks.
                if(!mActionMode)
                    mStoageAdapter.setCheckClear();

                mStoageAdapter.setCheck(position);

                int checkCount = mStoageAdapter.getCheckCount();

                ((MainActivity)getActivity()).setSelectedTitle(checkCount == 0 ? "" : checkCount+" Selected");

                // Switches the toolbar to the action_mode menu before toolbarMenuIconChange shows
                // or hides its items.
                setActionMode();

                toolbarMenuIconChange();

                return true;
            }
        });

        mGridView.setAdapter(mStoageAdapter);

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once the last item is fully visible
                if (!isConnecting && !isLastpage && (mGridView.getLastVisiblePosition() == mGridView.getAdapter().getCount() - 1)
                        && (mGridView.getChildAt(mGridView.getChildCount() - 1).getBottom() <= mGridView.getHeight())) {
                    // The offset is the number of rows held, sent as a string. The new rows are
                    // appended to mCurrentArray's list instead of being pushed as a new listing.
                    getStorageList(true, mTeam.getId(), mCurrentArray.getCurrentItem().getObjectId(), mCurrentArray.getList().size() + "");
                    Log.i("onScrollStateChanged", "mCurrentArray.getList().size() => " + mCurrentArray.getList().size() + " Add Item Action");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Only the first build pushes the listing. A view switch leaves the stack as it is.
        if(!changeType) {
            listStack.add(mCurrentArray);
        }

        // A non-empty mSearch shows search results in place of the folder rows.
        if(mSearch != null && mSearch.length() > 0)
            folderSearchListDisplay(mCurrentObjectId, mSearch);
        else {
            if(first)
                storageListDisplay(mCurrentArray, changeType, true);
            else
                storageListDisplay(mCurrentArray, changeType);
        }

    }

    private void changeListView(boolean changeType)
    {
        changeListView(changeType, false);
    }

    /**
     * List version of changeGridView(boolean, boolean), using view type 0. It also saves the list
     * position before a folder is opened.
     */
    private void changeListView(boolean changeType, boolean first)
    {
        ((MainActivity)getActivity()).setSelectedTitle("");
        mView_Type = 0;

        changeActionModeList();
        if(changeType)
            mStoageAdapter = new StorageAdapter(getActivity(), null, mView_Type, mCurrentArray.getList());
        else
            mStoageAdapter = new StorageAdapter(getActivity(), null, mView_Type);

        mListView.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.GONE);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                FileItem item = (FileItem)mListView.getAdapter().getItem(position);

                if(mActionMode) {
                    mStoageAdapter.setCheck(position);

                    mStoageAdapter.notifyDataSetChanged();

                    toolbarMenuIconChange();

                    int checkCount = mStoageAdapter.getCheckCount();

                    ((MainActivity)getActivity()).setSelectedTitle(checkCount == 0 ? "" : checkCount+" Selected");
                }
                else
                {
                    if(item.isDirectory()) {
                        mSearch = null;

                        // Saves the scroll position of the folder being left, keyed by its object
                        // id. storageListDisplayBack restores it when Back returns to that folder.
                        listPositionMap.put(mCurrentObjectId, mListView.getFirstVisiblePosition());
                        CATEGORY_TYPE = 0;
                        getStorageList(false, mTeam.getId(), item.getId(), "");
                    }
                    else if(MimeTypes.isPicture(item.getName())) {

                        Intent imageIntent = new Intent(mMainContext, ImageSlideViewerActivity.class);
                        ImageSlideViewerActivity.mDataSource = mStoageAdapter.getImageList();
                        ImageSlideViewerActivity.mTeam = mTeam;
                        ImageSlideViewerActivity.mPosition = 0;

                        // Same index scan as in the grid. If the tapped id is never found,
                        // mPosition ends up equal to the size of the image list.
                        for (FileItem temp_item : ImageSlideViewerActivity.mDataSource) {
                            if (temp_item.getId().equals(item.getId()))
                                break;
                            else
                                ImageSlideViewerActivity.mPosition++;
                        }

                        ((MainActivity) mMainContext).startActivityForResult(imageIntent, 0);
                    }
                    else
                    {
                        if(!checkFile(item, null))
                            downloadfile(mTeam.getId(), item, null);
                    }
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if(!mActionMode)
                    mStoageAdapter.setCheckClear();

                mStoageAdapter.setCheck(position);

                int checkCount = mStoageAdapter.getCheckCount();

                ((MainActivity)getActivity()).setSelectedTitle(checkCount == 0 ? "" : checkCount+" Selected");

                setActionMode();

                toolbarMenuIconChange();

                return true;
            }
        });

        mListView.setAdapter(mStoageAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once the last item is fully visible
                if (!isConnecting && !isLastpage && (mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1)
                        && (mListView.getChildAt(mListView.getChildCount() - 1).getBottom() <= mListView.getHeight())) {
                    // The next page starts at the current row count, for example "200" after two
                    // pages of 100.
                    getStorageList(true, mTeam.getId(), mCurrentArray.getCurrentItem().getObjectId(), mCurrentArray.getList().size() + "");
                    Log.i("onScrollStateChanged", "mCurrentArray.getList().size() => " + mCurrentArray.getList().size() + " Add Item Action");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        if(!changeType) {
            listStack.add(mCurrentArray);
        }

        if(mSearch != null && mSearch.length() > 0)
            folderSearchListDisplay(mCurrentObjectId, mSearch);
        else {
            if(first)
                storageListDisplay(mCurrentArray, changeType, true);
            else
                storageListDisplay(mCurrentArray, changeType);
        }
    }

    /**
     * Restores the position saved for objectId once and then forgets it. With nothing saved, the
     * view goes to the top. Only the view of the current type is moved.
     */
    public void setScrollPosition(String objectId)
    {
        int position = 0;

        if(listPositionMap.containsKey(objectId))
        {
            position = listPositionMap.get(objectId);
            listPositionMap.remove(objectId);
        }

        if(mView_Type == 0)
            mListView.setSelection(position);
        else
            mGridView.setSelection(position);
    }

    /**
     * scroll true means the listing already has its path entry, so none is added.
     */
    public void storageListDisplay(StorageListItem storageListItem, boolean scroll) {
        storageListDisplay(storageListItem, scroll, false);
    }

    /**
     * Shows a listing that was just loaded or rebuilt: it sets the root-level menu, adds a path
     * entry unless scroll is true, gives the adapter the listing's rows, aims chapterRequest at
     * the listing, and picks the toolbar menu.
     */
    public void storageListDisplay(StorageListItem storageListItem, boolean scroll, boolean first) {

        // The root-level menu with its new-folder and team-management actions is visible only
        // while the stack holds one listing or none.
        if(listStack.size() <= 1)
            empty_1depth_layout.setVisibility(View.VISIBLE);
        else
            empty_1depth_layout.setVisibility(View.GONE);

        mCurrentArray = storageListItem;

        // A newly opened listing passes false and gets its own path entry. A view switch passes
        // true and leaves the bar as it is.
        if(!scroll) {
            setStorageFathLayout(storageListItem.getCurrentItem());
        }

        // Posted so the scroll runs after the current UI work, once the new path entry is in the
        // layout, and the bar ends at its rightmost entry.
        foler_path_scroll_layout.post(new Runnable() {
            @Override
            public void run() {
                foler_path_scroll_layout.fullScroll(View.FOCUS_RIGHT);
            }
        });

        mStoageAdapter.addContent(mCurrentArray.getList());

        // Keeps chapterRequest aimed at the listing on screen for actionDisplay.
        chapterRequest.setUrl(mCurrentArray.getCurrentItem().getObjectId());
        chapterRequest.setName(mCurrentArray.getCurrentItem().getName());

        // A listing whose name contains the search-result label gets the sub menu. Tablets and
        // phones each get their own main menu, and changeActionModeList makes the same choice.
        if(mCurrentArray.getCurrentItem().getName().contains(getString(R.string.action_search_result)))
            ((MainActivity)mMainContext).toolbarMenu(R.menu.main_storage_sub);
        else if(Utils.checkIsTablet(mMainContext))
            ((MainActivity)mMainContext).toolbarMenu(R.menu.main_storage_tablet);
        else
            ((MainActivity)mMainContext).toolbarMenu(R.menu.main_storage);

        // Restores the saved position for this folder, or goes to the top when none is saved.
        setScrollPosition(mCurrentObjectId);
    }

    /**
     * Redisplays a listing already on the stack, for Back and path-bar taps. It adds no path entry
     * but trims the bar to the stack size. It also resets isLastpage so the listing can page
     * again.
     */
    public void storageListDisplayBack(StorageListItem storageListItem) {

        mCurrentArray = storageListItem;
        mCurrentObjectId = mCurrentArray.getCurrentItem().getObjectId();
        isLastpage = false;

        setStorageFathPosition(storageListItem.getCurrentItem());

        foler_path_scroll_layout.post(new Runnable() {
            @Override
            public void run() {
                foler_path_scroll_layout.fullScroll(View.FOCUS_RIGHT);
            }
        });

        isLastpage = false;

        // The stored rows are shown without a request. If upDateList refreshed the listing while
        // it was in the stack, the new rows appear here.
        mStoageAdapter.addContent(mCurrentArray.getList());

        chapterRequest.setUrl(mCurrentObjectId);
        chapterRequest.setName(mCurrentArray.getCurrentItem().getName());

        if(mCurrentArray.getCurrentItem().getName().contains(getString(R.string.action_search_result)))
            ((MainActivity)mMainContext).toolbarMenu(R.menu.main_storage_sub);
        else if(Utils.checkIsTablet(mMainContext))
            ((MainActivity)mMainContext).toolbarMenu(R.menu.main_storage_tablet);
        else
            ((MainActivity)mMainContext).toolbarMenu(R.menu.main_storage);

        setScrollPosition(mCurrentObjectId);
    }

    /**
     * Shows a local file search. It uses the cached results when mSearchArray is set, and
     * otherwise starts a new SearchTask from objectID.
     */
    public void folderSearchListDisplay(String objectID, String search) {

        foler_path_scroll_layout.post(new Runnable() {
            @Override
            public void run() {
                foler_path_scroll_layout.fullScroll(View.FOCUS_RIGHT);
            }
        });

        if(mSearchArray != null) {
            mStoageAdapter.addContent(mSearchArray);
            mStoageAdapter.notifyDataSetChanged();
        }
        else {
            new SearchTask(getActivity(), objectID).execute(search);
        }
    }

    /**
     * Searches the phone's file system in the background with Utils.searchInDirectory and shows a
     * progress dialog meanwhile. The results are cached in mSearchArray, sorted and shown.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<FileItem>> {
        private final Context context;
        private String mCurrentPath;
        private ProgressDialog pr_dialog;
        private String mSearchStr;

        private SearchTask(Context context, String path) {
            this.context = context;
            // When path is not a local directory, the search starts from the internal directory
            // instead.
            File file = new File(path);
            if(file.isDirectory())
                mCurrentPath = path;
            else
                mCurrentPath = Utils.getInternalDirectoryPath();
        }

        @Override
        protected void onPreExecute() {

            pr_dialog = ProgressDialog.show(context, null,
                    context.getResources().getString(R.string.action_search));
            // A touch outside dismisses only the dialog; the search keeps running.
            pr_dialog.setCanceledOnTouchOutside(true);
        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... search) {
            mSearchStr = search[0];
            return Utils.searchInDirectory(mCurrentPath, mSearchStr);
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> files) {
            int fileCount = 0;
            if(files != null)
                fileCount = files.size();

            // A null result leaves the cache empty, so the next folderSearchListDisplay searches
            // again. An empty list is cached as it is.
            mSearchArray = files;

            pr_dialog.dismiss();
            if (fileCount == 0) {
                try{
                    Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_search_result_empty), Toast.LENGTH_SHORT).show();
                }catch (Exception e)
                {
                    Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_search_result_empty), Toast.LENGTH_SHORT).show();
                }

            }
            else {
                // Sorted here with the saved sort type, because these rows come from the phone and
                // not from the server's sorted listing.
                SortFileUtils.sortList(files, mCurrentPath, MyFileSettings.getSortType());

                mStoageAdapter.addContent(files);
                mStoageAdapter.notifyDataSetChanged();
            }

            // Uses the search text as the key for a saved position. With none saved, the view goes
            // to the top.
            setScrollPosition(mSearchStr);
        }
    }

    /**
     * Lists phone files in the background. A path equal to one of the category labels selects the
     * matching ListFunctionUtils query, and any other path is searched with the first execute
     * argument.
     */
    private class LoadingTask extends AsyncTask<String, Void, ArrayList<FileItem>> {
        private final Context context;
        private String mCurrentPath;
        private ProgressDialog pr_dialog;

        private LoadingTask(Context context, String path) {
            this.context = context;

            mCurrentPath = path;
        }

        @Override
        protected void onPreExecute() {

            pr_dialog = ProgressDialog.show(context, null,
                    context.getResources().getString(R.string.action_loading));
            pr_dialog.setCanceledOnTouchOutside(true);

        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... sdCardPath) {

            // Categories are recognised by comparing the path with label strings read from the
            // app's resources.
            if(mCurrentPath.equals(getResources().getString(R.string.category_document))) {
                return ListFunctionUtils.listAllDocumentFiles(context);
            }
            else if(mCurrentPath.equals(getResources().getString(R.string.category_app))){
                return ListFunctionUtils.listAllAPKFiles(context);
            }
            else if(mCurrentPath.equals(getResources().getString(R.string.category_zip))){
                return ListFunctionUtils.listAllZipFiles(context);
            }
            else if(mCurrentPath.equals(getResources().getString(R.string.category_recentfile))){
                return ListFunctionUtils.listDaysFiles(context, 3);
            }
            else if(mCurrentPath.equals(getResources().getString(R.string.category_largefile))){
                return ListFunctionUtils.listHugeFiles(context, 104857600L);
            }
            else {
                return Utils.searchInDirectory(mCurrentPath, sdCardPath[0]);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> files) {
            int fileCount = 0;
            if(files != null)
                fileCount = files.size();

            // Dismissed only if still showing, because a touch outside may already have closed it.
            if(pr_dialog != null && pr_dialog.isShowing())
                pr_dialog.dismiss();
            if (fileCount == 0) {
                Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_search_result_empty), Toast.LENGTH_SHORT).show();
            }
            else {
                SortFileUtils.sortList(files, mCurrentPath, MyFileSettings.getSortType());

                mStoageAdapter.addContent(files);
                mStoageAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Adds one path-bar entry for item and updates the member count. The first entry shows only
     * the folder icon, and later entries read like "  >  Photos". The entry's view tag holds its
     * CurrentItem so the click handler knows which listing to return to.
     */
    public void setStorageFathLayout(final CurrentItem item) {

        team_member_tv.setText(mTeam.getUserList().size()+"");

        LayoutInflater inflater= LayoutInflater.from(mMainContext);
        View view = inflater.inflate(R.layout.frag_folder_path_item, null , false);

        TextView foler_path_tv = (TextView)view.findViewById(R.id.foler_path);

        // An empty bar means this is the root entry.
        if(mStorage_path_layout.getChildCount() > 0)
            foler_path_tv.setText("  >  " + item.getName());
        else
            foler_path_tv.setBackgroundResource(R.mipmap.list_folder);

        view.setTag(item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any tap ends action mode. Entries with a category id are not navigable, so the
                // tap stops there.
                finishActionMode();
                if(((CurrentItem)v.getTag()).getCategoryId().length() > 0)
                    return;
                // Leaving a category filter happens before the stack is searched, so the listing
                // shown next is an ordinary folder.
                CATEGORY_TYPE = 0;

                // Pop the stack until the clicked path entry is on top
                while(listStack.size() > 0)
                {
                    String tempObjectId = ((CurrentItem)v.getTag()).getObjectId();
                    String tempCategoryId = ((CurrentItem)v.getTag()).getCategoryId();

                    // Example: with stack [root, A, B] and A's entry tapped, B does not match and
                    // is popped, then A matches and is shown, which trims the path bar to two
                    // entries. If nothing matches, the loop empties the stack and nothing new is
                    // shown.
                    String currentId = listStack.get(listStack.size()-1).getCurrentItem().getObjectId();
                    String storageCategoryId = listStack.get(listStack.size()-1).getCurrentItem().getCategoryId();

                    // When either side has a category id, the category ids are compared; otherwise
                    // the object ids are.
                    if(tempCategoryId.length() > 0 || storageCategoryId.length() > 0) {
                        if(tempCategoryId.equals(storageCategoryId)) {
                            storageListDisplayBack(listStack.get(listStack.size() - 1));
                            break;
                        }
                        else {
                            listStack.pop();
                        }
                    }
                    else {
                        if(tempObjectId.equals(currentId)) {
                            storageListDisplayBack(listStack.get(listStack.size() - 1));
                            break;
                        }
                        else {
                            listStack.pop();
                        }
                    }
                }
            }
        });

        mStorage_path_layout.addView(view);
    }

    /**
     * Removes path entries from the end until the bar has no more entries than the stack has
     * listings. With 4 entries and 2 listings, indexes 3 and 2 are removed.
     */
    public void setStorageFathPosition(CurrentItem item) {

        int totalChild = mStorage_path_layout.getChildCount();
        int MaxChild = listStack.size();

        // Walks down from the last index so removing a child does not shift the indexes still to
        // be visited.
        for(int i=totalChild-1; i >=  MaxChild; i--)
        {
            View view = mStorage_path_layout.getChildAt(i);
            mStorage_path_layout.removeView(view);
        }
    }

    /**
     * Sets the toolbar and MainActivity's item menu to fit the checked items. Toolbar items 0 and
     * 1 appear for any selection. One file gets the full file set, and one folder drops open-with,
     * send, secret and album. With several items the set depends on whether any is a folder.
     * Toolbar item 5 shows the unfavourite icon only when every item is a favourite.
     */
    public void toolbarMenuIconChange() {
        ArrayList<FileItem> checkList = mStoageAdapter.getCheckList();

        if( checkList != null && checkList.size() > 0)
        {
            ((MainActivity)mMainContext).toolbar.getMenu().getItem(0).setVisible(true);
            ((MainActivity)mMainContext).toolbar.getMenu().getItem(1).setVisible(true);
            // A single item decides the menu by whether it is a directory.
            if(checkList.size() == 1) {

                if(!checkList.get(0).isDirectory()) {
                    ((MainActivity) mMainContext).item_menu_another_app.setVisibility(View.VISIBLE);
                    ((MainActivity) mMainContext).item_menu_rename.setVisibility(View.VISIBLE);
                    ((MainActivity) mMainContext).item_menu_send_member.setVisibility(View.VISIBLE);
                    ((MainActivity) mMainContext).item_menu_secretfolder.setVisibility(View.VISIBLE);
                    ((MainActivity) mMainContext).item_menu_favorite.setVisibility(View.VISIBLE);
                    ((MainActivity) mMainContext).item_menu_tag.setVisibility(View.VISIBLE);
                    ((MainActivity) mMainContext).item_menu_e_album.setVisibility(View.VISIBLE);
                }
                else {
                    ((MainActivity) mMainContext).item_menu_another_app.setVisibility(View.GONE);
                    ((MainActivity) mMainContext).item_menu_rename.setVisibility(View.VISIBLE);
                    ((MainActivity) mMainContext).item_menu_send_member.setVisibility(View.GONE);
                    ((MainActivity) mMainContext).item_menu_secretfolder.setVisibility(View.GONE);
                    ((MainActivity) mMainContext).item_menu_favorite.setVisibility(View.VISIBLE);
                    ((MainActivity) mMainContext).item_menu_tag.setVisibility(View.VISIBLE);
                    ((MainActivity) mMainContext).item_menu_e_album.setVisibility(View.GONE);
                }
            }
            else
            {
                // all_folder stays true only when no checked item is a directory, and all_true
                // only when every item is a favourite. Example: two files, one of them a
                // favourite, give all_folder true and all_true false.
                boolean all_folder = true;
                boolean all_true = true;
                for(FileItem item : checkList) {
                    if(all_folder && item.isDirectory() == true) {
                        all_folder = false;
                    }
                    if(all_true && item.getFavorite() == false) {
                        all_true = false;
                    }
                }

                // A selection of files only keeps send, secret and favourite. A selection with any
                // directory keeps only favourite.
                if(all_folder) {
                    ((MainActivity) mMainContext).item_menu_another_app.setVisibility(View.GONE);
                    ((MainActivity) mMainContext).item_menu_rename.setVisibility(View.GONE);
                    ((MainActivity) mMainContext).item_menu_send_member.setVisibility(View.VISIBLE);

                    ((MainActivity) mMainContext).item_menu_secretfolder.setVisibility(View.VISIBLE);
                    ((MainActivity) mMainContext).item_menu_favorite.setVisibility(View.VISIBLE);
                    ((MainActivity) mMainContext).item_menu_tag.setVisibility(View.GONE);
                    ((MainActivity) mMainContext).item_menu_e_album.setVisibility(View.GONE);
                }
                else {
                    ((MainActivity) mMainContext).item_menu_another_app.setVisibility(View.GONE);
                    ((MainActivity) mMainContext).item_menu_rename.setVisibility(View.GONE);
                    ((MainActivity) mMainContext).item_menu_send_member.setVisibility(View.GONE);
                    ((MainActivity) mMainContext).item_menu_secretfolder.setVisibility(View.GONE);
                    ((MainActivity) mMainContext).item_menu_favorite.setVisibility(View.VISIBLE);
                    ((MainActivity) mMainContext).item_menu_tag.setVisibility(View.GONE);
                    ((MainActivity) mMainContext).item_menu_e_album.setVisibility(View.GONE);
                }

                // The icon shows the action a tap would take: unfavourite when all are favourites,
                // favourite otherwise.
                if(all_true)
                {
                    ((MainActivity)mMainContext).toolbar.getMenu().getItem(5).setIcon(R.mipmap.ic_unfavorite);
                }
                else
                {
                    ((MainActivity)mMainContext).toolbar.getMenu().getItem(5).setIcon(R.mipmap.ic_favorite);
                }
            }
        }
        else {
            ((MainActivity)mMainContext).toolbar.getMenu().getItem(0).setVisible(false);
            ((MainActivity)mMainContext).toolbar.getMenu().getItem(1).setVisible(false);

            ((MainActivity)mMainContext).toolbar.getMenu().getItem(5).setIcon(R.mipmap.ic_favorite);
        }
    }

    /**
     * Starts selection mode. The toolbar menu is replaced by the action_mode menu, search mode is
     * closed, MainActivity enters multi-select mode, and the overlay on the path bar blocks
     * navigation while items are checked.
     */
    public void setActionMode() {

        mActionMode = true;

        ((MainActivity)mMainContext).toolbar.getMenu().clear();
        ((MainActivity)mMainContext).toolbar.inflateMenu(R.menu.action_mode);

        ((MainActivity)mMainContext).finishSearchMode();
        ((MainActivity)mMainContext).multiSelectMode();

        // The overlay catches taps on the path bar, so stack navigation cannot start while items
        // are checked.
        foler_path_category_dimd.setVisibility(View.VISIBLE);

        mStoageAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves selection mode and clears every check. Most actions call it when they finish. It also
     * puts the normal menu back and sets the root-level menu's visibility again.
     */
    public void finishActionMode() {

        mActionMode = false;

        changeActionModeList();

        ((MainActivity)mMainContext).finishMultiSelectMode();

        // Same depth rule as in storageListDisplay: the root-level menu shows only while the stack
        // holds one listing or none.
        if(listStack.size() <= 1)
            empty_1depth_layout.setVisibility(View.VISIBLE);
        else
            empty_1depth_layout.setVisibility(View.GONE);

        foler_path_category_dimd.setVisibility(View.GONE);

        mStoageAdapter.setCheckClear();
        mStoageAdapter.notifyDataSetChanged();
    }

    /**
     * Checks every row unless all are already checked, in which case it clears them. The title
     * then shows the new count, or is blank at zero.
     */
    public void listAllcheck() {

        if(mStoageAdapter.isAllChecked())
        {
            mStoageAdapter.setCheckClear();

            mStoageAdapter.notifyDataSetChanged();
        }
        else
        {
            mStoageAdapter.setAllCheck();

            mStoageAdapter.notifyDataSetChanged();
        }
        int checkCount = mStoageAdapter.getCheckCount();

        ((MainActivity)getActivity()).setSelectedTitle(checkCount == 0 ? "" : checkCount+" Selected");
    }

    public void listCheckClear() {
        mStoageAdapter.setCheckClear();
        mStoageAdapter.notifyDataSetChanged();
    }

    /**
     * Puts the normal toolbar menu back for the current listing. The null checks let it return
     * early while the context or its toolbar is not ready. Past them, mCurrentArray must be set.
     */
    public void changeActionModeList() {
        if(mMainContext == null)
            return;

        if(((MainActivity)mMainContext).toolbar == null)
            return;

        if(mCurrentArray.getCurrentItem().getName().contains(getString(R.string.action_search_result)))
            ((MainActivity)mMainContext).toolbarMenu(R.menu.main_storage_sub);
        else if(Utils.checkIsTablet(mMainContext))
            ((MainActivity)mMainContext).toolbarMenu(R.menu.main_storage_tablet);
        else
            ((MainActivity)mMainContext).toolbarMenu(R.menu.main_storage);
    }

    /**
     * Returns true when Back was handled here. Action mode is closed first, then the category
     * menu, then a category listing goes back to its folder, and only then is the folder stack popped. At the root, or if popping fails, the
     * activity reinitializes its fragment and false is returned.
     */
    public boolean onBackPressed() {

        if(mActionMode)
        {
            finishActionMode();
            return true;
        }

        // Closes the category dropdown if it is open. When it is closed, categoryMenu(true) leaves
        // it closed and returns false.
        if(categoryMenu(true))
            return true;

        // Category listings are never pushed, so the top of the stack is still the folder the
        // category was opened from.
        if(CATEGORY_TYPE != 0) {
            CATEGORY_TYPE = 0;
            storageListDisplayBack(listStack.get(listStack.size() - 1));
            return true;
        }

        if(listStack != null && listStack.size() == 1)
        {
            ((MainActivity)mMainContext).initFragment();
            return false;
        }

        try {
            // Both branches pop the top listing and show the one below, and the search branch also
            // clears mSearch. An empty stack makes pop or get throw, and control goes to the
            // catch.
            if (mSearch != null && mSearch.length() > 0) {

                mSearch = null;
                listStack.pop();
                storageListDisplayBack(listStack.get(listStack.size() - 1));
            }
            else {
                listStack.pop();
                storageListDisplayBack(listStack.get(listStack.size() - 1));
            }
            return true;
        }
        catch (Exception e)
        {
            ((MainActivity) mMainContext).initFragment();
            return false;
        }
    }

    /**
     * Shares only the first checked item, through Utils.sendFiles, once a local copy exists.
     * Action mode ends after the share starts.
     */
    public void shareMethod() {
        ArrayList<FileItem> items = mStoageAdapter.getCheckList();

        if( items != null && items.size() > 0)
        {
            // Runs at once when the save folder already holds the copy, or after the download
            // completes. In both cases the item's path is set to the copy first.
            Runnable share = () -> {
                // subList(0, 1) keeps only the first item, copied into a new list for
                // Utils.sendFiles.
                Utils.sendFiles(mMainContext, new ArrayList<>(items.subList(0, 1)));
                finishActionMode();
            };
            if(!checkFile(items.get(0), share))
                downloadfile(mTeam.getId(), items.get(0), share);
        }
        else
        {
            Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the first checked item is opened with another app, as a phone file is. It is downloaded
     * first when no local copy exists.
     */
    public void anotherAppMethod() {
        ArrayList<FileItem> items = mStoageAdapter.getCheckList();

        if( items != null && items.size() > 0)
        {
            Runnable open = () -> {
                Utils.openFile(mMainContext, new File(items.get(0).getPath()));
                finishActionMode();
            };
            if(!checkFile(items.get(0), open))
                downloadfile(mTeam.getId(), items.get(0), open);
        }
        else
        {
            Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts the checked items into the secret folder by copy or by move, once each has a local
     * copy. Action mode ends at the end of every call that does not return early, even while the
     * dialog is still open, so the dialog works on the items captured in items.
     */
    public void secretMethod() {
        mStoageAdapter.getCheckCount();
        final ArrayList<FileItem> items = mStoageAdapter.getCheckList();

        if(items != null && items.size() > 0) {
            // A missing copy is fetched, and the method runs again when it arrives, so each pass
            // fetches at most one copy. The early return skips finishActionMode, so the checks
            // remain for the next pass.
            if(!copiesReady(items, this::secretMethod))
                return;
            mDialog = new Dialog(mMainContext, R.style.Theme_TransparentBackground);
            LayoutInflater inflater = LayoutInflater.from(mMainContext);
            final View dialogV = inflater.inflate(R.layout.dialog_secret_copy_move, null, false);

            TextView title = (TextView) dialogV.findViewById(R.id.title);
            title.setText(getResources().getString(R.string.left_menu_secretfolder));

            final CheckBox secret_copy = (CheckBox) dialogV.findViewById(R.id.secret_copy);
            final CheckBox secret_move = (CheckBox) dialogV.findViewById(R.id.secret_move);

            // The two boxes work as a pair: checking one disables it, enables the other and
            // unchecks it. Copy starts disabled.
            secret_copy.setEnabled(false);

            secret_copy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        secret_copy.setEnabled(false);
                        secret_move.setEnabled(true);
                        secret_move.setChecked(false);
                    }
                }
            });

            secret_move.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        secret_copy.setEnabled(true);
                        secret_move.setEnabled(false);
                        secret_copy.setChecked(false);
                    }
                }
            });

            TextView cancel = (TextView) dialogV.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDialog != null)
                        mDialog.dismiss();
                }});

            TextView ok = (TextView) dialogV.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for(FileItem item : items) {

                        File file = new File(item.getPath());
                        System.currentTimeMillis();

                        // Move calls the three-argument moveToSecretDirectory, and copy passes
                        // false as a fourth argument. The target name is a dot followed by the
                        // file name as returned by Utils.stripFilenameExtension.
                        if(secret_move.isChecked())
                        {
                            Utils.moveToSecretDirectory(file, "." + Utils.stripFilenameExtension(file.getName()), mMainContext);
                        }
                        else
                        {
                            Utils.moveToSecretDirectory(file, "." + Utils.stripFilenameExtension(file.getName()), mMainContext, false);
                        }
                    }

                    Toast.makeText(mMainContext, getResources().getString(R.string.secretfolder_move_to_secretfolder), Toast.LENGTH_SHORT).show();

                    // Reloads the listing. listRefresh also dismisses mDialog.
                    listRefresh();

                    if (mDialog != null)
                        mDialog.dismiss();
                }});

            mDialog.setContentView(dialogV);
            mDialog.show();
        }
        else
        {
            Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
        }

        finishActionMode();
    }

    /**
     * Hides or unhides the checked items on the phone by renaming them with or without a leading
     * dot. If every name starts with a dot, all are unhidden. Otherwise each name without a dot
     * gains one, and names that already have one are left as they are.
     */
    public void hideMethod() {
        int fileCount = mStoageAdapter.getCheckCount();
        ArrayList<FileItem> items = mStoageAdapter.getCheckList();

        if(items != null && items.size() > 0) {

            // Stays true only when every checked name starts with a dot. One plain name, such as
            // ".a" together with "b", switches the whole call to hiding.
            boolean isHidden = true;

            for (FileItem item : items) {
                if (!item.getName().startsWith(".")) {
                    isHidden = false;
                    break;
                }
            }

            for (FileItem item : items) {
                if (isHidden) {
                    File file = new File(item.getPath());
                    File parent = file.getParentFile();

                    // replaceFirst takes a regex, so "." removes the first character. Here that
                    // character is the dot, because every name passed the startsWith check.
                    // Example: ".notes.txt" becomes "notes.txt".
                    file.renameTo(new File(parent, item.getName().replaceFirst(".", "")));

                    item.setPath(parent.getPath() + File.separator + item.getName().replaceFirst(".", ""));
                    item.setName(item.getName().replaceFirst(".", ""));
                }
                else {
                    if (!item.getName().startsWith(".")) {
                        File file = new File(item.getPath());
                        File parent = file.getParentFile();

                        file.renameTo(new File(parent, "." + item.getName()));

                        // The item's path and name change in place, so the adapter shows the new
                        // name without a reload. Example: "a.jpg" becomes ".a.jpg" in the same
                        // parent folder.
                        item.setPath(parent.getPath() + File.separator + "." + item.getName());
                        item.setName("." + item.getName());
                    }
                }
            }

            // The count is the number of checked items, including names that were already in the
            // requested state.
            if (isHidden)
                Toast.makeText(mMainContext, fileCount + getResources().getString(R.string.snackbar_file_unhide), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(mMainContext, fileCount + getResources().getString(R.string.snackbar_file_hide), Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
        }

        finishActionMode();
    }

    /**
     * Copies (flag false) or moves (flag true) the checked items to a folder the user picks in
     * FolderSelectTotalDialog, which may belong to another team. The ids are joined with commas
     * and the leading comma is removed, so ids 7 and 9 become "7,9".
     */
    public void copyMethod(boolean flag) {
        getActivity().findViewById(R.id.myCoordinatorLayout);

        int fileCount = mStoageAdapter.getCheckCount();

        if(fileCount > 0) {
            ArrayList<FileItem> items = mStoageAdapter.getCheckList();

            String tempId = "";
            boolean isdefault = false;

            for(FileItem item : items) {
                // One item of object type "D" is enough to set isdefault, which the dialog
                // receives along with !flag.
                if(item.getSObjectType() != null && item.getSObjectType().equals("D"))
                    isdefault = true;
                tempId += "," + item.getId();
            }

            // The dialog reads these static fields, and both callbacks clear SELECT_TEAM again.
            FolderSelectTotalDialog.ORI_FILE_TYPE = 1;
            FolderSelectTotalDialog.SELECT_TEAM = mTeam;

            final String object_id = tempId.replaceFirst(",", "");
            // The items go onto ClipBoard as a cut-move or cut-copy before the dialog opens.
            if(flag) ClipBoard.cutMove(items); else ClipBoard.cutCopy(items);

            new FolderSelectTotalDialog(getActivity(),R.style.Theme_TransparentBackground, getActivity(), !flag, isdefault, new AlertCallback() {
                @Override
                public void ok(Object teamItem, Object result) {
                    String folder_id = (String)result;
                    TeamItem item = (TeamItem)teamItem;

                    // The chosen team decides between the same-team request and the cross-team
                    // request.
                    if(flag)
                    {
                        if(item.getId().equals(mTeam.getId())) //같은팀
                            moveStorage(object_id, folder_id);
                        else //다른팀
                            moveOtherStorage(object_id, item.getId(), folder_id);
                    }
                    else
                    {
                        if(item.getId().equals(mTeam.getId())) //같은팀
                            copyStorage(object_id, folder_id);
                        else //다른팀
                            copyOtherStorage(object_id, item.getId(), folder_id);
                    }

                    FolderSelectTotalDialog.SELECT_TEAM = null;
                }

                @Override
                public void cancle(Object o) {
                    FolderSelectTotalDialog.SELECT_TEAM = null;

                    // o is the phone folder FileDownLoadService moves the files to.
                    if(o != null && flag)
                    {
                        // Removed from the adapter before finishActionMode, which clears the
                        // checks.
                        for(FileItem fileItem : items)
                            mStoageAdapter.removeFileItem(fileItem);

                        finishActionMode();
                    }
                }
            }).show();

        }
        else
        {
            Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server to copy the comma-joined ids in objectId into targetObjectId within the same
     * team, with a progress overlay. On success action mode ends and upDateList reloads any
     * stacked listing for the target folder, so the copies show up when the user goes back to it.
     * On failure the server's message is shown.
     */
    public void copyStorage(String objectId, String targetObjectId) {
        try {
            ((MainActivity)mMainContext).showProgress();

            // The flatMap to Observable.just passes each result through unchanged, and observeOn
            // makes the subscriber run on the main thread.
            JMF_network.copyTeamFile(mTeam.getId(), objectId, targetObjectId)
                    .flatMap(result -> Observable.just(result))
                    .doOnError( erroResult -> {
                        ((MainActivity)mMainContext).dismissProgress();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                                ((MainActivity)mMainContext).dismissProgress();

                                // result.first is the success flag. result.second is cast to
                                // JsonObject on success and to String on failure.
                                if((Boolean) result.first)
                                {
                                    Log.i("JMF copyTeamFile", "=>=>" + ((JsonObject) result.second).toString());

                                    Toast.makeText(mMainContext, mMainContext.getString(R.string.copysuccsess) , Toast.LENGTH_SHORT).show();

                                    finishActionMode();

                                    // Stacked listings for the target folder are refreshed without
                                    // being shown.
                                    for(StorageListItem list : listStack)
                                    {
                                        if(list.getCurrentItem().getObjectId().equals(targetObjectId))
                                            upDateList(targetObjectId);
                                    }

                                }
                                else
                                {
                                    // If the failure value cannot be cast to String, the generic
                                    // copy-failed text is shown instead.
                                    try {
                                        String strError = ((String) result.second).toString();
                                        Toast.makeText(mMainContext, strError, Toast.LENGTH_SHORT).show();
                                    }
                                    catch (Exception e)
                                    {
                                        Toast.makeText(mMainContext, mMainContext.getString(R.string.copyfail), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            },
                            erroResult -> {
                                ((MainActivity)mMainContext).dismissProgress();
                                erroResult.printStackTrace();
                            });
        }
        catch (Exception e) {
            ((MainActivity)mMainContext).dismissProgress();
            // An exception while building the request closes the progress overlay and shows a
            // generic toast.
            e.printStackTrace();
            Toast.makeText(mMainContext, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as copyStorage, but with the move request. On success the checked items are also
     * removed from the adapter.
     */
    public void moveStorage(String objectId, String targetObjectId) {
        try {
            ((MainActivity)mMainContext).showProgress();

            JMF_network.moveTeamFile(mTeam.getId(), objectId, targetObjectId)
                    .flatMap(result -> Observable.just(result))
                    .doOnError( erroResult -> {
                        ((MainActivity)mMainContext).dismissProgress();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                                ((MainActivity)mMainContext).dismissProgress();

                                if((Boolean) result.first)
                                {
                                    Log.i("JMF moveTeamFile", "=>=>" + ((JsonObject) result.second).toString());

                                    // Removal happens before finishActionMode, because that call
                                    // clears the check list read here.
                                    for(FileItem fileItem : mStoageAdapter.getCheckList())
                                        mStoageAdapter.removeFileItem(fileItem);

                                    finishActionMode();

                                    Toast.makeText(mMainContext, mMainContext.getString(R.string.movesuccsess) , Toast.LENGTH_SHORT).show();

                                    for(StorageListItem list : listStack)
                                    {
                                        if(list.getCurrentItem().getObjectId().equals(targetObjectId))
                                            upDateList(targetObjectId);
                                    }

                                }
                                else
                                {
                                    try {
                                        String strError = ((String) result.second).toString();
                                        Toast.makeText(mMainContext, strError, Toast.LENGTH_SHORT).show();
                                    }
                                    catch (Exception e)
                                    {
                                        Toast.makeText(mMainContext, mMainContext.getString(R.string.movefail), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            },
                            erroResult -> {
                                ((MainActivity)mMainContext).dismissProgress();
                                erroResult.printStackTrace();
                            });
        }
        catch (Exception e) {
            ((MainActivity)mMainContext).dismissProgress();
            e.printStackTrace();
            Toast.makeText(mMainContext, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cross-team copy from the current team to targetTeamId. The reply is handled as in
     * copyStorage.
     */
    public void copyOtherStorage(String objectId, String targetTeamId, String targetObjectId) {
        try {
            ((MainActivity)mMainContext).showProgress();

            JMF_network.copyOtherTeamFile(mTeam.getId(), objectId, targetTeamId, targetObjectId)
                    .flatMap(result -> Observable.just(result))
                    .doOnError( erroResult -> {
                        ((MainActivity)mMainContext).dismissProgress();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                                ((MainActivity)mMainContext).dismissProgress();

                                if((Boolean) result.first)
                                {
                                    Log.i("JMF copyTeamFile", "=>=>" + ((JsonObject) result.second).toString());

                                    Toast.makeText(mMainContext, mMainContext.getString(R.string.copysuccsess) , Toast.LENGTH_SHORT).show();

                                    finishActionMode();

                                    for(StorageListItem list : listStack)
                                    {
                                        if(list.getCurrentItem().getObjectId().equals(targetObjectId))
                                            upDateList(targetObjectId);
                                    }

                                }
                                else
                                {
                                    try {
                                        String strError = ((String) result.second).toString();
                                        Toast.makeText(mMainContext, strError, Toast.LENGTH_SHORT).show();
                                    }
                                    catch (Exception e)
                                    {
                                        Toast.makeText(mMainContext, mMainContext.getString(R.string.copyfail), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            },
                            erroResult -> {
                                ((MainActivity)mMainContext).dismissProgress();
                                erroResult.printStackTrace();
                            });
        }
        catch (Exception e) {
            ((MainActivity)mMainContext).dismissProgress();
            e.printStackTrace();
            Toast.makeText(mMainContext, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cross-team move from the current team to targetTeamId. The reply is handled as in
     * moveStorage.
     */
    public void moveOtherStorage(String objectId, String targetTeamId, String targetObjectId) {
        try {
            ((MainActivity)mMainContext).showProgress();

            JMF_network.moveOtherTeamFile(mTeam.getId(), objectId, targetTeamId, targetObjectId)
                    .flatMap(result -> Observable.just(result))
                    .doOnError( erroResult -> {
                        ((MainActivity)mMainContext).dismissProgress();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                                ((MainActivity)mMainContext).dismissProgress();

                                if((Boolean) result.first)
                                {
                                    Log.i("JMF moveTeamFile", "=>=>" + ((JsonObject) result.second).toString());

                                    for(FileItem fileItem : mStoageAdapter.getCheckList())
                                        mStoageAdapter.removeFileItem(fileItem);

                                    finishActionMode();

                                    Toast.makeText(mMainContext, mMainContext.getString(R.string.movesuccsess) , Toast.LENGTH_SHORT).show();

                                    for(StorageListItem list : listStack)
                                    {
                                        if(list.getCurrentItem().getObjectId().equals(targetObjectId))
                                            upDateList(targetObjectId);
                                    }

                                }
                                else
                                {
                                    try {
                                        String strError = ((String) result.second).toString();
                                        Toast.makeText(mMainContext, strError, Toast.LENGTH_SHORT).show();
                                    }
                                    catch (Exception e)
                                    {
                                        Toast.makeText(mMainContext, mMainContext.getString(R.string.movefail), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            },
                            erroResult -> {
                                ((MainActivity)mMainContext).dismissProgress();
                                erroResult.printStackTrace();
                            });
        }
        catch (Exception e) {
            ((MainActivity)mMainContext).dismissProgress();
            e.printStackTrace();
            Toast.makeText(mMainContext, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Marks or unmarks the checked items as favourites in MainActivity.mMds, keyed by phone path,
     * so each item first needs a local copy. If all are already favourites, all are removed;
     * otherwise only the non-favourites are added.
     */
    public void favoriteMethod() {
        getActivity().findViewById(R.id.myCoordinatorLayout);
        int fileCount = mStoageAdapter.getCheckCount();
        ArrayList<FileItem> items = mStoageAdapter.getCheckList();

        if(items != null && items.size() > 0) {

            // Same continuation rule as in secretMethod: a missing copy is fetched and the method
            // runs again.
            if(!copiesReady(items, this::favoriteMethod))
                return;
            mStoageAdapter.refresh(new ArrayList<FileItem>());

            boolean isFavorite = true;

            for (FileItem item : items) {
                if (!item.getFavorite()) {
                    isFavorite = false;
                    break;
                }
            }

            for (FileItem item : items) {
                if (isFavorite) {
                    // The favourite row is looked up by path to get the id that deleteTag needs.
                    MainActivity.mMds.deleteTag(MainActivity.mMds.checkFavoriteFile(item.getPath()).getId());
                    item.setFavorite(false);
                }
                else if (!item.getFavorite()) {
                    MainActivity.mMds.insertFavoriteItem(item.getPath());
                    item.setFavorite(true);
                }
            }

            // The count is the number of checked items, including ones whose state did not change.
            if (isFavorite)
                Toast.makeText(mMainContext, fileCount + getResources().getString(R.string.snackbar_file_unfavorite), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(mMainContext, fileCount + getResources().getString(R.string.snackbar_file_favorite), Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
        }

        mStoageAdapter.notifyDataSetChanged();
        finishActionMode();
    }

    /**
     * Deletion always goes through a confirmation dialog that shows the count.
     */
    public void deleteMethod() {
        int fileCount = mStoageAdapter.getCheckCount();

        if(fileCount > 0) {
            dialogDeleteFile(fileCount);
        }
        else
        {
            Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the first checked item is renamed, through dialogRename.
     */
    public void renameMethod() {

        if(mStoageAdapter.getCheckCount() > 0) {
            dialogRename();
        }
        else
        {
            Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Tapping the active sort flips its direction, and tapping another sort switches type and
     * keeps the direction. The listing is then cleared and fetched again, because the server sorts
     * the rows by the key getStorageList sends.
     */
    public void sortDate() {
         if(MyFileSettings.getSortType() == 3)
             MyFileSettings.setSortReverse(!MyFileSettings.getSortReverse());
        else
             MyFileSettings.setSortType(3);

        // With the list cleared, the append path fills it from the start, and the empty offset
        // scrolls both views to the top.
        mCurrentArray.setList(new ArrayList<FileItem>());
        getStorageList(true, mTeam.getId(), mCurrentArray.getCurrentItem().getObjectId(), "");
    }

    /**
     * Name sort is type 0, sent as "-name", or as "+name" when reversed.
     */
    public void sortName() {
         if(MyFileSettings.getSortType() == 0)
             MyFileSettings.setSortReverse(!MyFileSettings.getSortReverse());
        else
             MyFileSettings.setSortType(0);

        mCurrentArray.setList(new ArrayList<FileItem>());
        getStorageList(true, mTeam.getId(), mCurrentArray.getCurrentItem().getObjectId(), "");
    }

    /**
     * Type 1, sent as an extension sort key.
     */
    public void sortType() {
         if(MyFileSettings.getSortType() == 1)
             MyFileSettings.setSortReverse(!MyFileSettings.getSortReverse());
        else
             MyFileSettings.setSortType(1);

        mCurrentArray.setList(new ArrayList<FileItem>());
        getStorageList(true, mTeam.getId(), mCurrentArray.getCurrentItem().getObjectId(), "");
    }

    /**
     * Type 2, sent as a size sort key. The sort dialog offers no size option, so this method is
     * the only one here that selects it.
     */
    public void sortSize() {
         if(MyFileSettings.getSortType() == 2)
             MyFileSettings.setSortReverse(!MyFileSettings.getSortReverse());
        else
             MyFileSettings.setSortType(2);

        mCurrentArray.setList(new ArrayList<FileItem>());
        getStorageList(true, mTeam.getId(), mCurrentArray.getCurrentItem().getObjectId(), "");
    }

    /**
     * Offers sorting by name, extension and date. The active choice keeps its color and gets an up
     * arrow, or a down arrow when reversed, and the others are greyed. A choice re-sorts the
     * adapter's rows with reSort instead of fetching them again.
     */
    public void dialogSetSort() {
        mDialog = new Dialog(mMainContext, R.style.Theme_TransparentBackground);
        LayoutInflater inflater = LayoutInflater.from(mMainContext);
        final View dialogV= inflater.inflate(R.layout.dialog_select_sort, null, false);

        LinearLayout by_name = (LinearLayout)dialogV.findViewById(R.id.sort_by_name);
        TextView by_name_txt = (TextView)dialogV.findViewById(R.id.sort_by_name_txt);

        // Colors and arrows reflect the settings at the moment the dialog opens.
        if(MyFileSettings.getSortType() != 0)
            by_name_txt.setTextColor(getResources().getColorStateList(R.color.gray3));
        else
        {
            if(!MyFileSettings.getSortReverse())
                by_name_txt.setText(by_name_txt.getText().toString() + " \u2191");
            else
                by_name_txt.setText(by_name_txt.getText().toString() + " \u2193");

        }
        by_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mDialog != null)
                    mDialog.dismiss();

                // Same toggle rule as the sort methods: the active type flips direction, and any
                // other type is selected.
                if(MyFileSettings.getSortType() == 0)
                    MyFileSettings.setSortReverse(!MyFileSettings.getSortReverse());
                else
                    MyFileSettings.setSortType(0);

                mStoageAdapter.reSort();
            }
        });

        LinearLayout by_extension = (LinearLayout)dialogV.findViewById(R.id.sort_by_extension);
        TextView by_extension_txt = (TextView)dialogV.findViewById(R.id.sort_by_extension_txt);
        if(MyFileSettings.getSortType() != 1)
            by_extension_txt.setTextColor(getResources().getColorStateList(R.color.gray3));
        else
        {
            if(!MyFileSettings.getSortReverse())
                by_extension_txt.setText(by_extension_txt.getText().toString() + " \u2191");
            else
                by_extension_txt.setText(by_extension_txt.getText().toString() + " \u2193");

        }
        by_extension.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mDialog != null)
                    mDialog.dismiss();

                if(MyFileSettings.getSortType() == 1)
                    MyFileSettings.setSortReverse(!MyFileSettings.getSortReverse());
                else
                    MyFileSettings.setSortType(1);

                mStoageAdapter.reSort();
            }
        });

        LinearLayout by_date = (LinearLayout)dialogV.findViewById(R.id.sort_by_date);
        TextView by_date_txt = (TextView)dialogV.findViewById(R.id.sort_by_date_txt);
        if(MyFileSettings.getSortType() != 3)
            by_date_txt.setTextColor(getResources().getColorStateList(R.color.gray3));
        else
        {
            if(!MyFileSettings.getSortReverse())
                by_date_txt.setText(by_date_txt.getText().toString() + " \u2191");
            else
                by_date_txt.setText(by_date_txt.getText().toString() + " \u2193");

        }
        by_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null)
                    mDialog.dismiss();

                if(MyFileSettings.getSortType() == 3)
                    MyFileSettings.setSortReverse(!MyFileSettings.getSortReverse());
                else
                    MyFileSettings.setSortType(3);

                mStoageAdapter.reSort();
            }
        });

        mDialog.setContentView(dialogV);
        mDialog.show();
    }

    /**
     * Confirms deletion. The dialog is held in a local variable, not mDialog, so the listRefresh
     * after the delete does not dismiss it; the OK handler dismisses it itself.
     */
    public void dialogDeleteFile(int fileCount) {
        Dialog dialog = new Dialog(mMainContext, R.style.Theme_TransparentBackground);
        LayoutInflater inflater = LayoutInflater.from(mMainContext);
        final View dialogV = inflater.inflate(R.layout.dialog_base, null, false);

        TextView title = (TextView) dialogV.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.dialog_delete_file));
        TextView content = (TextView) dialogV.findViewById(R.id.content);
        content.setText(getResources().getString(R.string.dialog_delete_file_info1) + fileCount + getResources().getString(R.string.dialog_delete_file_info2));
        TextView cancel = (TextView) dialogV.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }});

        TextView ok = (TextView) dialogV.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().findViewById(R.id.myCoordinatorLayout);

                // The checked list is read when OK is tapped.
                ArrayList<FileItem> items = mStoageAdapter.getCheckList();
                deleteStorageFile(items);

                if(dialog != null)
                    dialog.dismiss();
            }});

        dialog.setContentView(dialogV);
        dialog.show();
    }

    /**
     * Deletes the items on the server with one request that lists their comma-joined ids. On
     * success the listing is reloaded, the items are removed from the adapter, and the toast
     * reports how many were deleted.
     */
    public void deleteStorageFile(final ArrayList<FileItem> items) {
        try {
            String tempId = "";
            for(FileItem item : items)
                tempId += "," + item.getId();

            // Example: ids 3, 5 and 8 give ",3,5,8" in the loop and "3,5,8" after the first comma
            // is removed.
            String object_id = tempId.replaceFirst(",", "");
            Log.i("JMF delete", "id =>=> " + object_id);

            JMF_network.deleteFile(mTeam.getId(), object_id)
                    .flatMap(result -> Observable.just(result))
                    .doOnError( erroResult -> {
                        ((MainActivity)mMainContext).dismissProgress();
                        isConnecting = false;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                                isConnecting = false;

                                if((Boolean) result.first)
                                {
                                    Log.i("JMF deleteFolder", "=>=>" + ((JsonObject) result.second).toString());

                                    ((JsonObject) result.second).getAsJsonObject("result");

                                    // listRefresh clears the stored rows and requests the first
                                    // page again. The removals below act on the adapter until that
                                    // reply arrives.
                                    listRefresh();

                                    for(FileItem fileItem : items)
                                        mStoageAdapter.removeFileItem(fileItem);

                                    Toast.makeText(mMainContext, items.size() + mMainContext.getString(R.string.snackbar_file_delete) , Toast.LENGTH_SHORT).show();

                                    finishActionMode();

                                }
                                else
                                {
                                    try {
                                        String strError = ((String) result.second).toString();
                                        Toast.makeText(mMainContext, strError, Toast.LENGTH_SHORT).show();
                                    }
                                    catch (Exception e)
                                    {
                                        Toast.makeText(mMainContext, mMainContext.getString(R.string.snackbar_delete_error), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            },
                            erroResult -> {
                                ((MainActivity)mMainContext).dismissProgress();
                                isConnecting = false;
                                erroResult.printStackTrace();
                            });
        }
        catch (Exception e) {
            ((MainActivity)mMainContext).dismissProgress();
            isConnecting = false;
            e.printStackTrace();
            Toast.makeText(mMainContext, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Edits the first checked item's name without its extension. On OK the extension is added back
     * unless the item has object type "D" or had no extension. Example: "report.pdf" shows as
     * "report", and typing "final" sends "final.pdf".
     */
    public void dialogRename() {
        ArrayList<FileItem> arrayfolder = mStoageAdapter.getCheckList();
        final FileItem item = arrayfolder.get(0);

        mDialog = new Dialog(mMainContext, R.style.Theme_TransparentBackground);
        LayoutInflater inflater = LayoutInflater.from(mMainContext);
        final View dialogV = inflater.inflate(R.layout.dialog_new_folder, null, false);

        TextView title = (TextView) dialogV.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.dialog_rename_file));

        final EditText edt = (EditText) dialogV.findViewById(R.id.edt);
        final String extension = Utils.getFilenameExtension(item.getName());
        edt.setText(Utils.stripFilenameExtension(item.getName()));

        edt.requestFocus();
        InputMethodManager imm = (InputMethodManager)mMainContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open. Both the cancel and the successful OK path hide it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        TextView cancel = (TextView) dialogV.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)mMainContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);

                if (mDialog != null)
                    mDialog.dismiss();
            }});

        TextView ok = (TextView) dialogV.findViewById(R.id.create);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String folderName = edt.getText().toString();

                if(folderName != null && folderName.length() > 0)
                {
                    // Folders keep the typed name; files get their extension back
                    String newName = null;
                    if(item.getSObjectType().equals("D") || extension == null || extension.length() == 0)
                        newName = folderName;
                    else
                        newName = folderName + "." + extension;

                    renameStorageFile(item, newName);

                    InputMethodManager imm = (InputMethodManager)mMainContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);

                    if (mDialog != null)
                        mDialog.dismiss();
                }
                else
                {
                    Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_input_foldername), Toast.LENGTH_SHORT).show();
                }

            }});

        mDialog.setContentView(dialogV);
        mDialog.show();
    }

    /**
     * Sends the rename to the server. On success only the local item's name changes, and
     * finishActionMode redraws the list; the listing is not fetched again.
     */
    public void renameStorageFile(final FileItem item, final String newName) {
        try {
            ((MainActivity)mMainContext).showProgress();

            JMF_network.modifyFileName(mTeam.getId(), item.getId(), newName)
                    .flatMap(result -> Observable.just(result))
                    .doOnError( erroResult -> {
                        ((MainActivity)mMainContext).dismissProgress();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                                ((MainActivity)mMainContext).dismissProgress();

                                if((Boolean) result.first)
                                {
                                    Log.i("JMF modifyFileName", "=>=>" + ((JsonObject) result.second).toString());

                                    ((JsonObject) result.second).getAsJsonObject("result");

                                    Toast.makeText(mMainContext, mMainContext.getString(R.string.snackbar_file_rename) , Toast.LENGTH_SHORT).show();

                                    // The new name is set on the item only after the server
                                    // accepts it.
                                    item.setName(newName);

                                    finishActionMode();

                                }
                                else
                                {
                                    try {
                                        String strError = ((String) result.second).toString();
                                        Toast.makeText(mMainContext, strError, Toast.LENGTH_SHORT).show();
                                    }
                                    catch (Exception e)
                                    {
                                        Toast.makeText(mMainContext, mMainContext.getString(R.string.snackbar_rename_error), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            },
                            erroResult -> {
                                ((MainActivity)mMainContext).dismissProgress();
                                erroResult.printStackTrace();
                            });
        }
        catch (Exception e) {
            ((MainActivity)mMainContext).dismissProgress();
            e.printStackTrace();
            Toast.makeText(mMainContext, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the current listing from its first page: the rows are cleared, and getStorageList
     * appends into the empty list. Any open mDialog is dismissed and action mode ends.
     */
    public void listRefresh() {

        if(mDialog != null)
            mDialog.dismiss();

        mCurrentArray.setList(new ArrayList<FileItem>());
        getStorageList(true, mTeam.getId(), mCurrentArray.getCurrentItem().getObjectId(), "");

        finishActionMode();
    }

    /**
     * Applies what a viewer screen reports back. With moveItem the checked items leave the
     * adapter, and a non-empty upDateObject reloads that folder's listing if it is on the stack.
     */
    public void returnViewerlistRefresh(boolean moveItem, String upDateObject) {

        // Removal comes before finishActionMode, which clears the check list.
        if(moveItem) {
            for (FileItem fileItem : mStoageAdapter.getCheckList())
                mStoageAdapter.removeFileItem(fileItem);
        }

        finishActionMode();

        if(upDateObject != null && upDateObject.length() > 0) {
            for (StorageListItem list : listStack) {
                if (list.getCurrentItem().getObjectId().equals(upDateObject))
                    upDateList(upDateObject);
            }
        }
    }

    public ArrayList<FileItem> getCheckList() {
        return mStoageAdapter.getCheckList();
    }

    /**
     * Opens the tag editor, filled with the first checked item's tags, once every checked item has
     * a local copy. The editor then writes its tags to all checked items.
     */
    public void dialogSelectTag() {

        ArrayList<FileItem> items = mStoageAdapter.getCheckList();

        if(items != null && items.size() != 0) {
            if(copiesReady(items, this::dialogSelectTag))
                dialogNewTag(((FileItem)items.get(0)).getPath());
        }
        else
        {
            Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Tags and favourites are kept by phone path, which a team row has once its copy is saved.
     * True when every item has one; otherwise the first without is fetched the way Share and Open
     * do, then runs, and false is returned.
     */
    boolean copiesReady(ArrayList<FileItem> items, Runnable then) {
        for(FileItem item : items)
        {
            // A null path means no local copy has been recorded for the item yet. Items that have
            // a path are not checked against the save folder.
            if(item.getPath() == null)
            {
                if(!checkFile(item, then))
                    downloadfile(mTeam.getId(), item, then);
                return false;
            }
        }
        return true;
    }

    /**
     * Edits a set of tag chips in a FlowLayout, starting from the tags stored for path. Tapping a
     * chip removes it, Add appends a new chip, and OK replaces the tags of every checked item with
     * the chips shown.
     */
    public void dialogNewTag(final String path) {
        mDialog = new Dialog(mMainContext, R.style.Theme_TransparentBackground);
        final LayoutInflater inflater = LayoutInflater.from(mMainContext);
        View dialogV = inflater.inflate(R.layout.dialog_new_tag, null, false);
        final FlowLayout dialog_tag_content_layout = (FlowLayout) dialogV.findViewById(R.id.dialog_tag_content_layout);

        // Only the first checked item's stored tags fill the editor, even when several items are
        // checked.
        final ArrayList<FileItem> tagList = MainActivity.mMds.selectTagFiles(path);

        for(FileItem item : tagList)
        {
            View view = inflater.inflate(R.layout.dialog_tag_list_item, null, false);

            TextView tag_name = (TextView)view.findViewById(R.id.tag_name);
            tag_name.setText(item.getTagName());

            // Each chip's view tag holds its name, and the duplicate check and the OK handler read
            // names from there.
            view.setTag(item.getTagName());

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog_tag_content_layout.removeView(v);
                }
            });

            dialog_tag_content_layout.addView(view);
        }

        final EditText edt = (EditText) dialogV.findViewById(R.id.edt);

        edt.requestFocus();
        InputMethodManager imm = (InputMethodManager)mMainContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        TextView add = (TextView) dialogV.findViewById(R.id.tag_add_bt);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().findViewById(R.id.myCoordinatorLayout);
                // Trimmed first, so input of only spaces counts as empty.
                String tagName = edt.getText().toString().trim();
                if(tagName != null && tagName.length() > 0)
                {
                    int length = dialog_tag_content_layout.getChildCount();

                    // At most 10 chips. With 10 present Add is refused, and tapping a chip away
                    // frees a slot.
                    if(length >= 10)
                    {
                        Toast.makeText(mMainContext, "Max Count is 10...", Toast.LENGTH_SHORT).show();

                        return;
                    }

                    for(int i=0; i<length; i++)
                    {
                        View view2 = dialog_tag_content_layout.getChildAt(i);
                        // Duplicates are found by exact, case-sensitive comparison, so "Work" and
                        // "work" can both be added.
                        if(((String)view2.getTag()).equals(tagName))
                        {
                            Toast.makeText(mMainContext, "Duplicate Tag...", Toast.LENGTH_SHORT).show();

                            return;
                        }
                    }

                    View view = inflater.inflate(R.layout.dialog_tag_list_item, null, false);

                    TextView tag_name = (TextView)view.findViewById(R.id.tag_name);
                    view.setTag(tagName);
                    tag_name.setText(tagName);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog_tag_content_layout.removeView(v);
                        }
                    });

                    dialog_tag_content_layout.addView(view);

                    // The field is cleared so the next tag can be typed at once.
                    edt.setText("");
                }
                else
                {
                    Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_input_tagname), Toast.LENGTH_SHORT).show();
                }

            }});


        TextView cancel = (TextView) dialogV.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null)
                    mDialog.dismiss();

                InputMethodManager imm = (InputMethodManager)mMainContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
            }});

        TextView ok = (TextView) dialogV.findViewById(R.id.create);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int length = dialog_tag_content_layout.getChildCount();

                // OK needs at least one chip. With none it only shows the prompt, so this dialog
                // cannot remove every tag from an item.
                if(length > 0) {
                    ArrayList<FileItem> items = mStoageAdapter.getCheckList();

                    if(items != null && items.size() > 0) {

                        // For each checked item, that item's existing tags are deleted and every
                        // tag in the layout is inserted for that item's path.
                        for(FileItem item : items)
                        {
                            for(FileItem fileItem : MainActivity.mMds.selectTagFiles(item.getPath()))
                                MainActivity.mMds.deleteTag(fileItem.getId());

                            for(int i=0; i<length; i++)
                            {
                                View view = dialog_tag_content_layout.getChildAt(i);
                                MainActivity.mMds.insertTagItem((String)view.getTag(), item.getPath());
                            }
                        }
                        // Each checked item has now had its old tags deleted and every chip
                        // inserted under its path.
                        mStoageAdapter.refresh(new ArrayList<FileItem>());
                        Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_add_tag), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
                    }

                    finishActionMode();

                    if (mDialog != null)
                        mDialog.dismiss();
                }
                else
                {
                    Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_input_tagname), Toast.LENGTH_SHORT).show();
                }
                // The keyboard is hidden in both outcomes, even when the dialog stays open.
                InputMethodManager imm = (InputMethodManager)mMainContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
            }
        });

        mDialog.setContentView(dialogV);
        mDialog.show();
    }

    /**
     * Asks for a folder name and creates the folder inside the listing on screen. The name is sent
     * exactly as typed, without trimming.
     */
    public void dialogNewFolder() {

        mDialog = new Dialog(mMainContext, R.style.Theme_TransparentBackground);
        LayoutInflater inflater = LayoutInflater.from(mMainContext);
        View dialogV = inflater.inflate(R.layout.dialog_new_folder, null, false);

        final EditText edt = (EditText) dialogV.findViewById(R.id.edt);

        edt.requestFocus();
        InputMethodManager imm = (InputMethodManager)mMainContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        TextView cancel = (TextView) dialogV.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)mMainContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);

                if (mDialog != null)
                    mDialog.dismiss();
            }});

        TextView ok = (TextView) dialogV.findViewById(R.id.create);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String folderName = edt.getText().toString();

                if(folderName != null && folderName.length() > 0)
                {
                    // The parent is the object id of the current listing, and addFolder reloads
                    // the listing on success.
                    addFolder(mTeam.getId(), mCurrentArray.getCurrentItem().getObjectId(), folderName);

                    InputMethodManager imm = (InputMethodManager)mMainContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);

                    if (mDialog != null)
                        mDialog.dismiss();
                }
                else
                {
                    Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_input_foldername), Toast.LENGTH_SHORT).show();
                }
            }});

        mDialog.setContentView(dialogV);
        mDialog.show();
    }

    /**
     * Lets the user pick a phone source to upload from: internal storage, the SD card when one is
     * present, the album, or a category such as recent files, images, video, music, documents or
     * archives. Each choice opens FileSelectActivity.
     */
    public void dialogUpload() {

        mDialog = new Dialog(mMainContext, R.style.Theme_TransparentBackground);

        LayoutInflater inflater= LayoutInflater.from(mMainContext);
        View view = inflater.inflate(R.layout.dialog_file_select, null , false);

        RelativeLayout select_internaldirectory = (RelativeLayout)view.findViewById(R.id.select_internaldirectory);
        select_internaldirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToFileSelectActivity(Utils.getInternalDirectoryPath());
            }
        });

        RelativeLayout select_sdcard = (RelativeLayout)view.findViewById(R.id.select_sdcard);
        // The SD card row is shown and given a handler only when Utils.isSDcardDirectory(true)
        // reports a card.
        if(Utils.isSDcardDirectory(true))
        {
            select_sdcard.setVisibility(View.VISIBLE);
            select_sdcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveToFileSelectActivity(Utils.getSDcardDirectoryPath());
                }
            });
        }
        else
        {
            select_sdcard.setVisibility(View.GONE);
        }

        RelativeLayout select_album = (RelativeLayout)view.findViewById(R.id.select_album);
        select_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album source is passed as the literal "album", while category choices pass
                // their label strings from resources.
                moveToFileSelectActivity("album");
            }
        });

        RelativeLayout select_recentfile = (RelativeLayout)view.findViewById(R.id.select_recentfile);
        select_recentfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToFileSelectActivity(getString(R.string.category_recentfile));
            }
        });

        RelativeLayout select_image = (RelativeLayout)view.findViewById(R.id.select_image);
        select_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToFileSelectActivity(getString(R.string.category_image));
            }
        });

        RelativeLayout select_video = (RelativeLayout)view.findViewById(R.id.select_video);
        select_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToFileSelectActivity(getString(R.string.category_video));
            }
        });

        RelativeLayout select_music = (RelativeLayout)view.findViewById(R.id.select_music);
        select_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToFileSelectActivity(getString(R.string.category_music));
            }
        });

        RelativeLayout select_document = (RelativeLayout)view.findViewById(R.id.select_document);
        select_document.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToFileSelectActivity(getString(R.string.category_document));
            }
        });

        RelativeLayout select_zip = (RelativeLayout)view.findViewById(R.id.select_zip);
        select_zip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToFileSelectActivity(getString(R.string.category_zip));
            }
        });

        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * Packs the team, its id, the current folder's object id as the upload target, and the chosen
     * source path into a FileSelectItem. MainActivity starts the activity with request code 1006,
     * so the result goes to MainActivity.
     */
    public void moveToFileSelectActivity(String path) {
        Intent intent = new Intent(mMainContext, FileSelectActivity.class);

        FileSelectItem item = new FileSelectItem();
        item.setTeamItem(mTeam);
        item.setTeamId(mTeam.getId());
        item.setObjectId(mCurrentObjectId);
        item.setPath(path);

        intent.putExtra("FileSelectItem", item);
        ((MainActivity)mMainContext).startActivityForResult(intent, 1006);
    }

    /**
     * Server-side search in the current folder. mSearch is set first, so the reply handler cuts
     * the stack back to the root before it pushes the result listing, which is named with the
     * search text plus the search-result label.
     */
    public void getSearchStorageList(String search) {
        mSearch = search;
        getStorageList(false, mTeam.getId(), mCurrentObjectId, "", search);
    }

    /**
     * A plain folder listing with no search text.
     */
    public void getStorageList(boolean append, String teamId, String objectId, String offset) {
        getStorageList(append, teamId, objectId, offset, "");
    }

    /**
     * Fetches one page of a listing. With append false, the page becomes a new StorageListItem,
     * which is pushed onto the stack when it is an ordinary folder and displayed with a new path
     * entry. With append true, the rows are added to mCurrentArray's list, and an empty offset
     * also scrolls both views to the top.
     */
    public void getStorageList(boolean append, String teamId, String objectId, String offset, String search) {

        try {
            ((MainActivity)mMainContext).showProgress();
            // Blocks page requests from the scroll listeners until this request ends, whether it
            // succeeds or fails.
            isConnecting = true;

            // The direction prefix goes before the field name: type 3 gives "-regdate", or
            // "+regdate" when reversed. Unknown types fall back to name.
            String order = "-";
            if(MyFileSettings.getSortReverse())
                order = "+";

            String sortType;
            switch (MyFileSettings.getSortType())
            {
                case 0: sortType = order + "name";
                    break;
                case 1: sortType = order + "extension";
                    break;
                case 2: sortType = order + "size";
                    break;
                case 3: sortType = order + "regdate";
                    break;
                default:sortType = order + "name";
            }



            String categoryStr = "";

            // CATEGORY_TYPE maps to the category name the server receives. For 0 and any unlisted
            // value an empty string is sent.
            switch(CATEGORY_TYPE) {

                case CATEGORY_APP: categoryStr = "application";
                    break;
                case CATEGORY_IMAGE: categoryStr = "picture";
                    break;
                case CATEGORY_MOVIE: categoryStr = "movie";
                    break;
                case CATEGORY_MUSIC: categoryStr = "music";
                    break;
                case CATEGORY_DOCUMENT: categoryStr = "document";
                    break;
                case CATEGORY_ZIP: categoryStr = "archive";
                    break;
            }

            final String categoryName = categoryStr;

            JMF_network.getFolderList(teamId, objectId, sortType, LIST_LIMIT, offset, categoryName, search)
                    .flatMap(result -> Observable.just(result))
                    .doOnError( erroResult -> {
                        ((MainActivity)mMainContext).dismissProgress();
                        isConnecting = false;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                                ((MainActivity)mMainContext).dismissProgress();
                                isConnecting = false;

                                if((Boolean) result.first)
                                {
                                    Log.i("JMF getStorageList", "=>=>" + ((JsonObject) result.second).toString());

                                    JsonObject rows = ((JsonObject) result.second).getAsJsonObject("result");
                                    JsonObject current = rows.getAsJsonObject("current");

                                    CurrentItem currentItem = new CurrentItem();
                                    currentItem.setObjectId(current.get("object_id").getAsString());
                                    // The folder id comes from the reply, so mCurrentObjectId
                                    // follows what the server reports, even for category and
                                    // search listings.
                                    mCurrentObjectId = currentItem.getObjectId();

                                    currentItem.setNode(current.get("node").getAsString());

                                    // A category listing takes the category string as its name and
                                    // keeps CATEGORY_TYPE as its category id, for example "-2" for
                                    // images. The path-bar click handler uses that id to ignore
                                    // taps on its entry.
                                    if(CATEGORY_TYPE < 0) {
                                        currentItem.setName(categoryName);
                                        currentItem.setCategoryId(CATEGORY_TYPE + "");
                                    }
                                    else {
                                        // A search listing is named with the search text followed
                                        // by the search-result label, and that label is what
                                        // selects the sub toolbar menu.
                                        if (search!= null && search.length() > 0)
                                            currentItem.setName(search + getResources().getString(R.string.action_search_result));
                                        else
                                            currentItem.setName(current.get("name").getAsString());

                                        currentItem.setCategoryId("");
                                    }

                                    currentItem.setSize(current.get("size").getAsString());
                                    currentItem.setRegdate(Utils.formatDate(current.get("regdate").getAsString()));
                                    currentItem.setModified(Utils.formatDate(current.get("modified").getAsString()));

                                    JsonObject lists = rows.getAsJsonObject("lists");

                                    // Read from every page, so the scroll listeners stop
                                    // requesting once the server reports the last page.
                                    isLastpage = lists.get("lastpage").getAsBoolean();

                                    JsonArray contentArray = lists.getAsJsonArray("rows");

                                    ArrayList<FileItem> contentList = new ArrayList<FileItem>();

                                    // Each field is read with get and getAsString. If a row lacks
                                    // one of them, Gson's get returns null and the call throws.
                                    for(int i=0; i<contentArray.size(); i++)
                                    {
                                        FileItem item = new FileItem();

                                        JsonObject object = contentArray.get(i).getAsJsonObject();

                                        item.setTeamId(mTeam.getId());
                                        item.setId(object.get("object_id").getAsString());

                                        item.setSObjectType(object.get("object_type").getAsString());
                                        item.setSNode(object.get("node").getAsString());

                                        item.setName(object.get("name").getAsString());

                                        item.setSCreator(object.get("creator").getAsString());
                                        item.setSCreatorName(object.get("creator_name").getAsString());

                                        item.setSMemo(object.get("memo").getAsString());
                                        item.setSize(object.get("size").getAsString());
                                        item.setSExtension(object.get("extension").getAsString());

                                        item.setSThumbnail(object.get("thumbnail").getAsString());
                                        item.setSUrlPath(object.get("url_path").getAsString());

                                        item.setRegDate(Utils.formatDate(object.get("regdate").getAsString()));
                                        item.setSModifedDate(Utils.formatDate(object.get("modified").getAsString()));

                                        // Paging writes straight into the list on screen, while a
                                        // new listing collects its rows on its own.
                                        if(append)
                                            mCurrentArray.getList().add(item);
                                        else
                                            contentList.add(item);

                                    }

                                    if(append) {

                                        // An empty offset with append true comes from a sort or a
                                        // refresh that cleared the list, so both views go back to
                                        // the top.
                                        if(offset != null && offset.length() == 0)
                                        {
                                            mListView.setSelection(0);
                                            mGridView.setSelection(0);
                                        }

                                        mStoageAdapter.addContent(mCurrentArray.getList());
                                        mStoageAdapter.notifyDataSetChanged();
                                    }
                                    else
                                    {
                                        // A new search result replaces any earlier one. The stack
                                        // is cut back to the root, the root is shown again, and
                                        // mSearch becomes an empty string rather than null.
                                        if(mSearch != null && mSearch.length() > 0) {
                                            while (listStack.size() > 1)
                                                listStack.pop();

                                            storageListDisplayBack(listStack.get(listStack.size() - 1));

                                            mSearch = "";
                                        }


                                        StorageListItem item = new StorageListItem(currentItem, contentList);

                                        // Category listings are shown but not pushed, which is why
                                        // Back from one redisplays the top of the stack.
                                        if(CATEGORY_TYPE == 0)
                                            listStack.add(item);

                                        storageListDisplay(item, false);
                                    }
                                }
                                else
                                {
                                    // On failure result.second is shown as the message.
                                    Toast.makeText(mMainContext, (String)result.second, Toast.LENGTH_SHORT).show();
                                }
                            },
                            erroResult -> {
                                ((MainActivity)mMainContext).dismissProgress();
                                isConnecting = false;
                                erroResult.printStackTrace();
                            });
        }
        catch (Exception e) {
            ((MainActivity)mMainContext).dismissProgress();
            isConnecting = false;
            e.printStackTrace();
            Toast.makeText(mMainContext, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the first page of folder objectId in the background and stores the rows in the first
     * stack entry with that id, leaving the screen untouched. It sends the current sort and
     * category, does not change isLastpage, and names the listing by its server name.
     */
    public void upDateList(final String objectId) {
        try {

            ((MainActivity)mMainContext).showProgress();
            isConnecting = true;

            String order = "-";
            if(MyFileSettings.getSortReverse())
                order = "+";

            String sortType;
            switch (MyFileSettings.getSortType())
            {
                case 0: sortType = order + "name";
                    break;
                case 1: sortType = order + "extension";
                    break;
                case 2: sortType = order + "size";
                    break;
                case 3: sortType = order + "regdate";
                    break;
                default:sortType = order + "name";
            }


            String categoryStr = "";

            switch(CATEGORY_TYPE) {

                case CATEGORY_APP: categoryStr = "application";
                    break;
                case CATEGORY_IMAGE: categoryStr = "picture";
                    break;
                case CATEGORY_MOVIE: categoryStr = "movie";
                    break;
                case CATEGORY_MUSIC: categoryStr = "music";
                    break;
                case CATEGORY_DOCUMENT: categoryStr = "document";
                    break;
                case CATEGORY_ZIP: categoryStr = "archive";
                    break;
            }

            // Offset and search are empty, so the first page, up to LIST_LIMIT rows, replaces the
            // stored rows.
            JMF_network.getFolderList(mTeam.getId(), objectId, sortType, LIST_LIMIT, "", categoryStr, "")
                    .flatMap(result -> Observable.just(result))
                    .doOnError( erroResult -> {
                        ((MainActivity)mMainContext).dismissProgress();
                        isConnecting = false;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                                ((MainActivity)mMainContext).dismissProgress();
                                isConnecting = false;

                                if((Boolean) result.first)
                                {
                                    Log.i("JMF getStorageList", "=>=>" + ((JsonObject) result.second).toString());

                                    JsonObject rows = ((JsonObject) result.second).getAsJsonObject("result");
                                    JsonObject current = rows.getAsJsonObject("current");

                                    CurrentItem currentItem = new CurrentItem();
                                    currentItem.setObjectId(current.get("object_id").getAsString());

                                    currentItem.setNode(current.get("node").getAsString());
                                    currentItem.setName(current.get("name").getAsString());
                                    currentItem.setCategoryId("");
                                    currentItem.setSize(current.get("size").getAsString());
                                    currentItem.setRegdate(Utils.formatDate(current.get("regdate").getAsString()));
                                    currentItem.setModified(Utils.formatDate(current.get("modified").getAsString()));

                                    JsonObject lists = rows.getAsJsonObject("lists");


                                    JsonArray contentArray = lists.getAsJsonArray("rows");

                                    ArrayList<FileItem> contentList = new ArrayList<FileItem>();

                                    for(int i=0; i<contentArray.size(); i++)
                                    {
                                        FileItem item = new FileItem();

                                        JsonObject object = contentArray.get(i).getAsJsonObject();

                                        item.setTeamId(mTeam.getId());
                                        item.setId(object.get("object_id").getAsString());

                                        item.setSObjectType(object.get("object_type").getAsString());
                                        item.setSNode(object.get("node").getAsString());

                                        item.setName(object.get("name").getAsString());

                                        item.setSCreator(object.get("creator").getAsString());
                                        item.setSCreatorName(object.get("creator_name").getAsString());

                                        item.setSMemo(object.get("memo").getAsString());
                                        item.setSize(object.get("size").getAsString());
                                        item.setSExtension(object.get("extension").getAsString());

                                        item.setSThumbnail(object.get("thumbnail").getAsString());
                                        item.setSUrlPath(object.get("url_path").getAsString());

                                        item.setRegDate(Utils.formatDate(object.get("regdate").getAsString()));
                                        item.setSModifedDate(Utils.formatDate(object.get("modified").getAsString()));

                                        contentList.add(item);

                                    }

                                    // Only the stored list changes. The rows on screen stay until
                                    // that listing is displayed again.
                                    for(StorageListItem list : listStack)
                                    {
                                        if(list.getCurrentItem().getObjectId().equals(objectId)) {
                                            list.setList(contentList);
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    Toast.makeText(mMainContext, (String)result.second, Toast.LENGTH_SHORT).show();
                                }
                            },
                            erroResult -> {
                                ((MainActivity)mMainContext).dismissProgress();
                                isConnecting = false;
                                erroResult.printStackTrace();
                            });
        }
        catch (Exception e) {
            ((MainActivity)mMainContext).dismissProgress();
            isConnecting = false;
            e.printStackTrace();
            Toast.makeText(mMainContext, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates folder name under objectId in team teamId. On success listRefresh reloads the
     * current listing so the new folder appears.
     */
    public void addFolder(String teamId, String objectId, String name) {

        try {

            ((MainActivity)mMainContext).showProgress();

            JMF_network.createFolder(teamId, objectId, name)
                    .flatMap(result -> Observable.just(result))
                    .doOnError( erroResult -> {
                        ((MainActivity)mMainContext).dismissProgress();
                        isConnecting = false;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                                ((MainActivity)mMainContext).dismissProgress();
                                isConnecting = false;

                                if((Boolean) result.first)
                                {
                                    Log.i("JMF createFolder", "=>=>" + ((JsonObject) result.second).toString());

                                    ((JsonObject) result.second).getAsJsonObject("result");

                                    listRefresh();

                                }
                                else
                                {
                                    Toast.makeText(mMainContext, (String)result.second, Toast.LENGTH_SHORT).show();
                                }
                            },
                            erroResult -> {
                                ((MainActivity)mMainContext).dismissProgress();
                                isConnecting = false;
                                erroResult.printStackTrace();
                            });
        }
        catch (Exception e) {
            ((MainActivity)mMainContext).dismissProgress();
            isConnecting = false;
            e.printStackTrace();
            Toast.makeText(mMainContext, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when the item already exists in the save folder and has been opened here, or
     * has taken the copy as its path and run then. False means the caller must download it. Any
     * exception while checking also yields false.
     */
    public boolean checkFile(FileItem item, Runnable then) {

        // The name is resolved inside the save folder first. A name that resolves elsewhere, such
        // as one starting with "../", gives false before the file is touched.
        try {
            String storagePath = Utils.getStorageSaveFileFolderPath();
            if(!isInsideFolder(storagePath, item.getName()))
                return false;
            String savePath = storagePath + "/" + item.getName();
            File savedFile = new File(savePath);

            // The local copy is found by its name alone in the save folder.
            if(savedFile.exists())
            {
                if(then != null)
                {
                    item.setPath(savePath);
                    then.run();
                    return true;
                }
                else
                {
                    // Pictures, PDFs and videos open in ImageSlideViewerActivity with a one-item
                    // list whose item is marked checked and points at the copy. Other types go to
                    // Utils.openFile.
                    if(MimeTypes.isPicture(savedFile) || MimeTypes.isPdf(savedFile) || MimeTypes.isVideo(savedFile)) {

                        Intent viewerIntent = new Intent(mMainContext, ImageSlideViewerActivity.class);

                        ArrayList<FileItem> paths = new ArrayList<>();
                        item.setcheck(true);
                        item.setPath(savePath);

                        paths.add(item);
                        ImageSlideViewerActivity.mDataSource = paths;
                        ImageSlideViewerActivity.mTeam = mTeam;
                        ImageSlideViewerActivity.mPosition = 0;

                        ((MainActivity) mMainContext).startActivityForResult(viewerIntent, 0);
                        return true;
                    }
                    else
                    {
                        Utils.openFile(mMainContext, savedFile);
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * True only when name, resolved against folderPath with both made canonical, ends up below the
     * folder. Example: folder /data/save and name a.txt give /data/save/a.txt, which starts with
     * "/data/save/", while "../a.txt" gives /data/a.txt and fails. The added separator keeps a
     * sibling such as /data/save2 from passing the prefix test.
     */
    private static boolean isInsideFolder(String folderPath, String name) throws IOException {
        // getCanonicalFile may throw IOException. checkFile turns that into false, and
        // downloadfile turns it into its catch and toast.
        File folder = new File(folderPath).getCanonicalFile();
        File target = new File(folder, name).getCanonicalFile();
        return target.getPath().startsWith(folder.getPath() + File.separator);
    }

    /**
     * With then, the downloaded file becomes the item's path and then runs. Otherwise pictures,
     * PDFs and videos open in the slide viewer, and other types go to Utils.openFile.
     */
    public void downloadfile(final String teamId, final FileItem item, final Runnable then) {

        // A name that resolves outside the save folder is rejected before any request, through the
        // same catch and toast as a failed request.
        try {
            if(!isInsideFolder(Utils.getStorageSaveFileFolderPath(), item.getName()))
                throw new IOException("Invalid file name: " + item.getName());

            // The donut dialog has to exist before the request starts, because listener updates
            // call setDownlaodProgress on it.
            showDownlaodProgress();

            JMF_network.filedownload(teamId, item.getId(), Utils.getStorageSaveFileFolderPath(), item.getName(), listener)
                    .flatMap(result -> Observable.just(result))
                    .doOnError( erroResult -> {
                        dismissDownlaodProgress();
                        isConnecting = false;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                                dismissDownlaodProgress();
                                isConnecting = false;

                                if((Boolean) result.first)
                                {
                                    Log.i("JMF filedownload", "=>=>" + result.second);
                                    // On success result.second holds the path of the saved file.
                                    String savePath = (String) result.second;
                                    File savedFile = new File(savePath);

                                    // With a continuation the file is not opened here; the
                                    // caller's Runnable decides what happens next.
                                    if(then != null)
                                    {
                                        item.setPath(savePath);
                                        then.run();
                                        return;
                                    }

                                    if(MimeTypes.isPicture(savedFile) || MimeTypes.isPdf(savedFile) || MimeTypes.isVideo(savedFile)) {

                                        Intent viewerIntent = new Intent(mMainContext, ImageSlideViewerActivity.class);

                                        ArrayList<FileItem> paths = new ArrayList<>();
                                        item.setcheck(true);
                                        item.setPath(savePath);

                                        paths.add(item);
                                        ImageSlideViewerActivity.mDataSource = paths;
                                        ImageSlideViewerActivity.mTeam = mTeam;
                                        ImageSlideViewerActivity.mPosition = 0;

                                        ((MainActivity) mMainContext).startActivityForResult(viewerIntent, 0);
                                    }
                                    else
                                    {
                                        Utils.openFile(mMainContext, savedFile);
                                    }

                                }
                                else
                                {
                                    Toast.makeText(mMainContext, (String)result.second, Toast.LENGTH_SHORT).show();
                                }
                            },
                            erroResult -> {
                                dismissDownlaodProgress();
                                isConnecting = false;
                                erroResult.printStackTrace();
                            });
        }
        catch (Exception e) {
            dismissDownlaodProgress();
            isConnecting = false;
            e.printStackTrace();
            Toast.makeText(mMainContext, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a dialog with a DonutProgress that cannot be cancelled and does not dim the screen
     * behind it. It keeps references to both and replaces any earlier ones.
     */
    public void showDownlaodProgress() {

        View view= LayoutInflater.from(mMainContext).inflate(R.layout.progress_download_dialog_gray, null , false);
        download_percent_dp = (DonutProgress)view.findViewById(R.id.download_percent_dp);

        downloadProgressDialog = new Dialog(mMainContext, R.style.Theme_TransparentBackground);
        downloadProgressDialog.setContentView(view);
        downloadProgressDialog.setCancelable(false);
        downloadProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        downloadProgressDialog.show();
    }

    /**
     * Reached through handler with each value from the download listener.
     */
    public void setDownlaodProgress(Integer prossess) {
        download_percent_dp.setProgress(prossess);
    }

    /**
     * Does nothing before any dialog has been shown; after that it dismisses the most recent one.
     */
    public void dismissDownlaodProgress() {
        if(downloadProgressDialog != null)
            downloadProgressDialog.dismiss();
    }
}
