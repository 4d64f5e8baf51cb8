/*
 * Lists phone files and drives the file actions that MainActivity's menus trigger. A constructor
 * fixes the start (a path, a category label, the favourites label or a tag) and the list type.
 * onCreateView then picks list or grid from MainActivity.mViewType. setAdapter builds a
 * CategoryAdapter and calls display, which hands off to one of four loaders. Each loader sets
 * mCurrentPath, redraws the breadcrumb and fills the adapter, and most then restore the scroll
 * spot saved in listPositionMap. A long press turns on the static mActionMode; the action methods
 * then work on the adapter's check list and end with listRefresh, and onBackPressed undoes action
 * mode, then the search, then the folder depth, in that order.
 */
package zenrarex.com.tmfilemanager.fagment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.InitActivity;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.activity.viewer.ImageSlideViewerActivity;
import zenrarex.com.tmfilemanager.adapter.CategoryAdapter;
import zenrarex.com.tmfilemanager.common.AlertCallback;
import zenrarex.com.tmfilemanager.common.ClipBoard;
import zenrarex.com.tmfilemanager.common.FolderSelectTotalDialog;
import zenrarex.com.tmfilemanager.common.ListFunctionUtils;
import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.common.PasteTaskExecutor;
import zenrarex.com.tmfilemanager.utils.SortFileUtils;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.TagItem;
import zenrarex.com.tmfilemanager.layout.FlowLayout;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;

import rx.functions.Action1;

/**
 * Phone files: a storage folder, a category (pictures, movies, music, documents, archives, apps,
 * recent, large, favourites) or a tag, shown as a list or a grid through CategoryAdapter. The
 * toolbar and the bottom item menu belong to MainActivity, which calls the public methods here.
 */
@SuppressLint("ValidFragment")
public class CategoryFragment extends Fragment {
    /**
     * Every use casts this to MainActivity. It stays null for an instance built by the no-arg
     * constructor, and onCreateView treats that as a restart.
     */
    public Context mMainContext;

    private GridView mGridView;
    private AbsListView mListView;
    /**
     * Holds the breadcrumb views; it sits inside foler_path_scroll_layout, which scrollPathRight
     * moves to the end.
     */
    private LinearLayout mFoler_path_layout;
    private HorizontalScrollView foler_path_scroll_layout;

    public int mListType = 0; // 0:General 1:Tag 2:Favorite
    /**
     * Set only by the tag constructor and read when mListType is 1, so for other types it may be
     * null.
     */
    public TagItem mTagItem;
    /**
     * A real folder path, a category label, or null while a tag list is shown; display and
     * currentKey both depend on which of these it is.
     */
    public String mCurrentPath;
    /**
     * Where back navigation stops going up. It normally matches the constructor path, but the
     * Download category replaces it with the resolved download folder.
     */
    public String mStartPath;
    /**
     * While this is non-empty, search results are on screen; display and currentKey check it
     * before anything else.
     */
    public String mSearch;

    /**
     * Static, so one flag is shared by every instance. initLayout resets it to false, and item
     * clicks and breadcrumb clicks read it to decide between checking and navigating.
     */
    public static boolean mActionMode = false;

    private CategoryAdapter mCategoryAdapter;
    /**
     * Keys come from currentKey (search text, folder path or tag name) and values are the first
     * visible position. An entry is saved when a folder is opened and removed when
     * setScrollPosition uses it.
     */
    HashMap<String, Integer> listPositionMap;
    /**
     * The last dialog opened by showDialog or dialogSetSort. listRefresh dismisses it, which
     * closes the delete, rename, tag and secret dialogs after they finish.
     */
    Dialog mDialog;

    /**
     * Leaves mMainContext null; onCreateView then sends the user to InitActivity instead of
     * building the view.
     */
    public CategoryFragment() {
        setRetainInstance(true);
    }

    /**
     * Only the favourites label switches to list type 2; every other path, whether a folder or a
     * category label, keeps type 0. Current and start path begin equal.
     */
    public CategoryFragment(Context context, String path) {
        mMainContext = context;
        mCurrentPath = path;
        mStartPath = path;
        if (path.equals(context.getString(R.string.category_favorite)))
            mListType = 2;
        setRetainInstance(true);
    }

    /**
     * mCurrentPath stays null here, and display reads that null as the signal to load the tag
     * list.
     */
    public CategoryFragment(Context context, TagItem tagItem) {
        mMainContext = context;
        mTagItem = tagItem;
        mListType = 1;
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A retained instance is attached to each new activity, so the context follows it.
        if (mMainContext != null)
            mMainContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a context the MainActivity casts below would fail, so the fragment restarts the
        // app at InitActivity with the stack cleared and returns no view.
        if (mMainContext == null) {
            Intent intent = new Intent(getActivity(), InitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            getActivity().finish();
            return null;
        }
        ((MainActivity) mMainContext).toolbar.setBackgroundResource(R.color.colorTitleBG);
        View view = inflater.inflate(R.layout.frag_category, container, false);
        initLayout(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Matches the early return in onCreateView; there is no view and no activity to talk to.
        if (mMainContext == null)
            return;
        ((MainActivity) mMainContext).finishSearchMode();
        changeActionModeList();
        setTitle();
    }

    /**
     * Picks the title in order: the tag name for tag lists, a storage label when mStartPath lies
     * under internal storage or an SD card that is present, otherwise mStartPath itself, such as a
     * category label.
     */
    private void setTitle() {
        String title;
        if (mListType == 1)
            title = mTagItem.getName();
        else if (mStartPath.startsWith(Utils.getInternalDirectoryPath()))
            title = getString(R.string.internaldirectory);
        else if (Utils.isSDcardDirectory(true) && mStartPath.startsWith(Utils.getSDcardDirectoryPath()))
            title = getString(R.string.sdcard);
        else
            title = mStartPath;
        ((MainActivity) mMainContext).setTitle(title);
    }

    /**
     * The list and the grid share one empty-state view. Only one of them is visible at a time, and
     * the chosen one gets a new adapter through changeListView or changeGridView.
     */
    public void initLayout(View view) {
        listPositionMap = new HashMap<>();
        foler_path_scroll_layout = (HorizontalScrollView) view.findViewById(R.id.foler_path_scroll_layout);
        mFoler_path_layout = (LinearLayout) view.findViewById(R.id.foler_path_layout);
        mListView = (ListView) view.findViewById(R.id.folder_listview);
        mListView.setEmptyView(view.findViewById(R.id.empty_layout));
        mGridView = (GridView) view.findViewById(R.id.folder_gridview);
        mGridView.setEmptyView(view.findViewById(R.id.empty_layout));
        mActionMode = false;
        // MainActivity.mViewType is 0 for list and anything else for grid; the change methods
        // write it back, so the choice carries over to the next fragment.
        if (MainActivity.mViewType == 0)
            changeListView();
        else
            changeGridView();
    }

    /**
     * Flips to the other view type; the switch reloads the contents, because setAdapter calls
     * display.
     */
    public void changeListGridView() {
        if (MainActivity.mViewType == 0)
            changeGridView();
        else
            changeListView();
    }

    public void changeGridView() {
        // The static is set before setAdapter because the new CategoryAdapter is created with
        // MainActivity.mViewType.
        MainActivity.mViewType = 1;
        mGridView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        setAdapter(mGridView);
    }

    public void changeListView() {
        MainActivity.mViewType = 0;
        mListView.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.GONE);
        setAdapter(mListView);
    }

    /**
     * A fresh adapter is created on every list/grid switch, and display reloads it. The click
     * listeners read mCategoryAdapter at click time, so they always use the current adapter.
     */
    private void setAdapter(final AbsListView listView) {
        mCategoryAdapter = new CategoryAdapter(mMainContext, null, MainActivity.mViewType);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In action mode a tap only toggles the item's check and refreshes the count and
                // menu; it never opens anything.
                if (mActionMode) {
                    mCategoryAdapter.setCheck(position);
                    mCategoryAdapter.notifyDataSetChanged();
                    toolbarMenuIconChange();
                    return;
                }
                File file = new File(mCategoryAdapter.getItem(position).getPath());
                if (file.isDirectory()) {
                    mSearch = null;
                    // Stores the current scroll spot under the current key before leaving, so
                    // setScrollPosition can restore it when back returns to this key. mSearch is
                    // cleared first so the folder opens as a plain listing.
                    listPositionMap.put(currentKey(), listView.getFirstVisiblePosition());
                    folderListDisplay(file.getAbsolutePath());
                } else if (MimeTypes.isPicture(file) || MimeTypes.isPdf(file) || MimeTypes.isVideo(file)) {
                    // The viewer is fed through static fields set before the start. mPosition
                    // counts items in getImageList until the path matches; for example, tapping
                    // the third image in that list gives 2.
                    Intent intent = new Intent(mMainContext, ImageSlideViewerActivity.class);
                    ImageSlideViewerActivity.mTeam = null;
                    ImageSlideViewerActivity.mDataSource = mCategoryAdapter.getImageList();
                    ImageSlideViewerActivity.mPosition = 0;
                    for (FileItem item : ImageSlideViewerActivity.mDataSource) {
                        if (item.getPath().equals(file.getPath()))
                            break;
                        ImageSlideViewerActivity.mPosition++;
                    }
                    ((MainActivity) mMainContext).startActivityForResult(intent, 0);
                } else {
                    // Any other file type, and folders are handled above, goes to Utils.openFile.
                    Utils.openFile(mMainContext, file);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long-pressed item is checked before setActionMode so that the first count
                // and menu already include it.
                mCategoryAdapter.setCheck(position);
                setActionMode();
                return true;
            }
        });
        listView.setAdapter(mCategoryAdapter);
        display();
    }

    /**
     * Loads whatever this fragment shows now: a search result, a tag, the favourites or a
     * folder/category.
     */
    private void display() {
        // Order matters: a search wins over everything. A tag list shows only while mCurrentPath
        // is null, because a folder opened from a tag sets it. Favourites show only at the start
        // path.
        if (mSearch != null && mSearch.length() > 0)
            folderSearchListDisplay(mCurrentPath, mSearch);
        else if (mListType == 1 && mCurrentPath == null)
            folderTagListDisplay(mTagItem);
        else if (mListType == 2 && mStartPath.equals(mCurrentPath))
            folderFavoriteListDisplay();
        else
            folderListDisplay(mCurrentPath);
    }

    /**
     * For example, search "cat" gives "cat"; a folder gives its path; a tag list, where
     * mCurrentPath is null, gives the tag name.
     */
    private String currentKey() {
        if (mSearch != null && mSearch.length() > 0)
            return mSearch;
        return mCurrentPath == null ? mTagItem.getName() : mCurrentPath;
    }

    /**
     * Falls back to position 0 when nothing was saved. A saved entry is removed on use, so a later
     * visit to the same key starts at the top unless a newer position was saved.
     */
    public void setScrollPosition(String key) {
        int position = 0;
        if (listPositionMap.containsKey(key)) {
            position = listPositionMap.get(key);
            listPositionMap.remove(key);
        }
        if (MainActivity.mViewType == 0)
            mListView.setSelection(position);
        else
            mGridView.setSelection(position);
    }

    /**
     * Compares path with each given string resource and returns true on the first match; with no
     * labels it returns false.
     */
    private boolean isCategory(String path, int... labels) {
        for (int label : labels) {
            if (path.equals(getString(label)))
                return true;
        }
        return false;
    }

    /**
     * The breadcrumb is drawn from the incoming path first; Download redraws it after resolving
     * its real folder.
     */
    public void folderListDisplay(String path) {
        mCurrentPath = path;
        setFolderFathLayout(mCurrentPath);
        scrollPathRight();
        // The Download label becomes a real folder and also the new start path, so back navigation
        // walks up inside it and stops there.
        if (isCategory(path, R.string.category_download)) {
            mCurrentPath = Utils.getDownloadDirectoryPath();
            mStartPath = mCurrentPath;
            setFolderFathLayout(mCurrentPath);
            mCategoryAdapter.addFiles(mCurrentPath, 0);
        } else if (isCategory(path, R.string.category_document, R.string.category_recentfile, R.string.category_largefile,
                R.string.category_zip, R.string.category_app)) {
            // These five category labels need a full scan, so LoadingTask runs it off the main
            // thread and fills the adapter in onPostExecute.
            new LoadingTask(mMainContext, path, null).execute();
        } else {
            // Folders and the remaining category labels go straight to CategoryAdapter.addFiles.
            mCategoryAdapter.addFiles(path, 0);
        }
        // Uses mCurrentPath, which for Download is the resolved folder rather than the label.
        setScrollPosition(mCurrentPath);
    }

    public void folderTagListDisplay(TagItem item) {
        // A null mCurrentPath marks the tag list for display, currentKey and onBackPressed.
        mCurrentPath = null;
        setFolderFathLayout(item.getName());
        scrollPathRight();
        mCategoryAdapter.addTagFiles(item);
        setScrollPosition(item.getName());
    }

    public void folderFavoriteListDisplay() {
        // Resets to the favourites label so that display's mStartPath check and onBackPressed
        // treat this as the start.
        mCurrentPath = mStartPath;
        setFolderFathLayout(mStartPath);
        scrollPathRight();
        mCategoryAdapter.addFavoriteFiles();
        setScrollPosition(mStartPath);
    }

    /**
     * Searches under the current folder, or under internal storage when a category is shown.
     */
    public void getSearchList(String search) {
        // Blank input is ignored. Action mode ends first so checks from the old list don't carry
        // into the results.
        if (search == null || search.trim().length() == 0)
            return;
        if (mActionMode)
            finishActionMode();
        mSearch = search.trim();
        folderSearchListDisplay(mCurrentPath, mSearch);
    }

    public void folderSearchListDisplay(String path, String search) {
        // The breadcrumb switches to search mode and shows the quoted text. LoadingTask swaps a
        // non-folder path, such as a category label or null, for internal storage.
        setFolderFathLayout(search, true);
        scrollPathRight();
        new LoadingTask(mMainContext, path, search).execute();
    }

    private void scrollPathRight() {
        // Posted so the scroll runs after the newly added breadcrumb views are laid out; scrolling
        // right away would measure the old width.
        foler_path_scroll_layout.post(new Runnable() {
            @Override
            public void run() {
                foler_path_scroll_layout.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    public void setFolderFathLayout(String path) {
        setFolderFathLayout(path, false);
    }

    /**
     * Breadcrumbs: a storage path becomes "/HHOOMMEE/<root name>/rest", where each crumb opens its
     * folder and the home crumb goes back to MainActivity's home. A category, tag or search shows
     * one label crumb.
     */
    public void setFolderFathLayout(String path, boolean searchMode) {
        // Rebuilt from scratch on every call, so old crumbs and their listeners are dropped.
        mFoler_path_layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mMainContext);
        String mRootPath = "";
        // For example, with internal storage at /storage/emulated/0, the path
        // /storage/emulated/0/DCIM becomes /HHOOMMEE/0/DCIM and mRootPath becomes
        // /storage/emulated. The crumbs can then rebuild real paths from the root.
        if (!searchMode && path.contains(Utils.getInternalDirectoryPath())) {
            String[] temps = Utils.getInternalDirectoryPath().split("/");
            String mNum = temps[temps.length - 1];
            path = File.separator + "HHOOMMEE" + File.separator + mNum + path.replaceFirst(Utils.getInternalDirectoryPath(), "");
            mRootPath = Utils.getInternalDirectoryPath().replaceFirst(File.separator + mNum + "$", "");
        } else if (!searchMode && Utils.isSDcardDirectory(true) && path.contains(Utils.getSDcardDirectoryPath())) {
            String[] temps = Utils.getSDcardDirectoryPath().split("/");
            String mNum = temps[temps.length - 1];
            path = File.separator + "HHOOMMEE" + File.separator + mNum + path.replaceFirst(Utils.getSDcardDirectoryPath(), "");
            mRootPath = Utils.getSDcardDirectoryPath().replaceFirst(File.separator + mNum + "$", "");
        }

        // The home crumb always comes first and returns MainActivity to its start screen.
        View home = inflater.inflate(R.layout.frag_folder_path_item_home, null, false);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mMainContext).initFragment();
            }
        });
        mFoler_path_layout.addView(home);

        String[] dirs = path.split("/");
        // Splitting /HHOOMMEE/0/DCIM gives "", "HHOOMMEE", "0" and "DCIM", so more than two parts
        // means at least the root name. The loop starts at index 2 and adds each part to
        // mRootPath.
        if (!searchMode && path.startsWith(File.separator + "HHOOMMEE") && dirs.length > 2) {
            String result = mRootPath;
            for (int i = 2; i < dirs.length; i++) {
                View view = inflater.inflate(R.layout.frag_folder_path_item, null, false);
                TextView textview = (TextView) view.findViewById(R.id.foler_path);
                result += "/" + dirs[i];
                // The first real crumb is the storage root; it reads "internal" when its rebuilt
                // path equals the internal path, and "SD card" otherwise. Deeper crumbs show " >
                // name".
                if (i == 2)
                    textview.setText(result.equals(Utils.getInternalDirectoryPath()) ? getString(R.string.internaldirectory) : getString(R.string.sdcard));
                else
                    textview.setText(" > " + dirs[i]);
                // The view's tag holds the crumb's full folder path; the click listener reads it
                // back from the view.
                view.setTag(result);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Breadcrumb navigation is blocked in action mode so the checked items
                        // stay on screen.
                        if (mActionMode)
                            return;
                        mSearch = null;
                        folderListDisplay((String) v.getTag());
                    }
                });
                mFoler_path_layout.addView(view);
            }
        } else {
            // Categories, tags and searches get a single crumb: a slash plus the label, or the
            // quoted search text followed by the result label.
            View view = inflater.inflate(R.layout.frag_folder_path_item, null, false);
            TextView textview = (TextView) view.findViewById(R.id.foler_path);
            if (searchMode)
                textview.setText("\"" + path + "\" " + getString(R.string.action_search_result));
            else
                textview.setText(File.separator + path);
            mFoler_path_layout.addView(view);
        }
    }

    public void changeActionModeList() {
        ((MainActivity) mMainContext).toolbarMenu(R.menu.local_category);
    }

    public void setActionMode() {
        // Sets the flag, swaps the toolbar menu, leaves search mode and switches MainActivity to
        // multi-select. notifyDataSetChanged lets the adapter redraw with its checks.
        mActionMode = true;
        ((MainActivity) mMainContext).toolbar.getMenu().clear();
        ((MainActivity) mMainContext).toolbar.inflateMenu(R.menu.local_action_mode);
        ((MainActivity) mMainContext).finishSearchMode();
        ((MainActivity) mMainContext).multiSelectMode();
        toolbarMenuIconChange();
        mCategoryAdapter.notifyDataSetChanged();
    }

    public void finishActionMode() {
        // The reverse of setActionMode: restores the normal menu, clears the selected title and
        // every check, then redraws.
        mActionMode = false;
        changeActionModeList();
        ((MainActivity) mMainContext).finishMultiSelectMode();
        ((MainActivity) mMainContext).setSelectedTitle("");
        mCategoryAdapter.setCheckClear();
        mCategoryAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the selection count and the item-menu actions that fit the selection: one file gets
     * all of them, a folder only rename/favourite/tag, several items only secret (files only) and
     * favourite.
     */
    public void toolbarMenuIconChange() {
        MainActivity main = (MainActivity) mMainContext;
        ArrayList<FileItem> checkList = mCategoryAdapter.getCheckList();
        // For example, three checked items show "3 Selected"; none shows an empty title.
        main.setSelectedTitle(checkList.size() == 0 ? "" : checkList.size() + " Selected");
        boolean hasFolder = hasFolder(checkList);
        boolean single = checkList.size() == 1;
        main.item_menu_another_app.setVisibility(single && !hasFolder ? View.VISIBLE : View.GONE);
        main.item_menu_rename.setVisibility(single ? View.VISIBLE : View.GONE);
        main.item_menu_secretfolder.setVisibility(checkList.size() > 0 && !hasFolder ? View.VISIBLE : View.GONE);
        main.item_menu_favorite.setVisibility(checkList.size() > 0 ? View.VISIBLE : View.GONE);
        main.item_menu_tag.setVisibility(single ? View.VISIBLE : View.GONE);
        main.item_menu_send_member.setVisibility(View.GONE);
        main.item_menu_e_album.setVisibility(View.GONE);
    }

    public void listAllcheck() {
        // Works as a toggle: when every item is already checked it clears them all, otherwise it
        // checks all, then updates the count and menu.
        if (mCategoryAdapter.isAllChecked())
            mCategoryAdapter.setCheckClear();
        else
            mCategoryAdapter.setAllCheck();
        mCategoryAdapter.notifyDataSetChanged();
        toolbarMenuIconChange();
    }

    /**
     * Reads the disk for each item, so a path that no longer exists counts as a file, not a
     * folder.
     */
    private static boolean hasFolder(ArrayList<FileItem> items) {
        for (FileItem item : items) {
            if (new File(item.getPath()).isDirectory())
                return true;
        }
        return false;
    }

    /**
     * Reloads what is shown (favourite and tag marks included) and leaves action mode.
     */
    public void listRefresh() {
        // Closes any open dialog from showDialog first, so every dialog action that ends in
        // listRefresh also closes its dialog.
        if (mDialog != null)
            mDialog.dismiss();
        if (mActionMode)
            finishActionMode();
        display();
    }

    /**
     * Back: leaves action mode, then the search, then goes up a folder until the fragment's start
     * (a storage root, a category or a tag); there MainActivity goes home and false is returned.
     */
    public boolean onBackPressed() {
        // Each step uses up one back press and returns true. False is returned only when the
        // fragment hands control back to MainActivity's home.
        if (mActionMode) {
            finishActionMode();
            return true;
        }
        if (mSearch != null && mSearch.length() > 0) {
            mSearch = null;
            display();
            return true;
        }
        // Goes home from a tag list (null path), from the start path, or when the current path is
        // not a folder, as happens with a category label.
        if (mCurrentPath == null || mCurrentPath.equals(mStartPath)
                || !new File(mCurrentPath).isDirectory()) {
            ((MainActivity) mMainContext).initFragment();
            return false;
        }
        File parent = new File(mCurrentPath).getParentFile();
        // The separator is added so that /a/bc does not count as inside /a/b. A folder outside the
        // start, reached from a category or favourite list, returns to that list instead of its
        // real parent.
        if (mStartPath == null || !mCurrentPath.startsWith(mStartPath + File.separator)) {
            // A folder opened from a category, favourite or tag list goes back to that list.
            if (mListType == 1) {
                folderTagListDisplay(mTagItem);
            } else {
                mCurrentPath = mStartPath;
                display();
            }
            return true;
        }
        // Inside the start folder, back moves up one level; for example
        // /storage/emulated/0/DCIM/Camera goes to /storage/emulated/0/DCIM.
        folderListDisplay(parent.getPath());
        return true;
    }

    public void noSelect() {
        Toast.makeText(mMainContext, getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
    }

    /**
     * Puts the checked items on the clipboard and asks for the target folder, then pastes there.
     */
    public void copyMethod(final boolean move) {
        ArrayList<FileItem> items = mCategoryAdapter.getCheckList();
        if (items.size() == 0) {
            noSelect();
            return;
        }
        // The clipboard records whether this is a cut or a copy; the PasteTaskExecutor that runs
        // later reads it.
        if (move)
            ClipBoard.cutMove(items);
        else
            ClipBoard.cutCopy(items);
        FolderSelectTotalDialog.ORI_FILE_TYPE = 0;
        // The dialog gets copy mode (!move) and whether any folder is in the selection, and it
        // returns the chosen target folder through ok.
        FolderSelectTotalDialog dialog = new FolderSelectTotalDialog(getActivity(), R.style.Theme_TransparentBackground, getActivity(), !move, hasFolder(items), new AlertCallback() {
            @Override
            public void ok(Object o, Object selectedFolder) {
                // Pastes into the folder picked in the dialog, then reloads this list through the
                // callback once the paste finishes.
                new PasteTaskExecutor(getActivity(), (String) selectedFolder, list -> listRefresh()).start();
            }

            @Override
            public void cancle(Object o) {
            }
        });
        dialog.show();
        // Action mode ends as soon as the dialog is shown; the items were already handed to the
        // clipboard above.
        finishActionMode();
    }

    /**
     * Pastes the clipboard (files copied or cut here or in the secret folder) into this folder.
     */
    public void pasteMethod() {
        // A paste needs a real folder as its target, so it is refused while a category, tag or
        // search list is shown.
        if (!folderOpen())
            return;
        new PasteTaskExecutor(getActivity(), mCurrentPath, list -> listRefresh()).start();
    }

    /**
     * False, with a notice, while a category or tag list is shown instead of a folder.
     */
    private boolean folderOpen() {
        // A null path (a tag list) or a category label that is not a directory both fail this
        // check.
        if (mCurrentPath != null && new File(mCurrentPath).isDirectory())
            return true;
        Toast.makeText(mMainContext, getString(R.string.local_paste_open_folder), Toast.LENGTH_SHORT).show();
        return false;
    }

    public void shareMethod() {
        // Folders are dropped because only files are shared. A selection of folders only is
        // treated as no selection.
        ArrayList<FileItem> items = new ArrayList<>();
        for (FileItem item : mCategoryAdapter.getCheckList()) {
            if (!new File(item.getPath()).isDirectory())
                items.add(item);
        }
        if (items.size() > 0)
            Utils.sendFiles(mMainContext, items);
        else
            noSelect();
        finishActionMode();
    }

    public void anotherAppMethod() {
        ArrayList<FileItem> items = mCategoryAdapter.getCheckList();
        // Only the first checked item is opened; the menu shows this action only for a single
        // file.
        if (items.size() > 0)
            Utils.openFile(mMainContext, new File(items.get(0).getPath()));
        else
            noSelect();
        finishActionMode();
    }

    public void deleteMethod() {
        // Opens the confirm dialog only when something is checked; the count is shown in the
        // dialog text.
        int check_count = mCategoryAdapter.getCheckCount();
        if (check_count > 0)
            dialogDeleteFile(check_count);
        else
            noSelect();
    }

    public void dialogDeleteFile(final int check_count) {
        View view = showDialog(R.layout.dialog_base);
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.dialog_delete_file));
        ((TextView) view.findViewById(R.id.content)).setText(getString(R.string.dialog_delete_file_info1) + check_count + getString(R.string.dialog_delete_file_info2));
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items that no longer exist are skipped. The loop stops at the first failure, so
                // earlier items stay deleted and later ones are left alone.
                boolean deleteResult = true;
                for (FileItem item : mCategoryAdapter.getCheckList()) {
                    File file = new File(item.getPath());
                    if (!file.exists())
                        continue;
                    if (file.isDirectory()) {
                        // For a folder, its contents are removed first and then the empty folder;
                        // the && skips file.delete once clearing the contents has failed.
                        deleteResult = deleteFile(file) && file.delete();
                    } else {
                        deleteResult = file.delete();
                    }
                    if (!deleteResult)
                        break;
                    // The item's own database entry is removed only after the delete worked. Files
                    // inside a folder are cleared in deleteFile.
                    MainActivity.mMds.deleteFile(item.getPath());
                }
                // The success toast shows the checked count, not a count of the items actually
                // removed.
                if (deleteResult)
                    Toast.makeText(mMainContext, check_count + getString(R.string.snackbar_file_delete), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(mMainContext, getString(R.string.snackbar_delete_error), Toast.LENGTH_SHORT).show();
                listRefresh();
            }
        });
    }

    /**
     * Shows layout as mDialog; its cancel button closes it.
     */
    private View showDialog(int layout) {
        // Each call replaces mDialog, so only the most recent dialog can be closed through it.
        mDialog = new Dialog(mMainContext, R.style.Theme_TransparentBackground);
        View view = LayoutInflater.from(mMainContext).inflate(layout, null, false);
        view.findViewById(R.id.cancel).setOnClickListener(v -> mDialog.dismiss());
        mDialog.setContentView(view);
        mDialog.show();
        return view;
    }

    /**
     * Deletes what is inside folder (not folder itself), with the tags of the deleted files.
     */
    public boolean deleteFile(File folder) {
        // A null listing (not a folder, or unreadable) counts as nothing to delete and returns
        // true.
        File[] childFiles = folder.listFiles();
        if (childFiles == null)
            return true;
        for (File childFile : childFiles) {
            if (childFile.isDirectory()) {
                // Subfolders are emptied depth-first and then removed. The first failure returns
                // false at once and leaves the remaining siblings in place.
                if (!deleteFile(childFile) || !childFile.delete())
                    return false;
            } else if (childFile.delete()) {
                // Each file's tags are removed only after that file's delete worked.
                MainActivity.mMds.deleteFile(childFile.getPath());
            } else
                return false;
        }
        return true;
    }

    public void renameMethod() {
        if (mCategoryAdapter.getCheckCount() > 0)
            dialogRename();
        else
            noSelect();
    }

    /**
     * Renames the first checked item; a file keeps its extension. Its tags follow the new path.
     */
    public void dialogRename() {
        // Only the first checked item is renamed, even when several are checked.
        final File file = new File(mCategoryAdapter.getCheckList().get(0).getPath());
        final String extension = file.isDirectory() ? "" : Utils.getFilenameExtension(file.getName());
        // The dialog starts with the name minus its extension; the extension from
        // Utils.getFilenameExtension is added back with a dot. For example, if the helper gives
        // "jpg", typing "trip" gives trip.jpg.
        View view = dialogName(file.isDirectory() ? file.getName() : Utils.stripFilenameExtension(file.getName()), name -> {
            if (extension != null && extension.length() > 0)
                name = name + "." + extension;
            File newFile = new File(file.getParentFile(), name);
            // An existing target is never overwritten. The tags move to the new path only after
            // renameTo reports success.
            if (!newFile.exists() && file.renameTo(newFile)) {
                PasteTaskExecutor.moveTags(file.getPath(), newFile.getPath());
                Toast.makeText(mMainContext, getString(R.string.snackbar_file_rename), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mMainContext, getString(R.string.snackbar_rename_error), Toast.LENGTH_SHORT).show();
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.dialog_rename_file));
    }

    public void dialogNewFolder() {
        // A new folder needs a real folder to go in, the same rule pasting uses.
        if (!folderOpen())
            return;
        dialogName("", foldername -> {
            File file = new File(mCurrentPath, foldername);
            // An existing name is reported rather than reused. mkdirs also creates any missing
            // parents in a typed name that contains separators.
            if (file.exists())
                Toast.makeText(mMainContext, getString(R.string.overwrite_title_folder), Toast.LENGTH_SHORT).show();
            else if (!file.mkdirs())
                Toast.makeText(mMainContext, getString(R.string.snackbar_folder_create_error), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * The name dialog of rename and new folder: create hands the typed name (trimmed, not empty)
     * to onName, then reloads the list.
     */
    private View dialogName(String text, final Action1<String> onName) {
        View view = showDialog(R.layout.dialog_new_folder);
        final EditText edt = (EditText) view.findViewById(R.id.edt);
        edt.setText(text);
        view.findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edt.getText().toString().trim();
                if (name.length() == 0) {
                    Toast.makeText(mMainContext, getString(R.string.snackbar_input_foldername), Toast.LENGTH_SHORT).show();
                    return;
                }
                // listRefresh runs after every call to onName, even when it only showed an error.
                // This closes the dialog and reloads the list.
                onName.call(name);
                listRefresh();
            }
        });
        return view;
    }

    /**
     * Copies or moves the checked files into the secret folder under a hidden name.
     */
    public void secretMethod() {
        final ArrayList<FileItem> items = mCategoryAdapter.getCheckList();
        if (items.size() == 0) {
            noSelect();
            return;
        }
        View view = showDialog(R.layout.dialog_secret_copy_move);
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.left_menu_secretfolder));
        final CheckBox secret_copy = (CheckBox) view.findViewById(R.id.secret_copy);
        final CheckBox secret_move = (CheckBox) view.findViewById(R.id.secret_move);
        // The copy box starts disabled; the listeners below make the two boxes act as a pair,
        // where checking one disables it and unchecks and enables the other, so exactly one stays
        // selected.
        secret_copy.setEnabled(false);
        secret_copy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    secret_copy.setEnabled(false);
                    secret_move.setEnabled(true);
                    secret_move.setChecked(false);
                }
            }
        });
        secret_move.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    secret_copy.setEnabled(true);
                    secret_move.setEnabled(false);
                    secret_copy.setChecked(false);
                }
            }
        });
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (FileItem item : items) {
                    File file = new File(item.getPath());
                    // The stored name is a dot plus the name without its extension; for example,
                    // photo.jpg is stored as .photo. The three-argument call is used for move, and
                    // the call with false for copy.
                    if (secret_move.isChecked())
                        Utils.moveToSecretDirectory(file, "." + Utils.stripFilenameExtension(file.getName()), mMainContext);
                    else
                        Utils.moveToSecretDirectory(file, "." + Utils.stripFilenameExtension(file.getName()), mMainContext, false);
                }
                Toast.makeText(mMainContext, getString(R.string.secretfolder_move_to_secretfolder), Toast.LENGTH_SHORT).show();
                listRefresh();
            }
        });
    }

    /**
     * Hides the checked items with a leading dot; when all of them are hidden already, unhides them.
     */
    public void hideMethod() {
        ArrayList<FileItem> items = mCategoryAdapter.getCheckList();
        if (items.size() == 0) {
            noSelect();
            return;
        }
        // Unhiding happens only when every checked name already starts with a dot; one visible
        // name makes this a hide for the whole selection.
        boolean isHidden = true;
        for (FileItem item : items) {
            if (!new File(item.getPath()).getName().startsWith(".")) {
                isHidden = false;
                break;
            }
        }
        // For example, checking .a and b hides b as .b and counts .a as already done, so done is 2
        // and no error toast appears.
        int done = 0;
        for (FileItem item : items) {
            File file = new File(item.getPath());
            File newFile;
            if (isHidden)
                newFile = new File(file.getParentFile(), file.getName().substring(1));
            else if (!file.getName().startsWith("."))
                newFile = new File(file.getParentFile(), "." + file.getName());
            else {
                done++;
                continue;
            }
            // An existing target blocks the rename; that item is not counted, and the error toast
            // below appears.
            if (!newFile.exists() && file.renameTo(newFile)) {
                PasteTaskExecutor.moveTags(file.getPath(), newFile.getPath());
                done++;
            }
        }
        // Both toasts can show: the error when any rename failed, then the count of items done.
        if (done < items.size())
            Toast.makeText(mMainContext, getString(R.string.snackbar_rename_error), Toast.LENGTH_SHORT).show();
        Toast.makeText(mMainContext, done + getString(isHidden ? R.string.snackbar_file_unhide : R.string.snackbar_file_hide), Toast.LENGTH_SHORT).show();
        listRefresh();
    }

    /**
     * Unfavourites when every checked item is a favourite, otherwise marks them all.
     */
    public void favoriteMethod() {
        ArrayList<FileItem> items = mCategoryAdapter.getCheckList();
        if (items.size() == 0) {
            noSelect();
            return;
        }
        // Unfavouriting happens only when every checked item is already a favourite; one unmarked
        // item makes this a mark-all.
        boolean isFavorite = true;
        for (FileItem item : items) {
            if (!item.getFavorite()) {
                isFavorite = false;
                break;
            }
        }
        for (FileItem item : items) {
            if (isFavorite) {
                // The favourite record is looked up again by path, and its id is removed with
                // deleteTag; nothing happens when the lookup shows no favourite.
                FileItem favorite = MainActivity.mMds.checkFavoriteFile(item.getPath());
                if (favorite.getFavorite())
                    MainActivity.mMds.deleteTag(favorite.getId());
            } else if (!item.getFavorite()) {
                MainActivity.mMds.insertFavoriteItem(item.getPath());
            }
        }
        // Both toasts report the checked count, not how many records actually changed.
        if (isFavorite)
            Toast.makeText(mMainContext, items.size() + getString(R.string.snackbar_file_unfavorite), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(mMainContext, items.size() + getString(R.string.snackbar_file_favorite), Toast.LENGTH_SHORT).show();
        listRefresh();
    }

    public void dialogSelectTag() {
        ArrayList<FileItem> items = mCategoryAdapter.getCheckList();
        if (items.size() > 0)
            dialogNewTag(items.get(0).getPath());
        else
            noSelect();
    }

    /**
     * Tag chips of one file (at most 10): tap a chip to drop it, add typed names, then save.
     */
    public void dialogNewTag(final String path) {
        final LayoutInflater inflater = LayoutInflater.from(mMainContext);
        View dialogV = showDialog(R.layout.dialog_new_tag);
        final FlowLayout dialog_tag_content_layout = (FlowLayout) dialogV.findViewById(R.id.dialog_tag_content_layout);
        // The file's current tags become the first chips. They are kept so that saving can delete
        // them before inserting the chips that remain.
        final ArrayList<FileItem> tagList = MainActivity.mMds.selectTagFiles(path);
        for (FileItem item : tagList)
            addTagChip(inflater, dialog_tag_content_layout, item.getTagName());

        final EditText edt = (EditText) dialogV.findViewById(R.id.edt);
        dialogV.findViewById(R.id.tag_add_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tagName = edt.getText().toString().trim();
                if (tagName.length() == 0) {
                    Toast.makeText(mMainContext, getString(R.string.snackbar_input_tagname), Toast.LENGTH_SHORT).show();
                    return;
                }
                int length = dialog_tag_content_layout.getChildCount();
                // The limit counts the chips already present, so with 10 chips an eleventh name is
                // refused.
                if (length >= 10) {
                    Toast.makeText(mMainContext, "Max Count is 10...", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = 0; i < length; i++) {
                    // Each chip's view tag holds its name, which allows the exact-match duplicate
                    // check against the typed text.
                    if (tagName.equals(dialog_tag_content_layout.getChildAt(i).getTag())) {
                        Toast.makeText(mMainContext, "Duplicate Tag...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                addTagChip(inflater, dialog_tag_content_layout, tagName);
                edt.setText("");
            }
        });
        dialogV.findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int length = dialog_tag_content_layout.getChildCount();
                // Saving with no chips is refused only when the file had no tags before; removing
                // every chip from a tagged file clears all its tags.
                if (length == 0 && tagList.size() == 0) {
                    Toast.makeText(mMainContext, getString(R.string.snackbar_input_tagname), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saving replaces the tags: every old tag row is deleted, then one row is inserted
                // for each remaining chip.
                for (FileItem fileItem : tagList)
                    MainActivity.mMds.deleteTag(fileItem.getId());
                for (int i = 0; i < length; i++)
                    MainActivity.mMds.insertTagItem((String) dialog_tag_content_layout.getChildAt(i).getTag(), path);
                Toast.makeText(mMainContext, getString(length > 0 ? R.string.snackbar_add_tag : R.string.snackbar_remove_tag), Toast.LENGTH_SHORT).show();
                listRefresh();
            }
        });
    }

    private void addTagChip(LayoutInflater inflater, final FlowLayout layout, String tagName) {
        View chip = inflater.inflate(R.layout.dialog_tag_list_item, null, false);
        ((TextView) chip.findViewById(R.id.tag_name)).setText(tagName);
        // The name is stored on the view because the duplicate check and the save read it from
        // there, not from the text.
        chip.setTag(tagName);
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.removeView(v);
            }
        });
        layout.addView(chip);
    }

    public void dialogSetSort() {
        // Builds its own dialog instead of using showDialog, because this layout has no cancel
        // button; a row tap dismisses it.
        mDialog = new Dialog(mMainContext, R.style.Theme_TransparentBackground);
        View view = LayoutInflater.from(mMainContext).inflate(R.layout.dialog_select_sort, null, false);
        setSortRow(view, R.id.sort_by_name, R.id.sort_by_name_txt, 0);
        setSortRow(view, R.id.sort_by_extension, R.id.sort_by_extension_txt, 1);
        setSortRow(view, R.id.sort_by_date, R.id.sort_by_date_txt, 3);
        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * Sort types: 0 name, 1 extension, 3 date. The active one shows its direction; choosing it
     * again flips the direction, choosing another switches to it.
     */
    private void setSortRow(View view, int rowId, int textId, final int sortType) {
        TextView text = (TextView) view.findViewById(textId);
        // Inactive rows are greyed out; the active row gets an arrow, ↓ when reversed and ↑
        // otherwise.
        if (MyFileSettings.getSortType() != sortType)
            text.setTextColor(getResources().getColorStateList(R.color.gray3));
        else
            text.setText(text.getText().toString() + (MyFileSettings.getSortReverse() ? " ↓" : " ↑"));
        view.findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (MyFileSettings.getSortType() == sortType)
                    MyFileSettings.setSortReverse(!MyFileSettings.getSortReverse());
                else
                    MyFileSettings.setSortType(sortType);
                // The adapter sorts its current items again with the new setting; nothing is
                // reloaded from disk.
                mCategoryAdapter.reSort();
            }
        });
    }

    /**
     * Lists a category (search null) or searches below path (internal storage when path is no
     * folder), then shows the result sorted.
     */
    private class LoadingTask extends AsyncTask<Void, Void, ArrayList<FileItem>> {
        private final Context context;
        private final String mPath;
        private final String mSearchText;
        private ProgressDialog pr_dialog;

        private LoadingTask(Context context, String path, String search) {
            this.context = context;
            // A search needs a real folder, so a null path or a category label is replaced by
            // internal storage. Category loads keep their label, which doInBackground uses to
            // choose what to load.
            if (search != null && (path == null || !new File(path).isDirectory()))
                path = Utils.getInternalDirectoryPath();
            mPath = path;
            mSearchText = search;
        }

        @Override
        protected void onPreExecute() {
            // The progress text says "search" or "loading" depending on whether search text was
            // given.
            pr_dialog = ProgressDialog.show(context, null, context.getString(mSearchText != null ? R.string.action_search : R.string.action_loading));
        }

        @Override
        protected ArrayList<FileItem> doInBackground(Void... voids) {
            // Runs off the main thread. Search wins; any label other than document, zip, app or
            // recent falls through to the large-file scan.
            if (mSearchText != null)
                return Utils.searchInDirectory(mPath, mSearchText);
            else if (mPath.equals(context.getString(R.string.category_document)))
                return ListFunctionUtils.listAllDocumentFiles(context);
            else if (mPath.equals(context.getString(R.string.category_zip)))
                return ListFunctionUtils.listAllZipFiles(context);
            else if (mPath.equals(context.getString(R.string.category_app)))
                return ListFunctionUtils.listAllAPKFiles(context);
            else if (mPath.equals(context.getString(R.string.category_recentfile)))
                return ListFunctionUtils.listDaysFiles(context, 3);
            else
                return ListFunctionUtils.listHugeFiles(context, 100L * 1024 * 1024);
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> list) {
            // The dialog is checked before dismissal because the task may finish after it has
            // already been closed.
            if (pr_dialog != null && pr_dialog.isShowing())
                pr_dialog.dismiss();
            // A null result becomes an empty list so the adapter always gets a list. The empty
            // notice appears only for searches.
            if (list == null)
                list = new ArrayList<>();
            if (list.isEmpty() && mSearchText != null)
                Toast.makeText(context, context.getString(R.string.snackbar_search_result_empty), Toast.LENGTH_SHORT).show();
            if (!list.isEmpty())
                SortFileUtils.sortList(list, mPath, MyFileSettings.getSortType());
            // mPath here may be the internal storage path that replaced a category label for a
            // search.
            mCategoryAdapter.addContent(list, mPath);
        }
    }
}
