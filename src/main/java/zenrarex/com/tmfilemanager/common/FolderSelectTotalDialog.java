/*
 * Shows a dialog for choosing where clipboard items are copied or moved to: a folder on the phone
 * or a folder in a team's server storage. It opens on a top list of internal storage, an optional
 * SD card and team rows. Local rows are browsed with displayList, which reads the disk. Team rows
 * are browsed with getStorageRoot and getStorageList, which fetch listings asynchronously and pass
 * them to displayStorageList. Server levels are kept on listStack so Up steps back without
 * refetching. On OK, the source kind (static ORI_FILE_TYPE) and the destination kind (MEMORY_TYPE)
 * pick the action: hand the target to a callback, paste locally, or fill the static fields of the
 * upload or download service and start it.
 */
package zenrarex.com.tmfilemanager.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
 * One instance serves one destination choice. After OK it dismisses itself, but only once a folder
 * below the top list is shown.
 */
public class FolderSelectTotalDialog extends Dialog {
    Activity mActivity;

    /**
     * Static, so the value stays set across dialogs until a caller changes it. The themed
     * constructors read it during construction, so it must be set before the dialog is built.
     */
    public static int ORI_FILE_TYPE = 0;//0 is local 1 is Storage
    public static final int LOCAL_MEMORY = 0;
    public static final int STORAGE_MEMORY = 1;
    /**
     * Tapping a team row on the top list sets this to STORAGE_MEMORY, and tapping a local row sets
     * it to LOCAL_MEMORY. It then gates list clicks and Up, picks row icons in the adapter, and
     * picks the branch taken on OK.
     */
    public int MEMORY_TYPE = LOCAL_MEMORY;

    public static String ORI_TEAM_ID;
    public static String ORI_OBJECT_ID;
    /**
     * Only compared with null in firstList, and only when a callback is set. When it is null, no
     * team rows are listed, so the callback flow offers local destinations only.
     */
    public static TeamItem SELECT_TEAM = null;

    /**
     * When set, OK reports the choice through ok(...) instead of pasting locally. cancle(...) gets
     * null on cancel, or the target folder after a download starts.
     */
    AlertCallback LOCAL_PATH_CALLBACK = null;//콜백
    /**
     * Only its id is read. It supplies the server folder id for uploads and for storage-to-storage
     * OK.
     */
    FileItem crrentFileItem;//현재 가르키고 있는 아이템
    /**
     * Picked by index from MultiFragment.teamItams in getStorageRoot. Its id is used for
     * sub-listings and on OK.
     */
    TeamItem selectTeamItem;//현재 가르키고 있는 팀 아이템

    ListView lv;
    RelativeLayout layoutUpper;
    TextView mCancel, mOk;

    /**
     * The local folder shown. disyplayTop resets it to the internal path, so the breadcrumb there
     * does not show the last folder visited.
     */
    String mCurrentPath = Utils.getInternalDirectoryPath();
    /**
     * The constructors that take a mode always set MOVE_MODE to the opposite of COPY_MODE. init
     * reads COPY_MODE to choose the title and the OK label.
     */
    boolean COPY_MODE = true;
    boolean MOVE_MODE = true;

    /**
     * True while the top list is shown. The OK handler does nothing in that state.
     */
    boolean isFIRST = true;
    /**
     * Set when a local top-list row with an icon resource is opened. In displayList's Up handler
     * it sends a folder directly under the internal or SD root back to the top list.
     */
    boolean isCATEGORY = false;
    /**
     * When true, the user cannot pick a destination of the other kind than the source. A local
     * source cannot open team rows, a storage source cannot open local rows, and either attempt
     * shows a toast instead.
     */
    boolean checkFolder;

    ArrayList<FileItem> top3lists;

    private HorizontalScrollView foler_path_scroll_layout;
    private LinearLayout mFoler_path_layout;
    private LinearLayout dialog_copy_info_layout;
    private ImageView dialog_copy_info_icon;

    /**
     * The bottom entry is the top list, pushed by disyplayTop with a null current item. Each
     * server level shown by displayStorageList sits above it, so a size of 2 means a team root is
     * shown.
     */
    Stack<StorageListItem> listStack = new Stack<>();

    ListRefreshListener mListener;

    /**
     * showProgress replaces this on every call, so dismissProgress closes only the latest progress
     * dialog.
     */
    Dialog progressDialog;

    /**
     * This form leaves COPY_MODE true and MEMORY_TYPE local, and uses no theme.
     */
    public FolderSelectTotalDialog(Activity mActivity) {
        super(mActivity);
        this.mActivity = mActivity;

        init();
        firstList();

    }

    /**
     * Sets the mode but does not read ORI_FILE_TYPE, so MEMORY_TYPE starts as LOCAL_MEMORY.
     */
    public FolderSelectTotalDialog(Activity mActivity, boolean COPY_MODE) {
        super(mActivity);
        this.mActivity = mActivity;
        this.COPY_MODE = COPY_MODE;
        this.MOVE_MODE = !COPY_MODE;

        init();
        firstList();
    }

    /**
     * Copies the static ORI_FILE_TYPE into MEMORY_TYPE, so the caller has to set it before
     * construction.
     */
    public FolderSelectTotalDialog(@NonNull Context context, @StyleRes int themeResId, Activity mActivity, boolean COPY_MODE, boolean checkFolder) {
        super(context, themeResId);
        this.mActivity = mActivity;
        this.COPY_MODE = COPY_MODE;
        this.MOVE_MODE = !COPY_MODE;
        this.checkFolder = checkFolder;

        this.MEMORY_TYPE = FolderSelectTotalDialog.ORI_FILE_TYPE;

        init();
        firstList();
    }

    /**
     * Same as the themed form, plus a listener that is refreshed after an upload or download
     * service is started.
     */
    public FolderSelectTotalDialog(@NonNull Context context, @StyleRes int themeResId, Activity mActivity, boolean COPY_MODE, boolean checkFolder, ListRefreshListener mListener) {
        super(context, themeResId);
        this.mActivity = mActivity;
        this.COPY_MODE = COPY_MODE;
        this.MOVE_MODE = !COPY_MODE;
        this.checkFolder = checkFolder;

        MEMORY_TYPE = FolderSelectTotalDialog.ORI_FILE_TYPE;

        this.mListener = mListener;

        init();
        firstList();

    }

    /**
     * The callback is assigned before init and firstList because firstList decides which team rows
     * to list based on whether a callback exists.
     */
    public FolderSelectTotalDialog(@NonNull Context context, @StyleRes int themeResId, Activity mActivity, boolean COPY_MODE, boolean checkFolder, AlertCallback LOCAL_PATH_CALLBACK) {
        super(context, themeResId);
        this.mActivity = mActivity;
        this.COPY_MODE = COPY_MODE;
        this.MOVE_MODE = !COPY_MODE;
        this.checkFolder = checkFolder;

        MEMORY_TYPE = FolderSelectTotalDialog.ORI_FILE_TYPE;
        this.LOCAL_PATH_CALLBACK = LOCAL_PATH_CALLBACK;
        init();
        firstList();
    }

    /**
     * Wraps the caller's listener so that a back press or outside touch also reports cancle(null)
     * to the callback. The wrapper is installed only when this method is called, even if the
     * listener passed in is null.
     */
    @Override
    public void setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(dialog -> {
            if (listener != null) listener.onCancel(dialog);
            if (LOCAL_PATH_CALLBACK != null) LOCAL_PATH_CALLBACK.cancle(null);
        });
    }

    //다이얼로그 뷰 초기화
    void init() {
        // Inflated with no parent and installed as the whole content view at the end of init.
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.dialog_folder_select_total, null);

        dialog_copy_info_icon = (ImageView) root.findViewById(R.id.dialog_copy_info_icon);
        dialog_copy_info_layout = (LinearLayout) root.findViewById(R.id.dialog_copy_info_layout);

        // The info icon toggles the explanation panel and swaps its own icon between the point and
        // close images.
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

        lv = (ListView) root.findViewById(R.id.lv);
        layoutUpper = (RelativeLayout) root.findViewById(R.id.layout_upper);

        foler_path_scroll_layout = (HorizontalScrollView) root.findViewById(R.id.foler_path_scroll_layout);
        mFoler_path_layout = (LinearLayout) root.findViewById(R.id.foler_path_layout);

        mCancel = (TextView) root.findViewById(R.id.cancel);
        mOk = (TextView) root.findViewById(R.id.ok);

        TextView title_tv = (TextView) root.findViewById(R.id.function_title_tv);
        // COPY_MODE alone chooses the title text and the OK button label.
        if (COPY_MODE) {
            title_tv.setText(mActivity.getResources().getString(R.string.snackbar_copy));
            mOk.setText(mActivity.getResources().getString(R.string.menu_copy));
        } else {
            title_tv.setText(mActivity.getResources().getString(R.string.snackbar_move));
            mOk.setText(mActivity.getResources().getString(R.string.menu_move));
        }

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire the cancel listener, so the callback hears cancle(null)
                // once from this button.
                if (LOCAL_PATH_CALLBACK != null) LOCAL_PATH_CALLBACK.cancle(null);
                FolderSelectTotalDialog.this.dismiss();
            }
        });

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the top list no destination folder is chosen, so OK is ignored. It is also
                // disabled there.
                if (!isFIRST) {

                    // Four cases follow: local to local, local to storage, storage to local and
                    // storage to storage. The source kind comes from ORI_FILE_TYPE and the
                    // destination kind from MEMORY_TYPE.
                    if (ORI_FILE_TYPE == LOCAL_MEMORY) {//로컬 의 카피
                        if (MEMORY_TYPE == LOCAL_MEMORY) {// 로컬 -> 로컬
                            if (LOCAL_PATH_CALLBACK != null) {
                                LOCAL_PATH_CALLBACK.ok(null, mCurrentPath);
                            } else {
                                // With no callback, the clipboard is pasted straight into the
                                // folder now shown.
                                new PasteTaskExecutor(mActivity, mCurrentPath).start();
                            }

                        } else { // 로컬 -> 스토리지
                            // The services' static fields act as busy markers: a non-empty
                            // download path means a download is running, and a non-empty upload
                            // team id means an upload is running. An upload starts only when
                            // neither is set. Otherwise a toast names the service in use.
                            if (FileDownLoadService.mCurrentPath != null && FileDownLoadService.mCurrentPath.length() > 0) {
                                Toast.makeText(mActivity, mActivity.getString(R.string.dialog_download_service_used), Toast.LENGTH_SHORT).show();
                            } else if (FileUploadService.mTeam_id == null || FileUploadService.mTeam_id.length() == 0) {
                                // The static fields are filled before startService so the service
                                // finds its team, target folder and file list when it starts.
                                FileUploadService.mTeam_id = selectTeamItem.getId();
                                FileUploadService.mObject_id = crrentFileItem.getId();

                                FileUploadService.uploadFileList = ClipBoard.getClipBoardContents();

                                Intent intent = new Intent(mActivity, FileUploadService.class);
                                mActivity.startService(intent);

                                // Lets the caller refresh its list once the upload service is
                                // started.
                                if (mListener != null) mListener.refresh(null);
                            } else {
                                Toast.makeText(mActivity, mActivity.getString(R.string.dialog_upload_service_used), Toast.LENGTH_SHORT).show();
                            }

                        }

                    } else {// 스토리지의 카피
                        if (MEMORY_TYPE == LOCAL_MEMORY) {//스토리지 -> 로컬
                            // Same busy check, mirrored for downloads: a running upload is tested
                            // first, then the download slot must be empty.
                            if (FileUploadService.mTeam_id != null && FileUploadService.mTeam_id.length() > 0) {
                                Toast.makeText(mActivity, mActivity.getString(R.string.dialog_upload_service_used), Toast.LENGTH_SHORT).show();
                            } else if (FileDownLoadService.mCurrentPath == null || FileDownLoadService.mCurrentPath.length() == 0) {
                                // The download target is the local folder currently shown.
                                FileDownLoadService.mCurrentPath = mCurrentPath;

                                FileDownLoadService.downloadFileList = ClipBoard.getClipBoardContents();

                                Intent intent = new Intent(mActivity, FileDownLoadService.class);
                                mActivity.startService(intent);
                                // The callback's cancel gets the phone folder the service took the files to.
                                if (LOCAL_PATH_CALLBACK != null) LOCAL_PATH_CALLBACK.cancle(mCurrentPath);

                                // Lets the caller refresh its list once the download service is
                                // started.
                                if (mListener != null) mListener.refresh(null);
                            } else {
                                Toast.makeText(mActivity, mActivity.getString(R.string.dialog_download_service_used), Toast.LENGTH_SHORT).show();
                            }

                        } else {//스토리지 => 스토리지
                            // Without a callback, storage-to-storage OK only dismisses the dialog.
                            if (LOCAL_PATH_CALLBACK != null)
                                LOCAL_PATH_CALLBACK.ok(selectTeamItem, crrentFileItem.getId());
                        }

                    }

                    // Runs after every branch, including the busy toasts, so OK always closes the
                    // dialog once past the top list.
                    dismiss();
                }
            }
        });


        setContentView(root);
    }

    //처음 리스트 정의
    public void firstList() {

        // Rebuilt on every call, so returning to the top picks up the current SD card state and
        // the current team list.
        top3lists = new ArrayList<>();


        FileItem localStorage = new FileItem();
        localStorage.setName(mActivity.getResources().getString(R.string.internaldirectory));
        localStorage.setIconResoruce(R.mipmap.list_inner_storage);
        localStorage.setPath(Utils.getInternalDirectoryPath());
        top3lists.add(localStorage);

        // Counts the local rows placed before the team rows. disyplayTop subtracts it to map a
        // tapped row to a team index. Example: internal, SD, team A, team B gives beginTeam 2, so
        // tapping position 3 opens teamItams index 1, team B.
        int beginTeam = 1;

        if (Utils.isSDcardDirectory(true)) {
            FileItem externalStorage = new FileItem();
            externalStorage.setName(mActivity.getResources().getString(R.string.sdcard));
            externalStorage.setIconResoruce(R.mipmap.list_outside_storage);
            externalStorage.setPath(Utils.getSDcardDirectoryPath());
            top3lists.add(externalStorage);
            beginTeam++;
        }


        // Team rows carry the team id as their path and "S" as their object type, which
        // disyplayTop uses to tell them apart from local rows. They are added in teamItams order
        // so that row index minus beginTeam matches the list index.
        if (LOCAL_PATH_CALLBACK == null) {
            if (MultiFragment.teamItams != null && MultiFragment.teamItams.size() > 0) {
                for (TeamItem teamItem : MultiFragment.teamItams) {
                    FileItem team1Storage = new FileItem();
                    team1Storage.setName(teamItem.getTeamName());
                    team1Storage.setPath(teamItem.getId());
                    team1Storage.setIconResoruce(R.mipmap.list_teamstorage);
                    team1Storage.setSObjectType("S");
                    top3lists.add(team1Storage);
                }
            }
        } else {
            // In the callback flow, all teams are listed only when SELECT_TEAM is non-null.
            if (SELECT_TEAM != null) {
                for (TeamItem teamItem : MultiFragment.teamItams) {
                    FileItem team1Storage = new FileItem();
                    team1Storage.setName(teamItem.getTeamName());
                    team1Storage.setPath(teamItem.getId());
                    team1Storage.setIconResoruce(R.mipmap.list_teamstorage);
                    team1Storage.setSObjectType("S");
                    top3lists.add(team1Storage);
                }
            }
        }

        disyplayTop(top3lists, beginTeam);
    }

    //첫화면 스타팅
    public void disyplayTop(ArrayList<FileItem> fileItems, final int addPos) {
        // OK is disabled and greyed on the top list. mCurrentPath is reset so the breadcrumb
        // starts from home.
        isFIRST = true;
        layoutUpper.setVisibility(View.GONE);
        mOk.setVisibility(View.VISIBLE);
        mOk.setEnabled(false);
        mOk.setTextColor(mActivity.getResources().getColorStateList(R.color.main_line));

        mCurrentPath = Utils.getInternalDirectoryPath();

        final FolderSelectAdapter adapter = new FolderSelectAdapter(mActivity);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileItem listItem = (FileItem) lv.getAdapter().getItem(position);

                // A non-empty object type marks a team row. Local rows from firstList leave it
                // unset.
                if (listItem.getSObjectType() != null && listItem.getSObjectType().length() != 0) {

                    if (checkFolder && ORI_FILE_TYPE == LOCAL_MEMORY) {
                        View root = LayoutInflater.from(mActivity).inflate(R.layout.toast_custom_layout, null, false);
                        TextView toast_message = (TextView) root.findViewById(R.id.toast_message);
                        toast_message.setText(mActivity.getString(R.string.dialog_selectfolder_checkfolder));

                        Toast temp = new Toast(mActivity);
                        temp.setDuration(Toast.LENGTH_SHORT);
                        temp.setView(root);
                        temp.show();
                        return;

                    }

                    MEMORY_TYPE = STORAGE_MEMORY;
                    // Converts the row position to an index into MultiFragment.teamItams. See
                    // beginTeam in firstList.
                    getStorageRoot(position - addPos);
                } else {

                    if (checkFolder && ORI_FILE_TYPE == STORAGE_MEMORY) {
                        View root = LayoutInflater.from(mActivity).inflate(R.layout.toast_custom_layout, null, false);
                        TextView toast_message = (TextView) root.findViewById(R.id.toast_message);
                        toast_message.setText(mActivity.getString(R.string.dialog_selectfolder_checkfolder));

                        Toast temp = new Toast(mActivity);
                        temp.setDuration(Toast.LENGTH_SHORT);
                        temp.setView(root);
                        temp.show();
                        return;
                    }

                    MEMORY_TYPE = LOCAL_MEMORY;
                    File file = new File(listItem.getPath());
                    FileItem item = (FileItem) lv.getAdapter().getItem(position);
                    // Rows built in firstList all set an icon, so opening internal or SD storage
                    // from here turns on isCATEGORY.
                    if (item.getIconResoruce() != -1) {
                        isCATEGORY = true;
                    }

                    // Only directories are opened. A row whose path is not a readable directory
                    // does nothing.
                    if (file.isDirectory()) {
                        displayList(file.getAbsolutePath());
                    }
                }
            }
        });

        adapter.display(fileItems);


        // Starts a fresh stack with the top list as its base. A new StorageListItem with a null
        // current item marks that level.
        listStack = new Stack<>();
        StorageListItem custom = new StorageListItem(null, fileItems);
        listStack.add(custom);

        // Posted so the scroll runs after the breadcrumb views are laid out, leaving the deepest
        // segment in view.
        foler_path_scroll_layout.post(new Runnable() {
            @Override
            public void run() {
                foler_path_scroll_layout.fullScroll(View.FOCUS_RIGHT);
            }
        });

        setFolderFathLayout(mCurrentPath, true);
    }

    //디스플레이리스트 .. 안드로이드 폴더.
    public void displayList(final String path) {
        // Any local folder is a valid target, so OK is enabled and coloured pink.
        isFIRST = false;
        layoutUpper.setVisibility(View.VISIBLE);
        mOk.setVisibility(View.VISIBLE);
        mOk.setEnabled(true);
        mOk.setTextColor(mActivity.getResources().getColorStateList(R.color.main_font_color_pink));

        mCurrentPath = path;

        final FolderSelectAdapter adapter = new FolderSelectAdapter(mActivity);
        // The adapter reads the folder from disk before it is attached to the list.
        adapter.addFiles(mCurrentPath);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Local rows only navigate while MEMORY_TYPE is local. Each tap rebuilds the
                // adapter for the child folder.
                if (MEMORY_TYPE == LOCAL_MEMORY) {
                    File file = new File(((FileItem) lv.getAdapter().getItem(position)).getPath());
                    if (file.isDirectory()) {
                        displayList(file.getAbsolutePath());
                    }
                }
            }
        });


        layoutUpper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MEMORY_TYPE == LOCAL_MEMORY) {
                    // Up goes to the top list when the shown folder is a storage root, or is
                    // directly under a root and isCATEGORY is set. Otherwise it opens the parent.
                    // Example with internal root /r: from /r/a/b Up opens /r/a, and from /r/a it
                    // returns to the top list.
                    File file = new File(mCurrentPath);
                    if (file.getParent().equals(Utils.getInternalDirectoryPath()) && isCATEGORY) {
                        firstList();
                    } else if (file.getParent().equals(Utils.getSDcardDirectoryPath()) && isCATEGORY) {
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
                foler_path_scroll_layout.fullScroll(View.FOCUS_RIGHT);
            }
        });
        setFolderFathLayout(mCurrentPath, false);
    }

    // 스토리지 리스트 .. storage folder
    public void displayStorageList(final StorageListItem list, boolean xFlag) {
        // Any server folder level is a valid target, so OK is enabled and coloured pink.
        isFIRST = false;
        layoutUpper.setVisibility(View.VISIBLE);
        mOk.setVisibility(View.VISIBLE);
        mOk.setEnabled(true);
        mOk.setTextColor(mActivity.getResources().getColorStateList(R.color.main_font_color_pink));

        final FolderSelectAdapter adapter = new FolderSelectAdapter(mActivity);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes this level's list, which holds folder rows only.
                if (MEMORY_TYPE != LOCAL_MEMORY) {//스토리즈 일때
                    // The clicked row becomes the target only when its listing arrives and
                    // displayStorageList shows it; a failed listing leaves the shown folder.
                    getStorageList(selectTeamItem.getId(), list.getList().get(position).getId());
                }
            }
        });


        layoutUpper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MEMORY_TYPE != LOCAL_MEMORY) {//스토리지 일때


                    // Example: with the stack holding base, root and sub1 (size 3), Up pops sub1
                    // and redraws root without pushing it again. At size 2 the team root is shown,
                    // and Up returns to the top list.
                    if (listStack.size() <= 2) {
                        firstList();
                    } else {
                        listStack.pop();
                        displayStorageList(listStack.get(listStack.size() - 1), true);
                    }

                }
            }
        });

        // When xFlag is true, the level is being redrawn from the stack, so it is not pushed
        // twice. crrentFileItem is set to the shown level's object id, after a listing arrived or
        // on Up, so that OK targets the folder now shown.
        if (!xFlag) {
            listStack.add(list);
        }
        crrentFileItem = new FileItem();
        crrentFileItem.setId(list.getCurrentItem().getObjectId());


        adapter.display(list.getList());

        foler_path_scroll_layout.post(new Runnable() {
            @Override
            public void run() {
                foler_path_scroll_layout.fullScroll(View.FOCUS_RIGHT);
            }
        });

        // A server folder name without "/" takes the plain-segment branch of setFolderFathLayout,
        // so the breadcrumb shows just that name.
        setFolderFathLayout(list.getCurrentItem().getName(), false);

    }

    /**
     * Rebuilds the breadcrumb. A local path is rewritten as "/HHOOMMEE/<last segment of the
     * root>/rest", and each segment becomes a view tagged with the real path accumulated so far.
     * Example with internal root /a/b and path /a/b/c: the text becomes /HHOOMMEE/b/c and
     * tempHomePath becomes /a. The views are home (tag /a), the internal-storage label (tag /a/b)
     * and c (tag /a/b/c).
     */
    public void setFolderFathLayout(String path, boolean isFirst) {
        mFoler_path_layout.removeAllViews();

        String tempHomePath = "";
        String tempPath = "";
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        boolean isLocal = true;

        // On the top list only the home marker remains, so just the home view is added.
        if (isFirst) {
            path = File.separator + "HHOOMMEE";
        } else if (path.contains(Utils.getInternalDirectoryPath())) {
            String[] strArray = Utils.getInternalDirectoryPath().split("/");
            path = File.separator + "HHOOMMEE" + File.separator + strArray[strArray.length - 1] + path.replaceFirst(Utils.getInternalDirectoryPath(), "");
            // Drops the root's last segment to get its parent, which the home view's tag starts
            // from.
            tempHomePath = Utils.getInternalDirectoryPath().replaceFirst(File.separator + strArray[strArray.length - 1], "");
            isLocal = true;
        } else if (Utils.isSDcardDirectory(true) && path.contains(Utils.getSDcardDirectoryPath())) {
            String[] strArray = Utils.getSDcardDirectoryPath().split("/");
            path = File.separator + "HHOOMMEE" + File.separator + strArray[strArray.length - 1] + path.replaceFirst(Utils.getSDcardDirectoryPath(), "");
            tempHomePath = Utils.getSDcardDirectoryPath().replaceFirst(File.separator + strArray[strArray.length - 1], "");
            isLocal = false;
        }


        String[] strArray = path.split("/");
        // A path with no separator, such as a server folder name or a category name, skips the
        // per-segment loop.
        if (path.contains("/") && strArray.length > 1) {
            int path_name = -1;
            for (int i = 1; i < strArray.length; i++) {
                String pathName = strArray[i];
                if (pathName.equals("HHOOMMEE")) {
                    View pathView = inflater.inflate(R.layout.frag_folder_path_item_home, null, false);
                    tempPath += tempHomePath;
                    pathView.setTag(tempPath);
                    path_name = i;
                    // The home segment always returns to the top list, whatever was shown.
                    pathView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            firstList();
                        }
                    });
                    mFoler_path_layout.addView(pathView);
                } else {
                    View pathView = inflater.inflate(R.layout.frag_folder_path_item, null, false);
                    TextView path_tv = (TextView) pathView.findViewById(R.id.foler_path);
                    // The segment right after home is the storage root itself, so it shows the
                    // localised internal or SD label instead of its folder name.
                    if (path_name == i - 1) {
                        if (isLocal) {
                            path_tv.setText("/" + mActivity.getString(R.string.internaldirectory));
                        } else {
                            path_tv.setText("/" + mActivity.getString(R.string.sdcard));
                        }
                    } else {
                        path_tv.setText("/" + pathName);
                    }
                    tempPath += "/" + pathName;
                    pathView.setTag(tempPath);

                    pathView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each segment reopens its accumulated local path.
                            displayList((String) v.getTag());
                        }
                    });

                    mFoler_path_layout.addView(pathView);
                }
            }
        } else {

            View pathView = inflater.inflate(R.layout.frag_folder_path_item, null, false);
            TextView path_tv = (TextView) pathView.findViewById(R.id.foler_path);
            // A category name gets a leading "/" and a home view in front of it. Any other single
            // name is shown as it is.
            if (path.equals(mActivity.getString(R.string.category_document))
                    || path.equals(mActivity.getString(R.string.category_recentfile))
                    || path.equals(mActivity.getString(R.string.category_largefile))
                    || path.equals(mActivity.getString(R.string.category_image))
                    || path.equals(mActivity.getString(R.string.category_video))
                    || path.equals(mActivity.getString(R.string.category_favorite))
                    || path.equals(mActivity.getString(R.string.category_download))
                    || path.equals(mActivity.getString(R.string.category_music))) {
                path = File.separator + path;

                View homeView = inflater.inflate(R.layout.frag_folder_path_item_home, null, false);
                homeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        firstList();
                    }
                });
                mFoler_path_layout.addView(homeView);
            }

            path_tv.setText(path);

            mFoler_path_layout.addView(pathView);
        }


    }

    //스토리지 홈 구하기.
    public void getStorageRoot(int pos) {
        // pos comes from disyplayTop's row-minus-beginTeam mapping and indexes
        // MultiFragment.teamItams directly.
        selectTeamItem = MultiFragment.teamItams.get(pos);
        try {
            // The progress dialog is closed on every outcome: in doOnError, on success, in onError
            // and in the catch.
            showProgress();
            JMF_network.getRootPath(selectTeamItem.getId())
                    .flatMap(pair -> Observable.just(pair))
                    .doOnError(throwable -> {
                        dismissProgress();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pair -> {
                        dismissProgress();
                        // pair.first reports success. pair.second is then the JSON response, or on
                        // failure a message string shown as a toast.
                        if ((Boolean) pair.first) {
                            // 성공했을때.
                            Log.i("JMF getRootPath", "=>=>" + ((JsonObject) pair.second).toString());

                            JsonObject resultObj = ((JsonObject) pair.second).getAsJsonObject("result");
                            JsonObject currentObj = resultObj.getAsJsonObject("current");

                            CurrentItem currentItem = new CurrentItem();
                            currentItem.setObjectId(currentObj.get("object_id").getAsString());
                            currentItem.setNode(currentObj.get("node").getAsString());
                            currentItem.setName(currentObj.get("name").getAsString());
                            currentItem.setSize(currentObj.get("size").getAsString());
                            currentItem.setRegdate(Utils.formatDate(currentObj.get("regdate").getAsString()));
                            currentItem.setModified(Utils.formatDate(currentObj.get("modified").getAsString()));


                            JsonObject listsObj = resultObj.getAsJsonObject("lists");
                            JsonArray rowArray = listsObj.getAsJsonArray("rows");

                            // Points OK at the team root as soon as it arrives. displayStorageList
                            // sets the same id again.
                            crrentFileItem = new FileItem();
                            crrentFileItem.setId(currentItem.getObjectId());
                            crrentFileItem.setName(currentItem.getName());

                            ArrayList<FileItem> fileItems = new ArrayList<FileItem>();

                            for (int i = 0; i < rowArray.size(); i++) {

                                FileItem item = new FileItem();
                                JsonObject cell = rowArray.get(i).getAsJsonObject();
                                item.setId(cell.get("object_id").getAsString());
                                item.setSObjectType(cell.get("object_type").getAsString());
                                item.setSNode(cell.get("node").getAsString());
                                item.setName(cell.get("name").getAsString());
                                item.setSCreator(cell.get("creator").getAsString());
                                item.setSCreatorName(cell.get("creator_name").getAsString());
                                item.setSMemo(cell.get("memo").getAsString());
                                item.setSize(cell.get("size").getAsString());
                                item.setSExtension(cell.get("extension").getAsString());
                                item.setRegDate(Utils.formatDate(cell.get("regdate").getAsString()));
                                item.setSModifedDate(Utils.formatDate(cell.get("modified").getAsString()));

                                // Only rows of type "D" are kept, so the dialog lists server
                                // folders and never files.
                                if (item.getSObjectType().equals("D")) {
                                    fileItems.add(item);
                                }
                            }

                            // Pushed as a new level on top of the base, making the stack size 2.
                            displayStorageList(new StorageListItem(currentItem, fileItems), false);


                        } else {
                            // 실패했을때.
                            Toast.makeText(mActivity, (String) pair.second, Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> {
                        dismissProgress();
                        throwable.printStackTrace();
                        Toast.makeText(mActivity, "Sever URL Error...", Toast.LENGTH_SHORT).show();
                    });
        } catch (Exception e) {
            dismissProgress();
            e.printStackTrace();
            Toast.makeText(mActivity, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    //스토리지 데이터.
    public void getStorageList(String teamID, String objectID) {
        try {
            showProgress();
            // The sort argument is a sign followed by a field name: "+" when reverse sort is on,
            // "-" otherwise. Example: reverse off with sort type 2 gives "-size". Any type outside
            // 0 to 3 falls back to name.
            String config = "";
            if (MyFileSettings.getSortReverse()) config += "+";
            else config += "-";

            switch (MyFileSettings.getSortType()) {
                case 0:
                    config += "name";
                    break;
                case 1:
                    config += "extension";
                    break;
                case 2:
                    config += "size";
                    break;
                case 3:
                    config += "regdate";
                    break;
                default:
                    config += "name";
                    break;
            }
            JMF_network.getFolderList(teamID, objectID, config, "10000", "", "")
                    .flatMap(pair -> Observable.just(pair))
                    .doOnError(throwable -> {
                        dismissProgress();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pair -> {
                        dismissProgress();
                        if ((Boolean) pair.first) {
                            // 성공했을때.
                            Log.i("JMF getStorageList", "=>=>" + ((JsonObject) pair.second).toString());

                            JsonObject resultObj = ((JsonObject) pair.second).getAsJsonObject("result");
                            JsonObject currentObj = resultObj.getAsJsonObject("current");

                            CurrentItem currentItem = new CurrentItem();
                            currentItem.setObjectId(currentObj.get("object_id").getAsString());
                            currentItem.setNode(currentObj.get("node").getAsString());
                            currentItem.setName(currentObj.get("name").getAsString());
                            // Unlike the root listing, this sets an empty category id.
                            currentItem.setCategoryId("");
                            currentItem.setSize(currentObj.get("size").getAsString());
                            currentItem.setRegdate(Utils.formatDate(currentObj.get("regdate").getAsString()));
                            currentItem.setModified(Utils.formatDate(currentObj.get("modified").getAsString()));

                            JsonObject listsObj = resultObj.getAsJsonObject("lists");
                            JsonArray rowArray = listsObj.getAsJsonArray("rows");

                            ArrayList<FileItem> fileItems = new ArrayList<FileItem>();

                            for (int i = 0; i < rowArray.size(); i++) {
                                FileItem item = new FileItem();
                                JsonObject cell = rowArray.get(i).getAsJsonObject();
                                item.setId(cell.get("object_id").getAsString());
                                item.setSObjectType(cell.get("object_type").getAsString());
                                item.setSNode(cell.get("node").getAsString());
                                item.setName(cell.get("name").getAsString());
                                item.setSCreator(cell.get("creator").getAsString());
                                item.setSCreatorName(cell.get("creator_name").getAsString());
                                item.setSMemo(cell.get("memo").getAsString());
                                item.setSize(cell.get("size").getAsString());
                                item.setSExtension(cell.get("extension").getAsString());
                                item.setRegDate(Utils.formatDate(cell.get("regdate").getAsString()));
                                item.setSModifedDate(Utils.formatDate(cell.get("modified").getAsString()));

                                // Files are dropped here as well, leaving only folders that can be
                                // opened or targeted.
                                if (item.getSObjectType().equals("D")) {
                                    fileItems.add(item);
                                }
                            }

                            // A new level is pushed. The displayStorageList called from Up passes
                            // true instead, so the stack is not grown there.
                            displayStorageList(new StorageListItem(currentItem, fileItems), false);


                        } else {
                            // 실패했을때.
                            Toast.makeText(mActivity, (String) pair.second, Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> {
                        dismissProgress();
                        throwable.printStackTrace();
                        Toast.makeText(mActivity, "Sever URL Error...", Toast.LENGTH_SHORT).show();
                    });
        } catch (Exception e) {
            dismissProgress();
            e.printStackTrace();
            Toast.makeText(mActivity, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    //Progress 열기
    public void showProgress() {
        // A new progress dialog is made for each request, and the field keeps only the newest.
        this.progressDialog = Utils.Progress(mActivity, "", "Login...", false, 1);
        this.progressDialog.show();
    }

    //Progress 닫기
    public void dismissProgress() {
        // The null check covers a call made before any request has shown a progress dialog.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }


    /**
     * Holds the rows of one level. display swaps in a ready list (top list or server level), while
     * addFiles fills it from a local folder.
     */
    class FolderSelectAdapter extends BaseAdapter {
        Context mContext;
        private class ViewHolder {
            ImageView fileimage;
            TextView filename;
            TextView filedate;
        }

        /**
         * Separate from the dialog's field of the same name. getFiles reads this one.
         */
        public String mCurrentPath;
        ArrayList<FileItem> items;
        public ArrayList<Bitmap> iconsSmall;

        public FolderSelectAdapter(Context context) {
            this.mContext = context;
            items = new ArrayList<FileItem>();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FileItem item = (FileItem) getItem(position);
            ViewHolder holder;
            int id = 0;

            // A recycled row brings its ViewHolder in its tag, so the child views are not looked
            // up again.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();

            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_folder_select, parent, false);
                holder = new ViewHolder();
                holder.filename = (TextView) convertView.findViewById(R.id.filename);
                holder.filedate = (TextView) convertView.findViewById(R.id.filedate);
                holder.fileimage = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);

            }

            // The outer dialog's MEMORY_TYPE is read when each row is bound. A local folder gets
            // the filled-folder icon only when it is readable and has entries, and a file gets an
            // icon by extension. Server rows always get the plain folder icon.
            if (MEMORY_TYPE == LOCAL_MEMORY) {
                File file = new File(item.getPath());
                if (file.isDirectory()) {
                    String[] filePath = file.list();
                    if (file.canRead() && filePath != null && filePath.length > 0)
                        id = R.drawable.fd_contain_l;
                    else
                        id = R.drawable.fd_l;
                } else if (file.isFile()) {
                    String extension = ListFunctionUtils.getExtension(file.getName());
                    id = MimeTypes.getIconForExt(extension);
                }
            } else {
                id = R.drawable.folder;
            }


            // Any icon resource other than -1 on the item wins, which covers the top-list rows.
            // Otherwise the computed id is used, then the generic file icon.
            if (item.getIconResoruce() != -1) {
                holder.fileimage.setImageResource(item.getIconResoruce());
            } else if (id != 0) {
                holder.fileimage.setImageResource(id);
            } else {
                holder.fileimage.setImageResource(R.drawable.file_etc);
            }


            holder.filename.setText(item.getName());

            // Rows in this dialog never show a date.
            holder.filedate.setVisibility(View.GONE);
            return convertView;
        }

        /**
         * mCurrentPath must be set before getFiles runs, because getFiles lists that path.
         */
        public void addFiles(String parent) {
            if (!items.isEmpty()) {
                items.clear();
            }
            this.mCurrentPath = parent;
            getFiles();
        }

        public void display(ArrayList<FileItem> items) {
            // Stores the caller's list itself, so the same object is shared with the list kept on
            // listStack.
            this.items = items;
            notifyDataSetChanged();
        }


        public void getFiles() {
            ArrayList<FileItem> fileItems = null;
            try {
                // The image, video and music category names load media lists. Any other value is
                // treated as a folder path.
                if (mCurrentPath.equals(mContext.getResources().getString(R.string.category_image))) {
                    fileItems = ListFunctionUtils.listAllImageFiles(mContext);
                } else if (mCurrentPath.equals(mContext.getResources().getString(R.string.category_video))) {
                    fileItems = ListFunctionUtils.listAllVideoFiles(mContext);
                } else if (mCurrentPath.equals(mContext.getResources().getString(R.string.category_music))) {
                    fileItems = ListFunctionUtils.listAllAudioFiles(mContext);
                } else {
                    fileItems = ListFunctionUtils.listFolders(mCurrentPath, mContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fileItems != null) {
                for (FileItem fileItem : fileItems) {
                    // Keeps an entry only if mCurrentPath plus "/" plus its name is a directory,
                    // so the list holds folders only.
                    File file = new File(mCurrentPath + "/" + fileItem.getName());
                    if (file.isDirectory()) {
                        this.items.add(fileItem);
                    }
                }
            }

            // Sorted by the user's chosen sort type. An empty list is left as it is.
            if (!this.items.isEmpty()) {
                SortFileUtils.sortList(this.items, this.mCurrentPath, MyFileSettings.getSortType());
            }


            notifyDataSetChanged();

        }


    }
}
