/*
 * Shows the files kept in a hidden folder behind a four-digit PIN keypad, and lets the user open,
 * sort, select, copy, move, return and delete them. onCreateView inflates the layout, and
 * initLayout wires the views and calls changeListView, which builds the SecretFolderAdapter and
 * lists mCurrentPath through folderListDisplay. Then either the unlock keypad
 * (checkPassword(false)) or the two-pass PIN setup (initSetting) opens over mHide_layout, which
 * covers the list until a correct code is entered. The static flags mActionMode and mPasswordMode
 * are shared by every instance. mDialog is one slot reused by every dialog the fragment opens.
 * Toolbar changes go through the hosting MainActivity.
 */
package zenrarex.com.tmfilemanager.fagment;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.InitActivity;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.activity.viewer.ImageSlideViewerActivity;
import zenrarex.com.tmfilemanager.adapter.SecretFolderAdapter;
import zenrarex.com.tmfilemanager.common.AlertCallback;
import zenrarex.com.tmfilemanager.common.ClipBoard;
import zenrarex.com.tmfilemanager.common.FolderSelectTotalDialog;
import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.SecretFileItem;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;

/**
 * Each method casts mMainContext to MainActivity, so the fragment only works inside that activity;
 * the static fields are shared by all instances rather than held per fragment.
 */
public class SecretFolderFragment extends Fragment {
    /**
     * Null only when the no-argument constructor was used; onCreateView and onActivityCreated
     * treat null as the signal to restart the app instead of building the screen.
     */
    public Context mMainContext;
    /**
     * Folder currently listed; folderListDisplay rewrites it on every navigation, and
     * onBackPressed walks up from it.
     */
    public String mCurrentPath;
    /**
     * Back-navigation boundary: when the user presses Back while mCurrentPath equals this, the
     * fragment hands control to initFragment instead of showing the parent folder.
     */
    public String mStartPath;
    /**
     * Maps a folder path to the first visible list row saved when the user left that folder for a
     * child; setScrollPosition removes each entry once it has been used.
     */
    HashMap<String, Integer> listPositionMap;

    /**
     * Horizontal strip holding the breadcrumb views that setFolderFathLayout builds.
     */
    private HorizontalScrollView foler_path_scroll_layout;
    private LinearLayout mFoler_path_layout;
    /**
     * Overlay shown while the folder is locked and hidden again once a PIN is accepted or set.
     */
    private LinearLayout mHide_layout;
    private AbsListView mListView;
    /**
     * Bound and given the empty view, but changeListView keeps it GONE; only mListView shows
     * items.
     */
    private GridView mGridView;

    private SecretFolderAdapter mSecretFolderAdapter;
    /**
     * True while rows are being selected; taps then check rows instead of opening them, and the
     * toolbar shows the action menu.
     */
    public static boolean mActionMode;

    private LinearLayout list_bottom_menu;
    private ImageView list_bottom_menu_sort;
    private ImageView list_bottom_menu_check;

    /**
     * Shared by the sort, delete, account and PIN dialogs, so opening one replaces the reference
     * to the last; onResume and onDestroyView look at whichever was opened last.
     */
    Dialog mDialog;
    TextView title_info;
    TextView comment;
    /**
     * Digits typed so far on the keypad, at most four; cleared on each wrong entry and each new
     * keypad.
     */
    private String mPassword = "";
    /**
     * During PIN setup, holds the first entry until the second one is compared with it; empty
     * means the first entry has not been made yet.
     */
    private String mConfirmPassword = "";
    /**
     * Four indicator dots, filled in order as digits are typed and emptied on backspace or reset.
     */
    TextView password_1;
    TextView password_2;
    TextView password_3;
    TextView password_4;
    TextView forgot_password_btn;
    TextView cancel;
    TextView ok;

    /**
     * When true, onResume puts the lock keypad back up; an item click clears it before starting a
     * viewer so that returning from the viewer skips one prompt, and onResume then sets it back to
     * true.
     */
    public static boolean mPasswordMode = true;

    /**
     * Leaves mMainContext null, which onCreateView handles by relaunching InitActivity; retaining
     * the instance keeps fields such as mCurrentPath across configuration changes.
     */
    public SecretFolderFragment() {
        setRetainInstance(true);
    }

    @SuppressLint("ValidFragment")
    public SecretFolderFragment(Context context, String currentPath) {
        mMainContext = context;
        mCurrentPath = currentPath;
        setRetainInstance(true);
    }

    @SuppressLint("ValidFragment")
    public SecretFolderFragment(Context context, String currentPath, boolean startFolder) {
        mMainContext = context;
        mCurrentPath = currentPath;
        if (startFolder) {
            mStartPath = currentPath;
        } else {
            mStartPath = null;
        }
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A retained instance is attached to each new activity, so the context follows it.
        if (mMainContext != null)
            mMainContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a host context the toolbar casts below cannot run, so the app restarts at
        // InitActivity with SINGLE_TOP and CLEAR_TOP, which clears the activities above it,
        // finishes this one and returns no view.
        if (mMainContext == null) {
            Intent intent = new Intent(getActivity(), InitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
            return null;
        }
        ((MainActivity)mMainContext).toolbar.setBackgroundResource(R.color.secret_top_bg);
        // initLayout must run before the PIN check, because checkPassword shows mHide_layout,
        // which initLayout binds.
        View view = inflater.inflate(R.layout.frag_secretfolder, container, false);
        initLayout(inflater, view);
        // A non-empty stored password means the folder is already set up, so the unlock keypad
        // opens; otherwise the two-pass setup keypad opens.
        String secret_user_password = MainActivity.mMds.getSecretUserPassword();
        if (secret_user_password != null && secret_user_password.length() > 0) {
            checkPassword(false);
        } else {
            initSetting();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Same null guard as onCreateView, which has already started InitActivity; the toolbar
        // calls below would fail without a host.
        if (mMainContext == null) {
            super.onActivityCreated(savedInstanceState);
            return;
        }
        ((MainActivity)mMainContext).finishSearchMode();
        ((MainActivity)mMainContext).toolbarMenu(R.menu.secret_mode);
        ((MainActivity)getActivity()).setTitle(getResources().getString(R.string.left_menu_secretfolder));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Re-prompts unless the lock keypad is already up (a dialog showing while the overlay is
        // visible). For example, after unlocking and opening the sort dialog, leaving and coming
        // back dismisses the sort dialog and shows a fresh keypad. mDialog is null before any
        // dialog opens, so nothing happens then.
        if (mPasswordMode && mDialog != null && !(mDialog.isShowing() && mHide_layout.getVisibility() == View.VISIBLE)) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            checkPassword(false);
        }
        // Restores the default after a viewer return, so later resumes lock again.
        if (!mPasswordMode) {
            mPasswordMode = true;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to the activity window, so it is closed before the fragment's view
        // goes away.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds the views from the inflated layout, attaches the bottom-menu listeners, then builds
     * the adapter and starts out of action mode.
     */
    public void initLayout(LayoutInflater inflater, View view) {
        listPositionMap = new HashMap<>();

        foler_path_scroll_layout = (HorizontalScrollView) view.findViewById(R.id.foler_path_scroll_layout);
        mFoler_path_layout = (LinearLayout) view.findViewById(R.id.foler_path_layout);
        mHide_layout = (LinearLayout) view.findViewById(R.id.hide_layout);

        // List and grid share one empty-state view, so whichever is visible shows it when there
        // are no items.
        mListView = (ListView) view.findViewById(R.id.secretfolder_listview);
        mListView.setEmptyView(view.findViewById(R.id.empty_layout));
        mGridView = (GridView) view.findViewById(R.id.secretfolder_gridview);
        mGridView.setEmptyView(view.findViewById(R.id.empty_layout));

        list_bottom_menu = (LinearLayout) view.findViewById(R.id.list_bottom_menu);
        list_bottom_menu_sort = (ImageView) view.findViewById(R.id.list_bottom_menu_sort);
        list_bottom_menu_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSetSort();
            }
        });
        list_bottom_menu_check = (ImageView) view.findViewById(R.id.list_bottom_menu_check);
        list_bottom_menu_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check icon switches selection mode on or off.
                if (mActionMode) {
                    finishActionMode();
                } else {
                    setActionMode();
                }
            }
        });

        // Order matters: changeListView creates mSecretFolderAdapter, which finishActionMode uses
        // to clear the checks.
        changeListView();
        finishActionMode();
    }

    /**
     * Only shows the no-selection toast; it does not switch between the list and the grid.
     */
    public void changeListGridView() {
        Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates a new adapter, shows the list and hides the grid, installs the tap and long-press
     * handlers, then loads the current folder.
     */
    public void changeListView() {
        changeActionModeList();

        // The second argument is null; the adapter loads its items itself when addFiles is called
        // from folderListDisplay.
        mSecretFolderAdapter = new SecretFolderAdapter(getActivity(), null);

        mListView.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.GONE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In selection mode a tap only changes row i's check state through the adapter,
                // then redraws the rows.
                if (mActionMode) {
                    mSecretFolderAdapter.setCheck(i);
                    mSecretFolderAdapter.notifyDataSetChanged();
                } else {
                    // The row's current path is where the hidden copy lives, so that path is what
                    // is opened or browsed.
                    File mFile = new File(((SecretFileItem)((ListView)adapterView).getAdapter().getItem(i)).getCurrentPath());
                    if (mFile.isDirectory()) {
                        // The first directory entered becomes the Back boundary when none was
                        // given at construction.
                        if (mStartPath == null) {
                            mStartPath = mFile.getAbsolutePath();
                        }
                        // Saves the row position under the folder being left, so returning to it
                        // restores the view. For example, at row 12 of /a opening /a/b stores {/a:
                        // 12}; /a/b opens at row 0; Back to /a restores 12 and drops the entry.
                        listPositionMap.put(mCurrentPath, mListView.getFirstVisiblePosition());
                        folderListDisplay(mFile.getAbsolutePath());
                    } else {
                        // Opening a file starts another activity; clearing the flag makes the next
                        // onResume skip the lock prompt once.
                        mPasswordMode = false;
                        if (MimeTypes.isPicture(((SecretFileItem)((ListView)adapterView).getAdapter().getItem(i)).getName())) {
                            Intent intent = new Intent(mMainContext, ImageSlideViewerActivity.class);
                            // The viewer takes its data through static fields: the adapter's whole
                            // image list, and the count of entries before the one whose path
                            // matches the tapped file. With images [x, y, z], tapping z gives
                            // position 2; if no path matches, the position ends equal to the list
                            // size.
                            ImageSlideViewerActivity.mDataSource = mSecretFolderAdapter.getImageList();
                            ImageSlideViewerActivity.mPosition = 0;
                            for (FileItem fi : ImageSlideViewerActivity.mDataSource) {
                                if (fi.getPath().equals(mFile.getPath())) {
                                    break;
                                }
                                ImageSlideViewerActivity.mPosition++;
                            }
                            ((MainActivity)mMainContext).startActivityForResult(intent, 0);
                        } else  {
                            // Anything that is not a picture is handed to Utils.openFile.
                            Utils.openFile(mMainContext, mFile);
                        }
                    }
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press checks the row and enters selection mode; returning true consumes
                // the gesture, so the normal click handler does not also run.
                mSecretFolderAdapter.setCheck(i);
                setActionMode();
                return true;
            }
        });

        mListView.setAdapter(mSecretFolderAdapter);

        // Lists the folder given at construction, which also builds the breadcrumb.
        folderListDisplay(mCurrentPath);
    }

    /**
     * Restores the saved first-visible row for lastPath, or row 0 when none was saved; the entry
     * is removed so each saved position is used only once.
     */
    public void setScrollPosition(String lastPath) {
        int listscrollPosition = 0;
        if (listPositionMap.containsKey(lastPath)) {
            listscrollPosition = listPositionMap.get(lastPath);
            listPositionMap.remove(lastPath);
        }
        mListView.setSelection(listscrollPosition);
    }

    /**
     * Sets mCurrentPath, rebuilds the breadcrumb, reloads the adapter and restores the scroll
     * position. addFiles takes no argument, so filePath affects only mCurrentPath, the breadcrumb
     * and the scroll position here.
     */
    public void folderListDisplay(String filePath) {
        mCurrentPath = filePath;
        setFolderFathLayout(mCurrentPath);

        // Posted so the scroll runs after the new breadcrumb views are laid out; scrolling right
        // away would use the old width and could stop short of the last crumb.
        foler_path_scroll_layout.post(new Runnable() {
            @Override
            public void run() {
                foler_path_scroll_layout.fullScroll(View.FOCUS_RIGHT);
            }
        });

        mSecretFolderAdapter.addFiles();

        setScrollPosition(filePath);
    }

    /**
     * Normal browsing calls this with searchMode false.
     */
    public void setFolderFathLayout(String foler_path) {
        setFolderFathLayout(foler_path, false);
    }

    /**
     * Builds the breadcrumb. A path under the internal or SD root is rewritten with a HHOOMMEE
     * marker. With root /storage/emulated/0 and path /storage/emulated/0/DCIM/x, mPathNmae becomes
     * /HHOOMMEE/0/DCIM/x and mRootPath becomes /storage/emulated. The crumbs are then home (tag
     * /storage/emulated), the localized storage name (tag /storage/emulated/0), /DCIM and /x, each
     * tagged with its full path.
     */
    public void setFolderFathLayout(String foler_path, boolean searchMode) {
        boolean mInternal = true;
        String mPathNmae = foler_path;
        String mRootPath = "";
        if (foler_path.contains(Utils.getInternalDirectoryPath())) {
            String temps[] = Utils.getInternalDirectoryPath().split("/");
            mPathNmae = File.separator + "HHOOMMEE" + File.separator + temps[temps.length - 1] + foler_path.replaceFirst(Utils.getInternalDirectoryPath(), "");
            mRootPath = Utils.getInternalDirectoryPath().replaceFirst(File.separator + temps[temps.length - 1], "");
            mInternal = true;
        } else if (Utils.isSDcardDirectory(true) && foler_path.contains(Utils.getSDcardDirectoryPath())) {
            String temps[] = Utils.getSDcardDirectoryPath().split("/");
            mPathNmae = File.separator + "HHOOMMEE" + File.separator + temps[temps.length - 1] + foler_path.replaceFirst(Utils.getSDcardDirectoryPath(), "");
            mRootPath = Utils.getSDcardDirectoryPath().replaceFirst(File.separator + temps[temps.length - 1], "");
            mInternal = false;
        }

        // Old crumbs are removed first so each call shows only the new path.
        mFoler_path_layout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(mMainContext);
        String temps[] = mPathNmae.split("/");
        String tempPathNmae = "";
        int indexHome = -1;
        // Paths with at least two segments get one crumb per segment; the loop starts at 1 because
        // index 0 is the empty text before the leading slash.
        if (mPathNmae.contains("/") && temps.length > 1) {
            for (int i = 1; i < temps.length; i++) {
                String path = temps[i];
                // The marker becomes the home crumb; its tag holds the root prefix, but tapping it
                // calls initFragment rather than opening that path.
                if (path.equals("HHOOMMEE")) {
                    indexHome = i;
                    View view1 = inflater.inflate(R.layout.frag_folder_path_item_home, null, false);
                    tempPathNmae += mRootPath;
                    view1.setTag(tempPathNmae);
                    view1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MainActivity)mMainContext).initFragment();
                        }
                    });
                    mFoler_path_layout.addView(view1);
                } else {
                    View view1 = inflater.inflate(R.layout.frag_folder_path_item, null, false);
                    TextView textView = (TextView) view1.findViewById(R.id.foler_path);
                    // The segment right after the marker is the storage root's last folder name,
                    // shown as the localized internal or SD card label instead.
                    if (indexHome == i - 1) {
                        if (mInternal) {
                            textView.setText("/" + getResources().getString(R.string.internaldirectory));
                        } else {
                            textView.setText("/" + getResources().getString(R.string.sdcard));
                        }
                    } else {
                        textView.setText("/" + path);
                    }
                    // The tag accumulates the real path up to this segment, so tapping the crumb
                    // reopens that exact folder through folderListDisplay.
                    tempPathNmae += "/" + path;
                    view1.setTag(tempPathNmae);
                    view1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            folderListDisplay((String) view.getTag());
                        }
                    });
                    mFoler_path_layout.addView(view1);
                }
            }
        } else {
            // A single-part name gets one crumb: a search term, a category name, or the text as
            // given.
            View view1 = inflater.inflate(R.layout.frag_folder_path_item, null, false);
            TextView textView = (TextView) view1.findViewById(R.id.foler_path);
            // In search mode the text is quoted and followed by the localized search-result label.
            if (searchMode) {
                textView.setText("\"" + mPathNmae + "\" " + getResources().getString(R.string.action_search_result));
            } else if (mPathNmae.equals(getResources().getString(R.string.category_document))
                    || mPathNmae.equals(getResources().getString(R.string.category_recentfile))
                    || mPathNmae.equals(getResources().getString(R.string.category_largefile))
                    || mPathNmae.equals(getResources().getString(R.string.category_image))
                    || mPathNmae.equals(getResources().getString(R.string.category_video))
                    || mPathNmae.equals(getResources().getString(R.string.category_favorite))
                    || mPathNmae.equals(getResources().getString(R.string.category_download))
                    || mPathNmae.equals(getResources().getString(R.string.category_music))) {
                // A category name gets a leading separator, and a home crumb that returns through
                // initFragment is added before it, so home appears first.
                textView.setText(File.separator + mPathNmae);
                View view2 = inflater.inflate(R.layout.frag_folder_path_item_home, null, false);
                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity)mMainContext).initFragment();
                    }
                });
                mFoler_path_layout.addView(view2);
            } else {
                textView.setText(mPathNmae);
            }
            mFoler_path_layout.addView(view1);
        }
    }

    /**
     * Enters selection mode: sets the flag, swaps the toolbar to the action menu, ends any search
     * on the activity and redraws the rows for the new mode.
     */
    public void setActionMode() {
        mActionMode = true;
        ((MainActivity)mMainContext).toolbar.getMenu().clear();
        ((MainActivity)mMainContext).toolbar.inflateMenu(R.menu.action_secret_mode);
        ((MainActivity)mMainContext).finishSearchMode();
        mSecretFolderAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves selection mode: restores the normal menu through the activity, clears every check in
     * the adapter, redraws the rows and hides the bottom menu.
     */
    public void finishActionMode() {
        mActionMode = false;
        ((MainActivity)mMainContext).toolbar.getMenu().clear();
        ((MainActivity)mMainContext).toolbarMenu(R.menu.secret_mode);
        mSecretFolderAdapter.setCheckClear();
        mSecretFolderAdapter.notifyDataSetChanged();
        list_bottom_menu.setVisibility(View.GONE);
    }

    /**
     * Puts the normal secret-folder menu back by inflating it straight into the toolbar, without
     * going through toolbarMenu.
     */
    public void changeActionModeList() {
        ((MainActivity)mMainContext).toolbar.getMenu().clear();
        ((MainActivity)mMainContext).toolbar.inflateMenu(R.menu.secret_mode);
    }

    /**
     * Returns true when Back was handled inside the fragment and false after handing off to
     * initFragment at the root or on an error. Selection mode is closed first, before any
     * navigation.
     */
    public boolean onBackPressed() {
        if (mActionMode) {
            finishActionMode();
            return true;
        }
        // The file-system root has no parent to show, so leaving the folder view is the only
        // option.
        if (mCurrentPath != null && mCurrentPath.equals("/")) {
            ((MainActivity)mMainContext).initFragment();
            return false;
        }
        // If mCurrentPath is null, equals throws and the catch leaves through initFragment,
        // returning false.
        try {
            // At the start path or the internal storage root the fragment leaves through
            // initFragment but still returns true. For example, with start /a, Back at /a/b shows
            // /a, and the next Back leaves.
            if (mStartPath != null && mStartPath.equals(mCurrentPath)) {
                ((MainActivity)mMainContext).initFragment();
            } else if (mCurrentPath.equals(Utils.getInternalDirectoryPath())) {
                ((MainActivity)mMainContext).initFragment();
            } else {
                // Otherwise the parent folder is listed, restoring its saved scroll position if
                // one was stored.
                File file = new File(mCurrentPath);
                folderListDisplay(file.getParent());
            }
        } catch (Exception ex) {
            ((MainActivity)mMainContext).initFragment();
            return false;
        }

        return true;
    }

    /**
     * Wraps each checked item as a FileItem that points at its hidden location and is flagged
     * secret, then puts the list on the ClipBoard for a later paste as a move or a copy. Selection
     * mode ends whether or not anything was checked.
     */
    public void copyMethod(boolean isMove) {
        if (mSecretFolderAdapter.getCheckCount() > 0) {
            ArrayList<SecretFileItem> list = mSecretFolderAdapter.getCheckList();
            ArrayList<FileItem> fileList = new ArrayList<>();
            for(SecretFileItem fi : list) {
                FileItem fileItem = new FileItem();
                fileItem.setName(fi.getName());
                fileItem.setPath(fi.getCurrentPath());
                // The id is left empty and the check state cleared, so the clipboard entries carry
                // only the name, the path and the secret flag.
                fileItem.setId("");
                fileItem.setcheck(false);
                fileItem.setSecret(true);
                fileList.add(fileItem);
            }
            if (isMove) {
                ClipBoard.cutMove(fileList);
                Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_move), Toast.LENGTH_SHORT).show();
            } else {
                ClipBoard.cutCopy(fileList);
                Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_copy), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
        }
        finishActionMode();
    }

    /**
     * Opens the folder picker when rows are checked; check_count is taken when the picker opens.
     * OK passes the chosen folder to returnFile with the same remove flag. Cancel does nothing, so
     * selection mode stays on.
     */
    public void selectCopyFolder(final boolean remove) {
        final int check_count = mSecretFolderAdapter.getCheckCount();
        if (check_count > 0) {
            // This static field is set before each dialog is built, because the dialog reads it as
            // shared state rather than as a constructor argument.
            FolderSelectTotalDialog.ORI_FILE_TYPE = 0;
            FolderSelectTotalDialog dialog = new FolderSelectTotalDialog(getActivity(), R.style.Theme_TransparentBackground, getActivity(), !remove, false, new AlertCallback() {
                @Override
                public void ok(Object o, Object selectedFolder) {
                    String path = (String) selectedFolder;
                    returnFile(check_count, path, remove);
                }

                @Override
                public void cancle(Object o) {

                }
            });
            dialog.show();
        } else {
            Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
            finishActionMode();
        }
    }

    /**
     * Asks for confirmation when rows are checked; with none checked it shows a toast and leaves
     * selection mode at once.
     */
    public void deleteMethod() {
        int check_count = mSecretFolderAdapter.getCheckCount();
        if (check_count > 0) {
            dialogDeleteFile(check_count);
        } else {
            Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
            finishActionMode();
        }
    }

    /**
     * Needs GET_ACCOUNTS to list the device's Google accounts; with permission and at least one
     * account it opens the picker in account mode, otherwise it only shows a toast.
     */
    public void addAccountMethod() {
        if (ActivityCompat.checkSelfPermission(mMainContext, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mMainContext, getResources().getString(R.string.secretfolder_not_permission), Toast.LENGTH_SHORT).show();
        } else {
            AccountManager accountmanager = AccountManager.get(mMainContext);
            // Only accounts of type com.google are offered, the same type later used for password
            // recovery.
            Account[] accounts = accountmanager.getAccountsByType("com.google");
            if (accounts != null && accounts.length > 0) {
                dialogSelectAccount(true, accounts);
            } else {
                Toast.makeText(mMainContext, getResources().getString(R.string.secretfolder_do_not_have_a_google_account), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Offers three sort keys, stored as type 0 for name, 1 for extension and 3 for date. The
     * active key gets ↑ when not reversed and ↓ when reversed, and the other two are grayed.
     * Tapping the active key flips the direction; tapping another key switches to it and keeps the
     * current direction. For example, name ascending, then tap date: the type becomes 3 and it
     * stays ascending.
     */
    public void dialogSetSort() {
        mDialog = new Dialog(mMainContext, R.style.Theme_TransparentBackground);
        View rootView = LayoutInflater.from(mMainContext).inflate(R.layout.dialog_select_sort, null, false);

        LinearLayout sort_by_name = (LinearLayout) rootView.findViewById(R.id.sort_by_name);
        TextView sort_by_name_txt = (TextView) rootView.findViewById(R.id.sort_by_name_txt);
        if (MyFileSettings.getSortType() != 0) {
            sort_by_name_txt.setTextColor(getResources().getColorStateList(R.color.gray3));
        } else if (!MyFileSettings.getSortReverse()) {
            sort_by_name_txt.setText(sort_by_name_txt.getText().toString() + " ↑");
        } else {
            sort_by_name_txt.setText(sort_by_name_txt.getText().toString() + " ↓");
        }
        sort_by_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Same toggle-or-switch rule as setSortName; the dialog is dismissed first, then
                // the adapter re-sorts with the new settings.
                if (MyFileSettings.getSortType() == 0) {
                    MyFileSettings.setSortReverse(!MyFileSettings.getSortReverse());
                } else {
                    MyFileSettings.setSortType(0);
                }
                mSecretFolderAdapter.reSort();
            }
        });

        LinearLayout sort_by_extension = (LinearLayout) rootView.findViewById(R.id.sort_by_extension);
        TextView sort_by_extension_txt = (TextView) rootView.findViewById(R.id.sort_by_extension_txt);
        if (MyFileSettings.getSortType() != 1) {
            sort_by_extension_txt.setTextColor(getResources().getColorStateList(R.color.gray3));
        } else if (!MyFileSettings.getSortReverse()) {
            sort_by_extension_txt.setText(sort_by_extension_txt.getText().toString() + " ↑");
        } else {
            sort_by_extension_txt.setText(sort_by_extension_txt.getText().toString() + " ↓");
        }
        sort_by_extension.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (MyFileSettings.getSortType() == 1) {
                    MyFileSettings.setSortReverse(!MyFileSettings.getSortReverse());
                } else {
                    MyFileSettings.setSortType(1);
                }
                mSecretFolderAdapter.reSort();
            }
        });

        LinearLayout sort_by_date = (LinearLayout) rootView.findViewById(R.id.sort_by_date);
        TextView sort_by_date_txt = (TextView) rootView.findViewById(R.id.sort_by_date_txt);
        if (MyFileSettings.getSortType() != 3) {
            sort_by_date_txt.setTextColor(getResources().getColorStateList(R.color.gray3));
        } else if (!MyFileSettings.getSortReverse()) {
            sort_by_date_txt.setText(sort_by_date_txt.getText().toString() + " ↑");
        } else {
            sort_by_date_txt.setText(sort_by_date_txt.getText().toString() + " ↓");
        }
        sort_by_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (MyFileSettings.getSortType() == 3) {
                    MyFileSettings.setSortReverse(!MyFileSettings.getSortReverse());
                } else {
                    MyFileSettings.setSortType(3);
                }
                mSecretFolderAdapter.reSort();
            }
        });

        mDialog.setContentView(rootView);
        mDialog.show();
    }

    /**
     * Same rule as the dialog's name row, for callers outside the dialog: a second call flips the
     * direction, the first only switches to type 0.
     */
    public void setSortName() {
        if (MyFileSettings.getSortType() == 0) {
            MyFileSettings.setSortReverse(!MyFileSettings.getSortReverse());
        } else {
            MyFileSettings.setSortType(0);
        }
        mSecretFolderAdapter.reSort();
    }

    /**
     * Extension sort is type 1; calling this while it is already active flips the direction.
     */
    public void setSortExtension() {
        if (MyFileSettings.getSortType() == 1) {
            MyFileSettings.setSortReverse(!MyFileSettings.getSortReverse());
        } else {
            MyFileSettings.setSortType(1);
        }
        mSecretFolderAdapter.reSort();
    }

    /**
     * Date sort is type 3; calling this while it is already active flips the direction.
     */
    public void setSortDate() {
        if (MyFileSettings.getSortType() == 3) {
            MyFileSettings.setSortReverse(!MyFileSettings.getSortReverse());
        } else {
            MyFileSettings.setSortType(3);
        }
        mSecretFolderAdapter.reSort();
    }

    /**
     * Sends each checked item out of the hidden folder, either into the chosen folder under its
     * own name or, when path is null or empty, back to its original path. Processing stops at the
     * first failure, and items already handled stay moved or copied. The toast is chosen by remove
     * and success, then the list refreshes and selection mode ends.
     */
    public void returnFile(int totalCount, String path, boolean remove) {
        boolean isSucess = true;
        ArrayList<SecretFileItem> list = mSecretFolderAdapter.getCheckList();
        for (SecretFileItem item : list) {
            File file = new File(item.getCurrentPath());
            File toPathFile;
            if (path != null && path.length() > 0) {
                toPathFile = new File(path + File.separator + item.getName());
            } else {
                toPathFile = new File(item.getOriPath());
            }
            // Missing parent folders are created first so the transfer has a destination directory
            // to write into.
            if (!toPathFile.getParentFile().exists()) {
                toPathFile.getParentFile().mkdirs();
            }
            // The item's id goes along with the transfer; remove chooses between moving and
            // copying.
            if (!Utils.returnToPathDirectory(item.getId(), file, toPathFile, remove, mMainContext)) {
                isSucess = false;
                break;
            }
        }
        if (remove) {
            if (isSucess) {
                Toast.makeText(mMainContext, getResources().getString(R.string.secretfolder_move_to_path_location), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mMainContext, getResources().getString(R.string.secretfolder_move_to_path_location_fail), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (isSucess) {
                Toast.makeText(mMainContext, getResources().getString(R.string.secretfolder_copy_to_path_location), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mMainContext, getResources().getString(R.string.secretfolder_copy_to_path_location_fail), Toast.LENGTH_SHORT).show();
            }
        }
        mSecretFolderAdapter.refresh();
        finishActionMode();
    }

    /**
     * Shows a confirmation dialog; OK deletes every checked item and stops at the first failure. A
     * file that no longer exists is skipped and counts as success. A folder is emptied through
     * deleteFile and then removed. A plain file that deletes also has its secret record removed by
     * id. The toast reports the outcome, then the list refreshes and selection mode ends.
     */
    public void dialogDeleteFile(final int totalCount) {
        mDialog = new Dialog(mMainContext, R.style.Theme_TransparentBackground);
        View rootView = LayoutInflater.from(mMainContext).inflate(R.layout.dialog_base, null, false);
        ((TextView)rootView.findViewById(R.id.title)).setText(getResources().getString(R.string.left_menu_secretfolder));
        ((TextView)rootView.findViewById(R.id.content)).setText(getResources().getString(R.string.secretfolder_do_you_want_delete_files));
        ((TextView)rootView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        TextView ok = ((TextView)rootView.findViewById(R.id.ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSucess = true;
                ArrayList<SecretFileItem> list = mSecretFolderAdapter.getCheckList();
                for (SecretFileItem item : list) {
                    File file = new File(item.getCurrentPath());
                    if (!file.exists()) {

                    } else if (file.isDirectory()){
                        // The folder is deleted only after its contents are gone, because
                        // File.delete cannot remove a non-empty directory.
                        isSucess = deleteFile(file);
                        if (isSucess) {
                            file.delete();
                        } else {
                            break;
                        }
                    } else {
                        // The database record is removed only when the file itself was removed, so
                        // a failed delete keeps both.
                        if (file.delete()) {
                            MainActivity.mMds.deleteSecretFile(item.getId());
                        } else {
                            isSucess = false;
                            break;
                        }
                    }
                }
                if (isSucess) {
                    Toast.makeText(mMainContext, getResources().getString(R.string.secretfolder_delete_successfully), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mMainContext, getResources().getString(R.string.snackbar_delete_error), Toast.LENGTH_SHORT).show();
                }
                mSecretFolderAdapter.refresh();
                finishActionMode();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.setContentView(rootView);
        mDialog.show();
    }

    /**
     * Empties a folder recursively, depth first. listFiles returns null when the path is not a
     * readable directory, which counts as failure. Each deleted file also loses every tag record
     * found for its path. Success reflects only the contents: the result of deleting a subfolder
     * itself does not change isSucess. The first failing entry ends the loop.
     */
    public boolean deleteFile(File deleteFile) {
        File[] listFile = deleteFile.listFiles();
        if (listFile == null)
            return false;

        boolean isSucess = true;
        for (File file : listFile) {
            if (file.isDirectory()) {
                isSucess = deleteFile(file);
                if (isSucess) {
                    file.delete();
                } else {
                    break;
                }
            } else {
                if (file.delete()) {
                    List<FileItem> list = MainActivity.mMds.selectTagFiles(file.getPath());
                    for (FileItem item : list) {
                        MainActivity.mMds.deleteTag(item.getId());
                    }
                } else {
                    isSucess = false;
                    break;
                }
            }
        }
        return isSucess;
    }

    /**
     * Reloads the adapter's items for callers outside the fragment.
     */
    public void listRefresh() {
        mSecretFolderAdapter.refresh();
    }

    /**
     * First-time setup is the keypad in setting mode: enter a PIN, then enter it again to confirm.
     */
    public void initSetting() {
        checkPassword(true);
    }

    /**
     * Reveals the file list once setup is done or the account choice is skipped.
     */
    public void initPasswordSettingfinish() {
        mHide_layout.setVisibility(View.GONE);
    }

    /**
     * Information dialog after a recovery account is saved; OK and cancel only close it and change
     * no state.
     */
    public void initAccountSettingfinish() {
        mDialog = new Dialog(mMainContext, R.style.Theme_TransparentBackground);
        View rootView = LayoutInflater.from(mMainContext).inflate(R.layout.dialog_secret_account_finish, null, false);
        TextView ok = ((TextView)rootView.findViewById(R.id.ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.setContentView(rootView);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.show();
    }

    /**
     * Hides the list behind the overlay, resets both entries and opens the keypad. In setting mode
     * the PIN is entered twice; otherwise the entry is compared with the stored password. Digit
     * keys go through checkPasswordUIUpdate, which checks on its own after the fourth digit, while
     * OK runs the same check at once with however many digits are typed. Cancel leaves the folder
     * view.
     */
    public void checkPassword(final boolean setting) {
        mHide_layout.setVisibility(View.VISIBLE);
        mConfirmPassword = "";
        mPassword = "";
        mDialog = new Dialog(mMainContext, R.style.Theme_TransparentBackground);
        View rootView = LayoutInflater.from(mMainContext).inflate(R.layout.dialog_secret_password, null, false);
        title_info = (TextView) rootView.findViewById(R.id.title_info);
        comment = (TextView)rootView.findViewById(R.id.comment);
        forgot_password_btn = (TextView) rootView.findViewById(R.id.forgot_password_btn);
        cancel = (TextView)rootView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Giving up on the keypad leaves the secret folder for the main screen.
                mDialog.dismiss();
                ((MainActivity)mMainContext).initFragment();
            }
        });
        ok = ((TextView)rootView.findViewById(R.id.ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setting) {
                    // Setting mode: with no first entry yet, the typed PIN becomes
                    // mConfirmPassword and the user is asked to repeat it. A matching repeat saves
                    // it with the existing recovery account. A mismatch clears both, so setup
                    // restarts from the first entry. For example, 1234 and then 1243 ends back at
                    // an empty first entry.
                    if (mConfirmPassword.length() > 0) {
                        if (mConfirmPassword.equals(mPassword)) {
                            MainActivity.mMds.updateSecretUser(MainActivity.mMds.getSecretUserAccount(), mPassword);
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                            initPasswordSettingfinish();
                        } else {
                            comment.setText(getResources().getString(R.string.secretfolder_password_not_match));
                            mConfirmPassword = "";
                            mPassword = "";
                            password_1.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                            password_2.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                            password_3.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                            password_4.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                        }
                    } else {
                        comment.setText(getResources().getString(R.string.secretfolder_password_confirm));
                        mConfirmPassword = mPassword;
                        mPassword = "";
                        password_1.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                        password_2.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                        password_3.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                        password_4.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                    }
                } else {
                    // Unlock mode: a match closes the keypad and reveals the list; a mismatch
                    // clears only the typed digits and keeps the keypad open.
                    if (MainActivity.mMds.getSecretUserPassword().equals(mPassword)) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        mHide_layout.setVisibility(View.GONE);
                    } else {
                        comment.setText(getResources().getString(R.string.secretfolder_password_not_match));
                        mPassword = "";
                        password_1.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                        password_2.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                        password_3.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                        password_4.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                    }
                }
            }
        });
        // The title line is shown only during setup; the forgot link appears only when a recovery
        // account name is stored.
        if (setting) {
            title_info.setVisibility(View.VISIBLE);
            comment.setText(getResources().getString(R.string.secretfolder_password_set));
        } else {
            String string = MainActivity.mMds.getSecretUserAccount();
            if (string != null && string.length() > 0) {
                forgot_password_btn.setVisibility(View.VISIBLE);
                // The recovery account proves the owner: its credentials must be confirmed before the PIN is reset.
                forgot_password_btn.setOnClickListener(v -> AccountManager.get(mMainContext).confirmCredentials(new Account(string, "com.google"), null, getActivity(), future -> {
                    try {
                        // getResult throws when the confirmation is canceled or fails; that
                        // exception is only printed, and the PIN is reset only on a true
                        // KEY_BOOLEAN_RESULT.
                        if (future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) resetPassword();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, null));
            }
        }
        // Bound after the listeners are created but before the dialog shows; the listeners read
        // these fields when clicked, so they are set by the first tap.
        password_1 = (TextView)rootView.findViewById(R.id.password_1);
        password_2 = (TextView)rootView.findViewById(R.id.password_2);
        password_3 = (TextView)rootView.findViewById(R.id.password_3);
        password_4 = (TextView)rootView.findViewById(R.id.password_4);

        // Each digit key appends its own digit through checkPasswordUIUpdate with the same setting
        // flag.
        TextView btn_1 = (TextView) rootView.findViewById(R.id.btn_1);
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswordUIUpdate(setting, "1");
            }
        });
        TextView btn_2 = (TextView) rootView.findViewById(R.id.btn_2);
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswordUIUpdate(setting, "2");
            }
        });
        TextView btn_3 = (TextView) rootView.findViewById(R.id.btn_3);
        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswordUIUpdate(setting, "3");
            }
        });
        TextView btn_4 = (TextView) rootView.findViewById(R.id.btn_4);
        btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswordUIUpdate(setting, "4");
            }
        });
        TextView btn_5 = (TextView) rootView.findViewById(R.id.btn_5);
        btn_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswordUIUpdate(setting, "5");
            }
        });
        TextView btn_6 = (TextView) rootView.findViewById(R.id.btn_6);
        btn_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswordUIUpdate(setting, "6");
            }
        });
        TextView btn_7 = (TextView) rootView.findViewById(R.id.btn_7);
        btn_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswordUIUpdate(setting, "7");
            }
        });
        TextView btn_8 = (TextView) rootView.findViewById(R.id.btn_8);
        btn_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswordUIUpdate(setting, "8");
            }
        });
        TextView btn_9 = (TextView) rootView.findViewById(R.id.btn_9);
        btn_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswordUIUpdate(setting, "9");
            }
        });
        TextView btn_0 = (TextView) rootView.findViewById(R.id.btn_0);
        btn_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPasswordUIUpdate(setting, "0");
            }
        });
        // Backspace removes the last digit and empties the dot it occupied: with n digits left,
        // dot n+1 is cleared. For example, 123 becomes 12, so dot 3 is emptied. It does nothing
        // when no digits are typed.
        LinearLayout btn_delete = (LinearLayout) rootView.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPassword.length() > 0) {
                    mPassword = mPassword.substring(0, mPassword.length() - 1);
                    if (mPassword.length() == 0) {
                        password_1.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                    }
                    if (mPassword.length() == 1) {
                        password_2.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                    }
                    if (mPassword.length() == 2) {
                        password_3.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                    }
                    if (mPassword.length() == 3) {
                        password_4.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                    }
                }
            }
        });


        // Only cancel(), such as a Back press, runs this listener; the dismiss() calls elsewhere
        // do not, so closing the keypad from code does not leave the folder.
        mDialog.setContentView(rootView);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((MainActivity)mMainContext).initFragment();
            }
        });
        mDialog.show();
    }

    /**
     * Ignores keys once four digits are typed. Otherwise it appends the digit and fills the dot
     * matching the new length. At four digits it waits 500 ms, so the fourth dot is seen, then
     * runs the same check as OK.
     */
    public void checkPasswordUIUpdate(final boolean setting, String code) {
        if (mPassword.length() < 4) {
            mPassword += code;
            if (mPassword.length() == 1) {
                password_1.setBackgroundResource(R.drawable.stroke_secret_circle_check);
            }
            if (mPassword.length() == 2) {
                password_2.setBackgroundResource(R.drawable.stroke_secret_circle_check);
            }
            if (mPassword.length() == 3) {
                password_3.setBackgroundResource(R.drawable.stroke_secret_circle_check);
            }
            if (mPassword.length() == 4) {
                password_4.setBackgroundResource(R.drawable.stroke_secret_circle_check);
                // The delayed check reads mPassword and mConfirmPassword when it runs, not when it
                // is posted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (setting) {
                            if (mConfirmPassword.length() > 0) {
                                if (mConfirmPassword.equals(mPassword)) {
                                    MainActivity.mMds.updateSecretUser(MainActivity.mMds.getSecretUserAccount(), mPassword);
                                    if (mDialog != null) {
                                        mDialog.dismiss();
                                    }
                                    initPasswordSettingfinish();
                                } else {
                                    comment.setText(getResources().getString(R.string.secretfolder_password_not_match));
                                    mConfirmPassword = "";
                                    mPassword = "";
                                    password_1.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                                    password_2.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                                    password_3.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                                    password_4.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                                }
                            } else {
                                comment.setText(getResources().getString(R.string.secretfolder_password_confirm));
                                mConfirmPassword = mPassword;
                                mPassword = "";
                                password_1.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                                password_2.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                                password_3.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                                password_4.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                            }
                        } else {
                            if (MainActivity.mMds.getSecretUserPassword().equals(mPassword)) {
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                }
                                mHide_layout.setVisibility(View.GONE);
                            } else {
                                comment.setText(getResources().getString(R.string.secretfolder_password_not_match));
                                mPassword = "";
                                password_1.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                                password_2.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                                password_3.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                                password_4.setBackgroundResource(R.drawable.stroke_secret_circle_none);
                            }
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Lists each account name as a radio button. OK saves the chosen name as the recovery account
     * and keeps the current password, then shows the confirmation dialog. With accountMode false,
     * which marks the step as part of setup, cancel or Back reveals the list instead of leaving it
     * hidden.
     */
    public void dialogSelectAccount(final boolean accountMode, Account[] accounts) {
        mDialog = new Dialog(mMainContext, R.style.Theme_TransparentBackground);
        LayoutInflater inflater = LayoutInflater.from(mMainContext);
        final View rootView = inflater.inflate(R.layout.dialog_secret_account_select, null, false);
        final RadioGroup dialog_account_list_layout = (RadioGroup) rootView.findViewById(R.id.dialog_account_list_layout);
        for (Account account : accounts) {
            RadioButton btn = (RadioButton) inflater.inflate(R.layout.custom_radiobutton, null, false);
            btn.setText(account.name);
            dialog_account_list_layout.addView(btn);
        }

        ((TextView) rootView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (!accountMode) {
                    initPasswordSettingfinish();
                }
            }
        });
        ((TextView)rootView.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedRadioButtonId returns NO_ID when no button is chosen, so OK only shows
                // a toast then and the dialog stays open.
                int radio_id = dialog_account_list_layout.getCheckedRadioButtonId();
                if (radio_id != View.NO_ID) {
                    RadioButton button = (RadioButton) rootView.findViewById(radio_id);
                    // The account is identified only by the name shown on the radio button.
                    String account = button.getText().toString();
                    // Only the account name changes here; the stored password is written back
                    // unchanged.
                    MainActivity.mMds.updateSecretUser(account, MainActivity.mMds.getSecretUserPassword());
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    initAccountSettingfinish();
                } else {
                    if (accountMode) {
                        Toast.makeText(mMainContext, getResources().getString(R.string.secretfolder_please_select_account), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mMainContext, getResources().getString(R.string.secretfolder_please_select_account), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        mDialog.setContentView(rootView);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (!accountMode) {
                    initPasswordSettingfinish();
                }
            }
        });
        mDialog.show();
    }

    /**
     * Blanks both the stored account and the password, closes the open dialog and starts setup
     * again, so the user picks a new PIN right away; a later onCreateView also sees the empty
     * password and goes to setup.
     */
    public void resetPassword() {
        MainActivity.mMds.updateSecretUser("", "");
        if (mDialog != null) {
            mDialog.dismiss();
        }
        initSetting();
    }
}
