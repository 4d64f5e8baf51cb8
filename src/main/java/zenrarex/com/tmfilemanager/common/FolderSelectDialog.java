/*
 * Runs a dialog where the user picks a destination folder for the clipboard contents, either on
 * the device or inside a team's remote storage, and then acts on OK. The constructors call init,
 * which builds the views and listeners, and then firstList, which lists the root entries and hands
 * them to disyplayTop. From there, clicks go down through displayList for local folders, or
 * through getStorageRoot and getStorageList for remote folders, which end in displayStorageList.
 * MEMORY_TYPE, mCurrentPath, selectTeamItem, crrentFileItem and listStack carry the browsing state
 * between these steps. On OK, the static ORI_FILE_TYPE and MEMORY_TYPE together choose one of
 * three things: a local paste, an upload service or a download service.
 */
package zenrarex.com.tmfilemanager.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.data.CurrentItem;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.StorageListItem;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.fagment.MultiFragment;
import zenrarex.com.tmfilemanager.network.JMF_network;
import zenrarex.com.tmfilemanager.network.updown.ListRefreshListener;
import zenrarex.com.tmfilemanager.service.FileDownLoadService;
import zenrarex.com.tmfilemanager.service.FileUploadService;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;
import zenrarex.com.tmfilemanager.utils.SortFileUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A dialog that holds the whole browse state. Every list it shows swaps in a new adapter and new
 * click listeners on the same ListView and up row.
 */
public class FolderSelectDialog extends Dialog {
    /**
     * These two values double as spinner positions, because init selects MEMORY_TYPE directly and
     * onItemSelected switches on the position.
     */
    public static final int LOCAL_MEMORY = 0;
    public static final int STORAGE_MEMORY = 1;
    public static String ORI_TEAM_ID;
    /**
     * This field is static, so it stays shared across all dialog instances until it is reassigned.
     * It describes where the copied items came from. The OK handler branches on it, and the two
     * themed constructors copy it into MEMORY_TYPE.
     */
    public static int ORI_FILE_TYPE = LOCAL_MEMORY;
    public static String ORI_OBJECT_ID;
    /**
     * This is the side currently browsed as the destination. The spinner changes it, and click
     * handlers read it when they fire, not when they are created.
     */
    public int MEMORY_TYPE = LOCAL_MEMORY;

    TextView mCancel;
    TextView mOk;

    ListView lv;
    RelativeLayout layoutUpper;
    /**
     * This is the local folder now shown. disyplayTop resets it, displayList sets it, and it
     * becomes the target for a local paste or a download.
     */
    String mCurrentPath = Utils.getInternalDirectoryPath();

    /**
     * In this class, only COPY_MODE is read, in init, to choose the title and the OK label.
     */
    boolean COPY_MODE = true;
    boolean MOVE_MODE = true;
    /**
     * This is true while the root list is on screen and false once a folder is opened.
     */
    boolean isFIRST = true;
    /**
     * The root click handler sets this when a category entry is opened, and only a local firstList
     * clears it. The up row uses it to return straight to the root list.
     */
    boolean isCATEGORY = false;

    Activity mActivity;

    private LinearLayout mFoler_path_layout;
    private HorizontalScrollView foler_path_scroll_layout;

    private ImageView dialog_copy_info_icon;
    private LinearLayout dialog_copy_info_layout;

    Spinner spinner;
    /**
     * When this is true, the spinner refuses to switch away from the side that ORI_FILE_TYPE
     * names.
     */
    boolean checkFolder;

    /**
     * This holds the root entries and is rebuilt on every firstList call.
     */
    ArrayList<FileItem> top3lists;


    /**
     * This is the remote navigation history. Its bottom element is the root list, built with a
     * null current item, and each folder fetched from the network is pushed above it.
     */
    Stack<StorageListItem> listStack;
    Dialog progressDialog;
    /**
     * getStorageRoot sets this. getStorageList and the upload request use its id as the team.
     */
    TeamItem selectTeamItem;
    /**
     * This holds the remote folder now shown. Its id becomes the upload target on OK, and the up
     * row restores it from listStack.
     */
    FileItem crrentFileItem;

    /**
     * This is optional. It gets refresh(null) after a transfer service has been started.
     */
    ListRefreshListener mListener;


    /**
     * This constructor has no theme, so MEMORY_TYPE keeps its LOCAL_MEMORY default and browsing
     * starts on local storage.
     */
    public FolderSelectDialog(Activity activity) {
        super(activity);
        listStack = new Stack<>();
        this.mActivity = activity;
        init();
        firstList();
    }

    /**
     * This constructor is the same as the first, except that isCopy picks the copy or move title
     * and button label.
     */
    public FolderSelectDialog(Activity activity, boolean isCopy) {
        super(activity);
        listStack = new Stack<>();
        this.mActivity = activity;
        COPY_MODE = isCopy;
        MOVE_MODE = !COPY_MODE;
        init();
        firstList();


    }
    /**
     * listStack is not created here, but firstList always reaches disyplayTop, which assigns a
     * fresh stack.
     */
    public FolderSelectDialog(@NonNull Context context, @StyleRes int themeResId, Activity activity,boolean isCopy,boolean checkFolder) {
        super(context,themeResId);
        this.mActivity = activity;
        COPY_MODE = isCopy;
        MOVE_MODE = !COPY_MODE;
        this.checkFolder = checkFolder;
        // This must come before init, because init selects MEMORY_TYPE in the spinner, and before
        // firstList, which chooses local entries or teams from it.
        MEMORY_TYPE = ORI_FILE_TYPE;
        init();
        firstList();
    }

    /**
     * This is the same as the previous constructor, with a listener that is refreshed once a
     * transfer service starts.
     */
    public FolderSelectDialog(@NonNull Context context, @StyleRes int themeResId, Activity  activity, boolean isCopy, boolean checkFolder, ListRefreshListener listener) {
        super(context,themeResId);
        this.mActivity = activity;
        COPY_MODE = isCopy;
        MOVE_MODE = !COPY_MODE;
        this.checkFolder = checkFolder;
        MEMORY_TYPE = ORI_FILE_TYPE;
        this.mListener = listener;
        init();
        firstList();
    }

    /**
     * Inflates the layout and wires every control. It must run before firstList, which uses lv,
     * layoutUpper and mOk.
     */
    void init() {
        RelativeLayout dialogView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.dialog_folder_select, null);
        dialog_copy_info_icon = (ImageView) dialogView.findViewById(R.id.dialog_copy_info_icon);
        dialog_copy_info_layout = (LinearLayout) dialogView.findViewById(R.id.dialog_copy_info_layout);

        // Toggles the info panel and swaps the icon so that it matches the panel's visibility.
        dialog_copy_info_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_copy_info_layout.isShown()) {
                    dialog_copy_info_layout.setVisibility(View.GONE);
                    dialog_copy_info_icon.setImageResource(R.mipmap.icon_point);
                } else {
                    dialog_copy_info_layout.setVisibility(View.VISIBLE);
                    dialog_copy_info_icon.setImageResource(R.mipmap.icon_close);
                }


            }
        });

        spinner = (Spinner) dialogView.findViewById(R.id.spinner);
        String[] spinnerStrList = new String[2];
        spinnerStrList[0] = mActivity.getResources().getString(R.string.category_loacl_storage);
        spinnerStrList[1] = mActivity.getResources().getString(R.string.category_team_storage);

        // The drop-down rows are restyled on each getDropDownView call, so reused views keep the
        // same look.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(mActivity, R.layout.frag_folder_path_item_spinner_tv, spinnerStrList) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;


                tv.setBackgroundResource(R.color.main_my_storage_bg);
                tv.setTextColor(Color.parseColor("#FF414141"));
                tv.setTextSize(20);


                return view;
            }
        };

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        // One object listens for both touches and selections. A selection only acts after a touch
        // has set its flag, so setSelection calls made in code do not reload the list.
        SpinnerInteractionListener listener = new SpinnerInteractionListener();
        spinner.setOnTouchListener(listener);
        spinner.setOnItemSelectedListener(listener);
        // No touch has happened yet, so this initial selection does not trigger firstList a second
        // time.
        spinner.setSelection(MEMORY_TYPE);
        lv = (ListView) dialogView.findViewById(R.id.lv);
        layoutUpper = (RelativeLayout) dialogView.findViewById(R.id.layout_upper);

        mFoler_path_layout = (LinearLayout) dialogView.findViewById(R.id.foler_path_layout);

        foler_path_scroll_layout = (HorizontalScrollView) dialogView.findViewById(R.id.foler_path_scroll_layout);
        mCancel = (TextView) dialogView.findViewById(R.id.cancel);
        mOk = (TextView) dialogView.findViewById(R.id.ok);
        TextView folder_select_title = (TextView) dialogView.findViewById(R.id.function_title_tv);
        if (this.COPY_MODE) {
            folder_select_title.setText(mActivity.getResources().getString(R.string.snackbar_copy));
            mOk.setText(mActivity.getResources().getString(R.string.menu_copy));
        } else {
            folder_select_title.setText(mActivity.getResources().getString(R.string.snackbar_move));
            mOk.setText(mActivity.getResources().getString(R.string.menu_move));
        }


        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // Source local and destination local runs a paste into mCurrentPath. Source local and
        // destination team starts an upload. Source remote and destination local starts a
        // download. Source remote and destination remote only dismisses.
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // OK is only visible after a folder has been opened, so mCurrentPath, or
                // crrentFileItem on the remote side, already points at the folder on screen.
                if(ORI_FILE_TYPE == LOCAL_MEMORY){
                    if(MEMORY_TYPE == LOCAL_MEMORY){
                        PasteTaskExecutor pastExecutor = new PasteTaskExecutor(mActivity, mCurrentPath);
                        pastExecutor.start();
                    }else{
                        // A non-empty value in either service's static field counts as that
                        // service being busy, and either one blocks a new transfer.
                        if(FileDownLoadService.mCurrentPath !=null && FileDownLoadService.mCurrentPath.length()>0){
                            Toast.makeText(mActivity,  mActivity.getString(R.string.dialog_download_service_used), Toast.LENGTH_SHORT).show();
                        }else if(FileUploadService.mTeam_id !=null && FileUploadService.mTeam_id.length()!=0){
                            Toast.makeText(mActivity,  mActivity.getString(R.string.dialog_upload_service_used), Toast.LENGTH_SHORT).show();
                        }else {
                            // The team, the target folder id and the clipboard list are handed
                            // over through the service's static fields before it starts.
                            FileUploadService.mTeam_id = selectTeamItem.getId();
                            FileUploadService.mObject_id = crrentFileItem.getId();
                            FileUploadService.uploadFileList = ClipBoard.getClipBoardContents();
                            Intent downloadService = new Intent(mActivity, FileUploadService.class);
                            mActivity.startService(downloadService);
                            if (mListener != null) {
                                mListener.refresh(null);
                            }
                        }
                    }
                }else{
                    if(MEMORY_TYPE == LOCAL_MEMORY){
                            // This is the same busy check as on the upload branch, run in the
                            // opposite order.
                            if(FileUploadService.mTeam_id !=null && FileUploadService.mTeam_id.length()>0){
                                Toast.makeText(mActivity,  mActivity.getString(R.string.dialog_upload_service_used), Toast.LENGTH_SHORT).show();
                            }else if(FileDownLoadService.mCurrentPath !=null && FileDownLoadService.mCurrentPath.length()!=0){
                                Toast.makeText(mActivity,  mActivity.getString(R.string.dialog_download_service_used), Toast.LENGTH_SHORT).show();
                            }else{
                                // Files are downloaded into the local folder that is being
                                // browsed.
                                FileDownLoadService.mCurrentPath = mCurrentPath;
                                FileDownLoadService.downloadFileList = ClipBoard.getClipBoardContents();
                                Intent downloadService = new Intent(mActivity,  FileDownLoadService.class);
                                mActivity.startService(downloadService);
                                if (mListener != null) {
                                    mListener.refresh(null);
                                }
                            }
                    }
                }

                // This runs on every path, including after a busy toast, so nothing is retried.
                dismiss();
            }
        });

        setContentView(dialogView);
    }

    /**
     * Builds the root entries for the current side and then shows them. Local roots are four
     * category entries, the internal storage and, when one exists, the SD card. Remote roots are
     * one entry per team.
     */
    public void firstList() {

        top3lists = new ArrayList<>();

        // Only the four category entries set an icon resource. The root click handler treats an
        // icon value other than -1 as a category.
        if(MEMORY_TYPE == LOCAL_MEMORY) {
            isCATEGORY = false;
            FileItem item = new FileItem();
            item.setName(mActivity.getResources().getString(R.string.category_image));
            item.setPath(Utils.getImageDirectoryPath());
            item.setIconResoruce(R.mipmap.list_picture);
            top3lists.add(item);

            item = new FileItem();
            item.setName(mActivity.getResources().getString(R.string.category_download));
            item.setPath(Utils.getDownloadDirectoryPath());
            item.setIconResoruce(R.mipmap.list_recentfile);
            top3lists.add(item);

            item = new FileItem();
            item.setName(mActivity.getResources().getString(R.string.category_music));
            item.setPath(Utils.getMusicDirectoryPath());
            item.setIconResoruce(R.mipmap.list_music);
            top3lists.add(item);


            item = new FileItem();
            item.setName(mActivity.getResources().getString(R.string.category_video));
            item.setPath(Utils.getVideoDirectoryPath());
            item.setIconResoruce(R.mipmap.list_movie);
            top3lists.add(item);

            item = new FileItem();


            item.setName(mActivity.getResources().getString(R.string.internaldirectory));
            item.setPath(Utils.getInternalDirectoryPath());
            top3lists.add(item);

            // The SD card entry is added only when Utils reports an SD card directory.
            if (Utils.isSDcardDirectory(true)) {
                item = new FileItem();
                item.setName(mActivity.getResources().getString(R.string.sdcard));
                item.setPath(Utils.getSDcardDirectoryPath());
                top3lists.add(item);
            }
        }else{

            // Each team entry's path holds the team id, not a file path. Clicks find the team by
            // list position, so this order must match MultiFragment.teamItams.
            for (TeamItem team : MultiFragment.teamItams){
                FileItem item = new FileItem();

                item.setName(team.getTeamName());
                item.setPath(team.getId());
                item.setIconResoruce(R.mipmap.list_teamstorage);
                top3lists.add(item);
            }
        }
        disyplayTop(top3lists);
    }

    /**
     * Resets the dialog to its root state. It hides the up row and OK, resets mCurrentPath,
     * installs a new adapter and click handler, and starts listStack over with the root list as
     * its only element.
     */
    public void disyplayTop(ArrayList<FileItem> files) {

        isFIRST = true;
        layoutUpper.setVisibility(View.GONE);
        mOk.setVisibility(View.INVISIBLE);
        mCurrentPath = Utils.getInternalDirectoryPath();
        final FolderSelectAdapter fsa = new FolderSelectAdapter(mActivity);
        lv.setAdapter(fsa);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int pisition, long arg3) {
                if(MEMORY_TYPE == LOCAL_MEMORY) {
                    // For local roots, the entry's path is opened only if it is an existing
                    // directory. Anything else is ignored.
                    File file = new File(((FileItem) lv.getAdapter().getItem(pisition)).getPath());
                    if (((FileItem) lv.getAdapter().getItem(pisition)).getIconResoruce() != -1) {
                        isCATEGORY = true;
                    }
                    if (file.isDirectory()) {
                        displayList(file.getAbsolutePath());
                    }
                }else{
                    // For remote roots, the position selects the team, and its top folder is
                    // fetched over the network.
                    getStorageRoot(pisition);
                }

            }
        });

        fsa.display(files);
        // A new stack is created whenever the root is shown, so any remote history from earlier is
        // dropped.
        listStack = new Stack<>();
        StorageListItem storageListItem = new StorageListItem(null, files);
        listStack.add(storageListItem);

        // The scroll is posted so that it runs after the breadcrumb views added below have been
        // laid out.
        foler_path_scroll_layout.post(new Runnable() {
            @Override
            public void run() {
                foler_path_scroll_layout.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });

        // With isFirst set to true, the breadcrumb shows only the home marker.
        setFolderFathLayout(mCurrentPath, true);

    }

    /**
     * Shows the subfolders of a local path and makes OK and the up row available. The breadcrumb
     * is rebuilt from the path.
     */
    public void displayList(String path) {

        isFIRST = false;
        layoutUpper.setVisibility(View.VISIBLE);
        mOk.setVisibility(View.VISIBLE);

        mCurrentPath = path;

        final FolderSelectAdapter fsa = new FolderSelectAdapter(mActivity);
        // The adapter lists the folder before it is attached, so the list appears already filled.
        fsa.addFiles(mCurrentPath);

        lv.setAdapter(fsa);

        // In this list, only local clicks do anything. Each one opens the clicked directory.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int pisition, long arg3) {
                if(MEMORY_TYPE == LOCAL_MEMORY) {
                    File file = new File(((FileItem) lv.getAdapter().getItem(pisition)).getPath());
                    if (file.isDirectory()) {
                        displayList(file.getAbsolutePath());
                    }
                }
            }
        });


        layoutUpper.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                    if(MEMORY_TYPE == LOCAL_MEMORY) {
                        File file = new File(mCurrentPath);
                        // Example, with the internal root written as R: if R/Download was reached
                        // through the category entry, isCATEGORY is true and its parent is R, so
                        // up goes to the root list. If it was reached through the internal entry,
                        // up goes to R, and from R it goes to the root list.
                        if ((file.getParent().equals(Utils.getInternalDirectoryPath()) && isCATEGORY) || (file.getParent().equals(Utils.getSDcardDirectoryPath()) && isCATEGORY)) {
                            firstList();
                        } else {
                            if (file.getAbsolutePath().equals(Utils.getInternalDirectoryPath()) || file.getAbsolutePath().equals(Utils.getSDcardDirectoryPath())) {
                                firstList();
                            } else {
                                displayList(file.getParent());
                            }
                        }
            }

            }
        });

        foler_path_scroll_layout.post(new Runnable() {
            @Override
            public void run() {
                foler_path_scroll_layout.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
        setFolderFathLayout(mCurrentPath,false);

    }

    /**
     * Shows one remote folder level. isBack is true when an entry already on listStack is shown
     * again, so that entry is not pushed a second time.
     */
    public void displayStorageList(final StorageListItem slist, boolean isBack) {
        isFIRST = false;
        layoutUpper.setVisibility(View.VISIBLE);
        mOk.setVisibility(View.VISIBLE);
        final FolderSelectAdapter fsa = new FolderSelectAdapter(mActivity);
        lv.setAdapter(fsa);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int pisition, long arg3) {
                if(MEMORY_TYPE != LOCAL_MEMORY) {
                    // The adapter shows slist's own list, so the clicked position indexes the same
                    // items.
                    FileItem clickedItem = slist.getList().get(pisition);
                    getStorageList(selectTeamItem.getId(), clickedItem.getId());
                }
            }
        });

        layoutUpper.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                if(MEMORY_TYPE != LOCAL_MEMORY) {
                    // A size of 2 or less means the stack holds only the root list and the team's
                    // top folder. Going up from there returns to the team list.
                    if (listStack.size() <= 2) {
                        firstList();
                    } else {
                        // Drops the current level so that the previous folder is on top.
                        listStack.pop();
                        // OK then targets the folder shown again.
                        crrentFileItem.setId(listStack.get(listStack.size() - 1).getCurrentItem().getObjectId());
                        displayStorageList(listStack.get(listStack.size() - 1), true);

                    }
                }
            }
        });
        // A new level is pushed only when it comes from a fetch, not from going back.
        if (!isBack) {
            listStack.add(slist);
        }
        fsa.display(slist.getList());
        foler_path_scroll_layout.post(new Runnable() {
            @Override
            public void run() {
                foler_path_scroll_layout.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
        // For remote folders, the breadcrumb only shows the home marker, because isFirst is passed
        // as true.
        setFolderFathLayout(mCurrentPath,true);

    }

    /**
     * Rebuilds the breadcrumb row. For a local path, the storage root prefix is replaced by the
     * marker segment HHOOMMEE followed by the root's last segment. Each following segment becomes
     * a clickable view tagged with its absolute path.
     */
    public void setFolderFathLayout(String path,boolean isFirst) {

        String str;
        String add_path = "";
        mFoler_path_layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        boolean isLaocalm = true;

        if (isFirst) {
            // HOME folder
            str = File.separator + "HHOOMMEE";
            isLaocalm = true;
        } else {

            // HOME/Download folder
            if (path.contains(Utils.getInternalDirectoryPath())) {
                // Example: with an internal root of /storage/emulated/0 and a path of
                // /storage/emulated/0/Download, str becomes /HHOOMMEE/0/Download and add_path
                // becomes /storage/emulated.
                String[] storage_array = Utils.getInternalDirectoryPath().split("/");
                str = File.separator + "HHOOMMEE" + File.separator + storage_array[storage_array.length - 1] + path.replaceFirst(Utils.getInternalDirectoryPath(), "");
                isLaocalm = true;
                add_path = Utils.getInternalDirectoryPath().replaceFirst(File.separator + storage_array[storage_array.length - 1], "");
            } else if (Utils.isSDcardDirectory(true) && path.contains(Utils.getSDcardDirectoryPath())) {
                String[] storage_array = Utils.getSDcardDirectoryPath().split("/");
                str = File.separator + "HHOOMMEE" + File.separator + storage_array[storage_array.length - 1] + path.replaceFirst(Utils.getSDcardDirectoryPath(), "");
                // isLaocalm being false makes the first segment after the marker show the SD card
                // label instead of the internal one.
                isLaocalm = false;
                add_path = Utils.getSDcardDirectoryPath().replaceFirst(File.separator + storage_array[storage_array.length - 1], "");

            } else {
                // For a path under neither root, the string is kept as it is and no home view is
                // added unless the single-segment branch finds a category name.
                str = path;
                isLaocalm = true;
            }
        }

        String[] strary = str.split("/");

        // The isFirst string /HHOOMMEE splits into two parts, so it goes to the loop. This branch
        // only handles a string with no separator, such as a category name.
        if (!str.contains("/") || strary.length <= 1) {

            View convertView = inflater.inflate(R.layout.frag_folder_path_item, null, false);
            TextView name = (TextView) convertView.findViewById(R.id.foler_path);

            // When a category name is shown, it gets a home view in front of it that returns to
            // the root list.
            if (str.equals(mActivity.getString(R.string.category_document))
                    || str.equals(mActivity.getString(R.string.category_recentfile))
                    || str.equals(mActivity.getString(R.string.category_largefile))
                    || str.equals(mActivity.getString(R.string.category_image))
                    || str.equals(mActivity.getString(R.string.category_video))
                    || str.equals(mActivity.getString(R.string.category_favorite))
                    || str.equals(mActivity.getString(R.string.category_download))
                    || str.equals(mActivity.getString(R.string.category_music))) {
                str = File.separator + str;

                View homeView = inflater.inflate(R.layout.frag_folder_path_item_home, null, false);
                homeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        firstList();
                    }
                });
                mFoler_path_layout.addView(homeView);
            }
            name.setText(str);
            mFoler_path_layout.addView(convertView);
        } else {
            String tag_path = "";
            // This records the index of the marker, so that the segment right after it shows the
            // storage label instead of its raw name.
            int homeCount = -1;
            // index 0 is the empty segment before the leading separator
            for (int i = 1; i < strary.length; i++) {
                String s = strary[i];
                if (s.equals("HHOOMMEE")) {
                    View convertView = inflater.inflate(R.layout.frag_folder_path_item_home, null, false);
                    // tag_path starts from add_path, the parent of the storage root, so every
                    // later tag is an absolute path.
                    tag_path += add_path;
                    convertView.setTag(tag_path);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            firstList();
                        }
                    });
                    mFoler_path_layout.addView(convertView);
                    homeCount = i;
                } else {
                    View convertView = inflater.inflate(R.layout.frag_folder_path_item, null, false);
                    TextView name = (TextView) convertView.findViewById(R.id.foler_path);
                    if (homeCount == i - 1) {
                        if (isLaocalm) {
                            name.setText("/" + mActivity.getString(R.string.internaldirectory));
                        } else {
                            name.setText("/" + mActivity.getString(R.string.sdcard));
                        }
                    } else {
                        name.setText("/" + s);
                    }
                    tag_path += "/" + s;
                    convertView.setTag(tag_path);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clicking a segment reopens that folder through displayList, which
                            // rebuilds this row.
                            displayList((String) view.getTag());
                        }
                    });
                    mFoler_path_layout.addView(convertView);
                }

            }
        }

    }

    /**
     * Fetches a team's top folder. pisition indexes MultiFragment.teamItams, the same order as the
     * team root entries. On success, the folder becomes crrentFileItem and its subfolders are
     * pushed as a new listStack level. On failure, the server message is shown as a toast.
     */
    public void getStorageRoot(final int pisition)
    {
        selectTeamItem = MultiFragment.teamItams.get(pisition);
        try
        {
            // The progress dialog is dismissed in the error callback, in the success callback and
            // in the catch block.
            showProgress();
            JMF_network.getRootPath(selectTeamItem.getId())
                    .flatMap(data -> Observable.just(data))
                    .doOnError(error -> {
                dismissProgress();
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    dataObject -> {
                        dismissProgress();
                        // The first element is the success flag. On success the second is the
                        // response JsonObject, and on failure it is a message string.
                        if ((Boolean) dataObject.first) {
                            Log.i("JMF getRootPath", "=>=>" + dataObject.second.toString());
                            JsonObject result = ((JsonObject) dataObject.second).getAsJsonObject("result");
                            JsonObject current = result.getAsJsonObject("current");
                            CurrentItem currentItem = new CurrentItem();
                            currentItem.setObjectId(current.get("object_id").getAsString());
                            currentItem.setNode(current.get("node").getAsString());
                            currentItem.setName(current.get("name").getAsString());
                            currentItem.setSize(current.get("size").getAsString());
                            currentItem.setRegdate(Utils.formatDate(current.get("regdate").getAsString()));
                            currentItem.setModified(Utils.formatDate(current.get("modified").getAsString()));

                            JsonObject lists = result.getAsJsonObject("lists");
                            JsonArray rows = lists.getAsJsonArray("rows");
                            // Until this is set, an upload has no target folder. OK only becomes
                            // visible after displayStorageList runs below.
                            crrentFileItem = new FileItem();
                            crrentFileItem.setId(currentItem.getObjectId());
                            crrentFileItem.setName(currentItem.getName());

                            ArrayList<FileItem> fileItems = new ArrayList<>();
                            for (int i = 0; i < rows.size(); i++) {
                                FileItem fileItem = new FileItem();
                                JsonObject object = rows.get(i).getAsJsonObject();
                                fileItem.setId(object.get("object_id").getAsString());
                                fileItem.setSObjectType(object.get("object_type").getAsString());
                                fileItem.setSNode(object.get("node").getAsString());
                                fileItem.setName(object.get("name").getAsString());
                                fileItem.setSCreator(object.get("creator").getAsString());
                                fileItem.setSCreatorName(object.get("creator_name").getAsString());
                                fileItem.setSMemo(object.get("memo").getAsString());
                                fileItem.setSize(object.get("size").getAsString());
                                fileItem.setSExtension(object.get("extension").getAsString());
                                fileItem.setRegDate(Utils.formatDate(object.get("regdate").getAsString()));
                                fileItem.setSModifedDate(Utils.formatDate(object.get("modified").getAsString()));
                                // Only rows whose object_type is D are kept, so only folders can
                                // be picked.
                                if (fileItem.getSObjectType().equals("D")) {
                                    fileItems.add(fileItem);
                                }
                            }

                            StorageListItem listItem = new StorageListItem(currentItem, fileItems);
                            displayStorageList(listItem, false);
                        } else {
                            Toast.makeText(mActivity, (String) dataObject.second, Toast.LENGTH_SHORT).show();
                        }

                    },
                    error -> {
                        dismissProgress();
                        error.printStackTrace();
                    }
            );
        }catch (Exception e)
        {
            dismissProgress();
            e.printStackTrace();
            Toast.makeText(mActivity, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Fetches one remote folder, sorted by the user's saved sort settings, and pushes its
     * subfolders as a new listStack level. Its response handling matches getStorageRoot.
     */
    public void getStorageList(String teamId, String object_id)
    {
        try
        {
            showProgress();
            String sort_dir = "";
            // The sort order is a direction sign followed by a field name. For example, reversed
            // sorting with sort type 2 gives +size, and an unknown type falls back to name.
            if(MyFileSettings.getSortReverse()){
                sort_dir = "+";
            }else{
                sort_dir = "-";
            }
            String orderStr ="";
            switch (MyFileSettings.getSortType()){
                case 0:
                    orderStr = sort_dir+"name";
                    break;
                case 1:
                    orderStr = sort_dir+"extension";
                    break;
                case 2:
                    orderStr = sort_dir+"size";
                    break;
                case 3:
                    orderStr = sort_dir+"regdate";
                    break;
                default:
                    orderStr = sort_dir+"name";
                    break;
            }
            JMF_network.getFolderList(teamId, object_id,orderStr,"10000","","")
                    .flatMap(data -> Observable.just(data))
                    .doOnError(error -> {
                dismissProgress();
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    dataObject -> {
                        dismissProgress();
                        if ((Boolean) dataObject.first) {
                            Log.i("JMF getStorageList", "=>=>" + dataObject.second.toString());
                            JsonObject result = ((JsonObject) dataObject.second).getAsJsonObject("result");
                            JsonObject current = result.getAsJsonObject("current");
                            CurrentItem currentItem = new CurrentItem();
                            currentItem.setObjectId(current.get("object_id").getAsString());
                            currentItem.setNode(current.get("node").getAsString());
                            currentItem.setName(current.get("name").getAsString());
                            currentItem.setCategoryId("");
                            currentItem.setSize(current.get("size").getAsString());
                            currentItem.setRegdate(Utils.formatDate(current.get("regdate").getAsString()));
                            currentItem.setModified(Utils.formatDate(current.get("modified").getAsString()));

                            JsonObject lists = result.getAsJsonObject("lists");
                            JsonArray rows = lists.getAsJsonArray("rows");
                            // Each fetched folder becomes the upload target. Going up restores the
                            // previous target from listStack.
                            crrentFileItem = new FileItem();
                            crrentFileItem.setId(currentItem.getObjectId());
                            crrentFileItem.setName(currentItem.getName());
                            ArrayList<FileItem> fileItems = new ArrayList<>();
                            for (int i = 0; i < rows.size(); i++) {
                                FileItem fileItem = new FileItem();
                                JsonObject object = rows.get(i).getAsJsonObject();
                                fileItem.setId(object.get("object_id").getAsString());
                                fileItem.setSObjectType(object.get("object_type").getAsString());
                                fileItem.setSNode(object.get("node").getAsString());
                                fileItem.setName(object.get("name").getAsString());
                                fileItem.setSCreator(object.get("creator").getAsString());
                                fileItem.setSCreatorName(object.get("creator_name").getAsString());
                                fileItem.setSMemo(object.get("memo").getAsString());
                                fileItem.setSize(object.get("size").getAsString());
                                fileItem.setSExtension(object.get("extension").getAsString());
                                fileItem.setRegDate(Utils.formatDate(object.get("regdate").getAsString()));
                                fileItem.setSModifedDate(Utils.formatDate(object.get("modified").getAsString()));
                                if (fileItem.getSObjectType().equals("D")) {
                                    fileItems.add(fileItem);
                                }
                            }
                            StorageListItem listItem = new StorageListItem(currentItem, fileItems);
                            displayStorageList(listItem, false);
                        } else {
                            Toast.makeText(mActivity, (String) dataObject.second, Toast.LENGTH_SHORT).show();
                        }

                    },
                    error -> {
                        dismissProgress();
                        error.printStackTrace();
                    }
            );
        }catch (Exception e)
        {
            dismissProgress();
            e.printStackTrace();
            Toast.makeText(mActivity, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Holds the rows for the ListView. Local listings fill it through addFiles. Prepared lists,
     * such as roots or remote folders, replace it through display.
     */
    class FolderSelectAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<FileItem> items;

        public ArrayList<Bitmap> iconsSmall;
        public String mCurrentPath;

        public FolderSelectAdapter(Context context) {
            mContext = context;
            items = new ArrayList<FileItem>();
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int i) {
            return items.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Reuses row views through a ViewHolder stored as each view's tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            FileItem file = (FileItem) getItem(position);
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_folder_select, parent, false);
                holder = new ViewHolder();
                holder.filename = (TextView)convertView.findViewById(R.id.filename);
                holder.filedate = (TextView)convertView.findViewById(R.id.filedate);
                holder.fileimage = (ImageView)convertView.findViewById(R.id.icon);

                convertView.setTag(holder);
            }
            // Remote rows keep the folder icon. Local rows use the folder icon for directories, an
            // extension-based icon for files, and 0 for paths that do not exist.
            int rId = R.drawable.folder;
            if(MEMORY_TYPE == LOCAL_MEMORY) {
                File f = new File(file.getPath());
                if (f.isDirectory() == true) {
                    String[] pathStr = f.list();
                    int childCnt = 0;
                    if (f.canRead() && pathStr != null) {
                        childCnt = pathStr.length;
                    }
                    rId = R.drawable.folder;

                } else if (f.isFile()) {
                    String fileExtName = ListFunctionUtils.getExtension(f.getName());
                    rId = MimeTypes.getIconForExt(fileExtName);
                } else {
                    rId = 0;
                }
            }


            // An explicit icon, as on category and team entries, wins. A value of 0 falls back to
            // the generic file icon.
            if(file.getIconResoruce() != -1){
                holder.fileimage.setImageResource(file.getIconResoruce());
            }else if (rId != 0) {
                holder.fileimage.setImageResource(rId);
            } else {
                holder.fileimage.setImageResource(R.drawable.file_etc);
            }

            holder.filename.setText(file.getName());
            holder.filedate.setVisibility(View.GONE);

            return convertView;
        }

        /**
         * Clears the current rows and then lists path synchronously.
         */
        public void addFiles(String path) {
            if (!items.isEmpty()) {
                items.clear();
            }

            mCurrentPath = path;
            getFiles();
        }

        /**
         * Keeps the given list itself, so later changes to that list are also seen by the adapter.
         */
        public void display(ArrayList<FileItem> list) {
            items = list;
            notifyDataSetChanged();
        }

        /**
         * When mCurrentPath matches a category name, media listings are used. Otherwise the
         * directory is listed. A failure leaves the list empty. Only entries where mCurrentPath
         * plus the entry name is a directory are kept, and they are sorted by the saved sort type.
         */
        public void getFiles() {
            ArrayList<FileItem> list = null;
            try {
                if (mCurrentPath.equals(mContext.getResources().getString(R.string.category_image))) {
                    list = ListFunctionUtils.listAllImageFiles(mContext);
                } else if (mCurrentPath.equals(mContext.getResources().getString(R.string.category_video))) {
                    list =  ListFunctionUtils.listAllVideoFiles(mContext);
                } else if (mCurrentPath.equals(mContext.getResources().getString(R.string.category_music))) {
                    list =  ListFunctionUtils.listAllAudioFiles(mContext);
                } else {
                    list = ListFunctionUtils.listFiles(mCurrentPath,mContext);
                }
            }catch (Exception e){
                e.printStackTrace();
                list = new ArrayList<>();
            }

            for (FileItem file : list) {
                if (new File(mCurrentPath + "/" + file.getName()).isDirectory()) {
                    items.add(file);
                }
            }

            if (!items.isEmpty()) {
                SortFileUtils.sortList(items, mCurrentPath, MyFileSettings.getSortType());
            }
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView filename;
            TextView filedate;
            ImageView fileimage;
        }
    }

    /**
     * Each call replaces the stored dialog, so dismissProgress only closes the most recent one.
     */
    public void showProgress() {
        progressDialog = Utils.Progress(mActivity, "", "Login...", false, 1);
        progressDialog.show();
    }

    /**
     * The null check covers calls made before any progress dialog has been shown.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Tells spinner selections made by the user apart from selections made in code, and switches
     * the browsed side when allowed.
     */
    public class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

        boolean userSelect = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the spinner still handle the touch normally.
            userSelect = true;
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (userSelect) {
                switch (position){
                    case 0:
                        // With checkFolder set, the destination must stay on the source's side.
                        // Choosing local storage for remote items is refused, and the spinner is
                        // moved back.
                        if(checkFolder && ORI_FILE_TYPE == STORAGE_MEMORY){
                            Toast.makeText(mActivity,mActivity.getString(R.string.dialog_selectfolder_checkfolder), Toast.LENGTH_SHORT).show();
                            spinner.setSelection(1);
                            break;
                        }else{
                            Toast.makeText(mActivity,""+position,Toast.LENGTH_SHORT).show();
                            // MEMORY_TYPE is set first, because firstList chooses local entries or
                            // teams from it.
                            MEMORY_TYPE = LOCAL_MEMORY;
                            firstList();
                            break;
                        }
                    case 1:
                        if(checkFolder && ORI_FILE_TYPE == LOCAL_MEMORY){
                            Toast.makeText(mActivity,mActivity.getString(R.string.dialog_selectfolder_checkfolder), Toast.LENGTH_SHORT).show();
                            spinner.setSelection(0);
                            break;
                        }else {
                            Toast.makeText(mActivity, "" + position, Toast.LENGTH_SHORT).show();
                            MEMORY_TYPE = STORAGE_MEMORY;
                            firstList();
                            break;
                        }

                }
                // The flag is cleared after each user selection, so selections made later in code
                // are ignored until the next touch.
                userSelect = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }
}
