/*
 * Hosts one file fragment at a time in the main container, and swaps it only through showFragment.
 * showFragment first closes search and multi-select mode and clears the toolbar menu, so the
 * incoming fragment can set its own. Clicks from the drawer, the toolbar items, the search field
 * and the bottom item menu all come here, and each handler checks the runtime type of mFragment to
 * call the matching StorageFragment, CategoryFragment or SecretFolderFragment method. Static
 * fields such as mMds, path and MyApplication.MAIN_TAB_CURRENT_MODE carry state between screens
 * and across new instances of this activity. Started screens report back through onActivityResult
 * by request code.
 */
package zenrarex.com.tmfilemanager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zenrarex.com.flyingfile.wifidirect.activity.WifiDirectFileExplorerActivity;
import zenrarex.com.inappbilling.InAppBillingActivity;
import zenrarex.com.inappbilling.TestInAppBillingActivity;
import zenrarex.com.tmfilemanager.MyApplication;
import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.team.MemberManageActivity;
import zenrarex.com.tmfilemanager.common.Common;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.StorageListItem;
import zenrarex.com.tmfilemanager.data.TagItem;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.database.ManagerDataSource;
import zenrarex.com.tmfilemanager.fagment.CategoryFragment;
import zenrarex.com.tmfilemanager.fagment.MultiFragment;
import zenrarex.com.tmfilemanager.fagment.SecretFolderFragment;
import zenrarex.com.tmfilemanager.fagment.StorageFragment;
import zenrarex.com.tmfilemanager.network.JMF_network;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;
import zenrarex.com.tmfilemanager.service.FileObserverService;
import zenrarex.com.tmfilemanager.utils.PreferenceHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Main screen: one toolbar whose menu each fragment sets, a left menu that reaches every part of
 * the app, a search bar, and the bottom item menu used in multi-select mode and by a row's menu
 * button. Toolbar and item-menu actions are handed to the fragment on screen.
 */
public class MainActivity extends AppCompatActivity {

    // Local database of tags, favorites and secret files, shared by every screen.
    public static ManagerDataSource mMds;
    // 0 = list, 1 = grid
    public static int mViewType = 0;
    // Folder to open on start, set by IntroActivity from the "path" extra.
    public static String path;
    public static final String POSITION_ARGUMENT_KEY = "position_argument";

    public Toolbar toolbar;
    public View item_menu_another_app, item_menu_rename, item_menu_send_member, item_menu_secretfolder,
            item_menu_favorite, item_menu_tag, item_menu_e_album;
    View item_menu_layout, item_menu_copy, item_menu_move, item_menu_delete;
    View search_layout;
    EditText search_edt;
    DrawerLayout drawer_layout;
    TextView left_menu_login, left_menu_logout, left_menu_user;
    LinearLayout left_menu_local;

    /**
     * The fragment on screen, set only in showFragment; the toolbar, search, item-menu, Back and
     * result handlers all branch on its runtime type.
     */
    Fragment mFragment;
    /**
     * True only right after initFragment. showFragment resets it, so a fragment opened from the
     * left menu or anywhere else never counts as home.
     */
    boolean mHome = false;
    Dialog progressDialog;
    /**
     * The screen's title, kept so that setSelectedTitle with an empty string and
     * finishMultiSelectMode can restore it after a selection count has replaced it.
     */
    String mTitle = "";
    boolean mSearchMode = false;
    boolean mMultiSelectMode = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created only when the static is still null, so every later instance of this activity
        // reuses the same data source.
        if (mMds == null)
            mMds = new ManagerDataSource(getApplicationContext());

        toolbar = findViewById(R.id.toolbar);
        // The menu button goes through openLeftMenu, which rebuilds the phone entries before it
        // opens the drawer.
        findViewById(R.id.main_menu_btn).setOnClickListener(v -> openLeftMenu());
        toolbar.setOnMenuItemClickListener(this::toolbarItemClick);

        drawer_layout = findViewById(R.id.drawer_layout);
        left_menu_local = findViewById(R.id.left_menu_local);
        // Every left-menu entry except the user row is routed through leftMenuClick by its view
        // id.
        findViewById(R.id.left_menu_team).setOnClickListener(v -> leftMenuClick(v.getId()));
        findViewById(R.id.left_menu_secret).setOnClickListener(v -> leftMenuClick(v.getId()));
        findViewById(R.id.left_menu_wifidirect).setOnClickListener(v -> leftMenuClick(v.getId()));
        findViewById(R.id.left_menu_purchase).setOnClickListener(v -> leftMenuClick(v.getId()));
        findViewById(R.id.left_menu_purchase_test).setOnClickListener(v -> leftMenuClick(v.getId()));
        left_menu_login = findViewById(R.id.left_menu_login);
        left_menu_login.setOnClickListener(v -> leftMenuClick(v.getId()));
        left_menu_logout = findViewById(R.id.left_menu_logout);
        left_menu_logout.setOnClickListener(v -> leftMenuClick(v.getId()));
        left_menu_user = findViewById(R.id.left_menu_user);
        left_menu_user.setOnClickListener(v -> startActivity(new Intent(this, MemberManageActivity.class)));
        // The new-files notification setting that IntroActivity reads at start; it takes effect at once.
        CheckBox newFiles = findViewById(R.id.left_menu_new_files);
        newFiles.setChecked(MyFileSettings.getNewFilesAlram());
        newFiles.setOnCheckedChangeListener((v, on) -> {
            MyFileSettings.setNewFilesAlram(on);
            Intent watch = new Intent(this, FileObserverService.class);
            if (on) startService(watch); else stopService(watch);
        });

        search_layout = findViewById(R.id.search_layout);
        search_edt = findViewById(R.id.search_edt);
        search_edt.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter key arrives with a non-null event, while the keyboard's search
            // action can come with a null event; the null check covers that second case.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search(search_edt.getText().toString().trim());
                return true;
            }
            return false;
        });
        findViewById(R.id.search_btn).setOnClickListener(v -> search(search_edt.getText().toString().trim()));

        item_menu_layout = findViewById(R.id.item_menu_layout);
        item_menu_copy = findViewById(R.id.item_menu_copy);
        item_menu_move = findViewById(R.id.item_menu_move);
        item_menu_delete = findViewById(R.id.item_menu_delete);
        item_menu_another_app = findViewById(R.id.item_menu_another_app);
        item_menu_rename = findViewById(R.id.item_menu_rename);
        item_menu_send_member = findViewById(R.id.item_menu_send_member);
        item_menu_secretfolder = findViewById(R.id.item_menu_secretfolder);
        item_menu_favorite = findViewById(R.id.item_menu_favorite);
        item_menu_tag = findViewById(R.id.item_menu_tag);
        item_menu_e_album = findViewById(R.id.item_menu_e_album);
        // All ten item-menu buttons go through itemMenuClick, which reuses the same id-to-action
        // mapping as the toolbar.
        for (View v : new View[]{item_menu_copy, item_menu_move, item_menu_delete, item_menu_another_app, item_menu_rename,
                item_menu_send_member, item_menu_secretfolder, item_menu_favorite, item_menu_tag, item_menu_e_album})
            v.setOnClickListener(view -> itemMenuClick(view.getId()));

        // A mode of -1 falls back to the phone files tab before the first fragment is chosen.
        if (MyApplication.MAIN_TAB_CURRENT_MODE == -1)
            MyApplication.MAIN_TAB_CURRENT_MODE = MyApplication.MAIN_TAB_VIEW_ID_FILEVIEW;
        // A folder left in path by IntroActivity replaces the home screen; openPath clears path
        // afterwards, so a later onCreate shows home instead.
        if (path != null && path.length() > 0)
            openPath();
        else
            initFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An existing instance that gets a new intent opens any folder that has been put in path
        // meanwhile; openPath does nothing when path is null or empty.
        openPath();
    }

    /** Opens the folder IntroActivity was given (a notification's "path"), once. */
    void openPath() {
        if (path != null && path.length() > 0) {
            // Setting the file tab first means a later initFragment goes back to phone files
            // rather than to the teams.
            MyApplication.MAIN_TAB_CURRENT_MODE = MyApplication.MAIN_TAB_VIEW_ID_FILEVIEW;
            showFragment(new CategoryFragment(this, path));
            // Cleared so that another onNewIntent or onCreate does not open the same folder again.
            path = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateLoginMenu();
    }

    /** Shows the signed-in user, and log in or log out, in the left menu. */
    void updateLoginMenu() {
        // Signed in means the token is non-null and non-empty. logout sets the token to an empty
        // string, so both null and empty count as signed out.
        boolean login = LoginActivity.mLoginToken != null && LoginActivity.mLoginToken.length() > 0;
        left_menu_user.setText(login ? LoginActivity.mUserEmail : "");
        left_menu_user.setVisibility(login ? View.VISIBLE : View.GONE);
        left_menu_login.setVisibility(login ? View.GONE : View.VISIBLE);
        left_menu_logout.setVisibility(login ? View.VISIBLE : View.GONE);
    }

    // ----- fragments -----

    /** Returns to the home screen of the current tab: the phone's files or the teams. */
    public void initFragment() {
        toolbar.setBackgroundResource(R.color.main_toolbar_bg);
        if (MyApplication.MAIN_TAB_CURRENT_MODE == MyApplication.MAIN_TAB_VIEW_ID_CLOUD)
            showFragment(new MultiFragment());
        else
            showFragment(new CategoryFragment(this, Utils.getInternalDirectoryPath()));
        // Set after showFragment, because showFragment clears it.
        mHome = true;
    }

    /** The home fragment, not moved away from its start (phone files: the internal root). */
    boolean isHome() {
        if (!mHome)
            return false;
        if (mFragment instanceof CategoryFragment) {
            CategoryFragment f = (CategoryFragment) mFragment;
            // For phone files it counts as home only outside action mode, with no search result
            // shown, and at the starting folder. For example, after opening a subfolder of the
            // internal root, mCurrentPath no longer equals mStartPath, so Back goes to the
            // fragment instead of leaving the app.
            return !CategoryFragment.mActionMode && f.mSearch == null && f.mCurrentPath != null && f.mCurrentPath.equals(f.mStartPath);
        }
        // MultiFragment, or any other fragment set by initFragment, counts as home as it is.
        return true;
    }

    public void showFragment(Fragment fragment) {
        // Both modes are closed first, so their bars do not stay over the new fragment.
        finishSearchMode();
        finishMultiSelectMode();
        mFragment = fragment;
        mHome = false;
        // The old fragment's items are removed here; the new fragment adds its own through
        // toolbarMenu.
        toolbar.getMenu().clear();
        // Allowing state loss lets the swap run even after the state has been saved, for example
        // from an asynchronous callback such as the one in logout. A swap made then can be lost if
        // the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
    }

    /** Opens a team's storage with the root listing MultiFragment fetched. */
    public void openStorage(TeamItem team, StorageListItem root) {
        // The list or grid choice held in mViewType is passed to the new storage screen.
        showFragment(new StorageFragment(this, team, root, mViewType));
    }

    /**
     * The phone part of the left menu: storage roots, categories, favorites and the tags, each
     * opening a CategoryFragment. Built on each opening, because tags come and go.
     */
    void openLeftMenu() {
        // The old entries are removed first so that repeated openings do not stack duplicates.
        left_menu_local.removeAllViews();
        addLocalMenu(getString(R.string.internaldirectory), Utils.getInternalDirectoryPath(), null);
        if (Utils.isSDcardDirectory(true))
            addLocalMenu(getString(R.string.sdcard), Utils.getSDcardDirectoryPath(), null);
        // Category entries pass their own label as the path, so CategoryFragment receives, for
        // example, the image category's label string instead of a folder path.
        for (int res : new int[]{R.string.category_image, R.string.category_video, R.string.category_music,
                R.string.category_document, R.string.category_zip, R.string.category_app,
                R.string.category_recentfile, R.string.category_favorite})
            addLocalMenu(getString(res), getString(res), null);
        // Tag entries pass a null path and build the fragment from the tag; the list is read from
        // mMds on each opening.
        for (TagItem tag : mMds.getAllTag())
            addLocalMenu("# " + tag.getName(), null, tag);
        drawer_layout.openDrawer(GravityCompat.START);
    }

    void addLocalMenu(String name, String localPath, TagItem tag) {
        TextView menu = (TextView) getLayoutInflater().inflate(R.layout.left_menu_item, left_menu_local, false);
        menu.setText(name);
        menu.setOnClickListener(v -> {
            drawer_layout.closeDrawer(GravityCompat.START);
            // Switches to the phone tab so that a later initFragment returns to phone files even
            // if the teams were shown before.
            MyApplication.MAIN_TAB_CURRENT_MODE = MyApplication.MAIN_TAB_VIEW_ID_FILEVIEW;
            toolbar.setBackgroundResource(R.color.main_toolbar_bg);
            showFragment(tag != null ? new CategoryFragment(this, tag) : new CategoryFragment(this, localPath));
        });
        left_menu_local.addView(menu);
    }

    void leftMenuClick(int id) {
        drawer_layout.closeDrawer(GravityCompat.START);
        if (id == R.id.left_menu_team) {
            // The cloud mode is set before initFragment, which then shows MultiFragment.
            MyApplication.MAIN_TAB_CURRENT_MODE = MyApplication.MAIN_TAB_VIEW_ID_CLOUD;
            initFragment();
        } else if (id == R.id.left_menu_secret) {
            showFragment(new SecretFolderFragment(this, Utils.getInternalDirectoryPath()));
        } else if (id == R.id.left_menu_wifidirect) {
            startActivity(new Intent(this, WifiDirectFileExplorerActivity.class));
        } else if (id == R.id.left_menu_purchase) {
            startActivity(new Intent(this, InAppBillingActivity.class));
        } else if (id == R.id.left_menu_purchase_test) {
            startActivity(new Intent(this, TestInAppBillingActivity.class));
        } else if (id == R.id.left_menu_login) {
            // Request code 1001 comes back in onActivityResult, which reloads the team list when
            // sign-in succeeds.
            startActivityForResult(new Intent(this, LoginActivity.class), 1001);
        } else if (id == R.id.left_menu_logout) {
            logout();
        }
    }

    /** Signs out on the server, then forgets the token and the cached teams. */
    public void logout() {
        try {
            // The dialog is shown before the request. The success path, the error path and the
            // catch block all dismiss it.
            showProgress();
            JMF_network.logout()
                    .flatMap(result -> Observable.just(result))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        dismissProgress();
                        // The token becomes an empty string, which updateLoginMenu reads as signed
                        // out. The stored access token and user name are blanked as well.
                        LoginActivity.mLoginToken = "";
                        LoginActivity.mUserEmail = "";
                        LoginActivity.mUserName = "";
                        LoginActivity.mUserItem = null;
                        PreferenceHelper.putString(Common.PREF_ACCESS_TOKEN, "");
                        PreferenceHelper.putString(Common.PREF_USER_NAME, "");
                        // The cached teams are dropped so that the team list is fetched again for
                        // the next user.
                        MultiFragment.teamItams = null;
                        updateLoginMenu();
                        initFragment();
                    }, throwable -> {
                        // On a failed request only the dialog is dismissed; the token and the
                        // cached teams stay as they were.
                        dismissProgress();
                        throwable.printStackTrace();
                    });
        } catch (Exception e) {
            // This catches errors thrown while the request is being built, before any result
            // arrives.
            dismissProgress();
            e.printStackTrace();
            Toast.makeText(this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    // ----- toolbar -----

    public void toolbarMenu(int menuRes) {
        // Clearing before inflating keeps items from the previous fragment from piling up in the
        // menu.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuRes);
    }

    public void setTitle(String title) {
        mTitle = title;
        toolbar.setTitle(title);
        // A plain title removes any click listener left by the two-argument variant.
        toolbar.setOnClickListener(null);
    }

    /** With more than one storage to pick from, the title also opens the left menu. */
    public void setTitle(String title, boolean select) {
        // For example, setTitle("Internal", true) shows the title with a space and a marker
        // character appended, and a toolbar click opens the left menu. With select false, the
        // listener is removed.
        setTitle(select ? title + " \u25BE" : title);
        toolbar.setOnClickListener(select ? v -> openLeftMenu() : null);
    }

    /** "N Selected" in multi-select mode; an empty string restores the screen's title. */
    public void setSelectedTitle(String title) {
        // Null or empty restores mTitle; any other text is shown without changing mTitle.
        toolbar.setTitle(title != null && title.length() > 0 ? title : mTitle);
    }

    boolean toolbarItemClick(MenuItem item) {
        int id = item.getItemId();
        // Search is handled here for every fragment. The other ids go to the fragment on screen,
        // and false is returned for any id that no branch claims.
        if (id == R.id.action_search) {
            searchMode();
            return true;
        }
        // Toolbar-only ids are checked first; ids shared with the bottom item menu fall through to
        // storageAction.
        if (mFragment instanceof StorageFragment) {
            StorageFragment f = (StorageFragment) mFragment;
            if (id == R.id.action_new_folder) f.dialogNewFolder();
            else if (id == R.id.action_upload) f.dialogUpload();
            else if (id == R.id.action_sort) f.dialogSetSort();
            else if (id == R.id.action_view) f.changeListGridView();
            else if (id == R.id.action_display) f.actionDisplay();
            else if (id == R.id.action_select) f.setActionMode();
            else if (id == R.id.action_refresh) f.listRefresh();
            else if (id == R.id.action_select_all) f.listAllcheck();
            else if (!storageAction(f, id)) return false;
            return true;
        }
        if (mFragment instanceof CategoryFragment) {
            CategoryFragment f = (CategoryFragment) mFragment;
            if (id == R.id.action_paste) f.pasteMethod();
            else if (id == R.id.action_new_folder) f.dialogNewFolder();
            else if (id == R.id.action_sort) f.dialogSetSort();
            else if (id == R.id.action_view) f.changeListGridView();
            else if (id == R.id.action_select) f.setActionMode();
            else if (id == R.id.action_refresh) f.listRefresh();
            else if (id == R.id.action_select_all) f.listAllcheck();
            else if (!localAction(f, id)) return false;
            return true;
        }
        if (mFragment instanceof SecretFolderFragment) {
            SecretFolderFragment f = (SecretFolderFragment) mFragment;
            if (id == R.id.action_sort) f.dialogSetSort();
            else if (id == R.id.action_view) f.changeListGridView();
            else if (id == R.id.action_select) f.setActionMode();
            else if (id == R.id.action_account) f.addAccountMethod();
            else if (id == R.id.action_copy) f.selectCopyFolder(false);
            else if (id == R.id.action_move) f.selectCopyFolder(true);
            else if (id == R.id.action_delete) f.deleteMethod();
            else return false;
            return true;
        }
        // Any other fragment, such as MultiFragment, gets no toolbar action besides search.
        return false;
    }

    /** Actions on the checked team files, shared by the toolbar and the bottom item menu. */
    boolean storageAction(StorageFragment f, int id) {
        // Sending to a member calls the same copyMethod(false) as Copy.
        if (id == R.id.action_copy || id == R.id.item_menu_copy || id == R.id.item_menu_send_member) f.copyMethod(false);
        else if (id == R.id.action_move || id == R.id.item_menu_move) f.copyMethod(true);
        else if (id == R.id.action_delete || id == R.id.item_menu_delete) f.deleteMethod();
        else if (id == R.id.action_share) f.shareMethod();
        else if (id == R.id.item_menu_another_app) f.anotherAppMethod();
        else if (id == R.id.action_rename || id == R.id.item_menu_rename) f.renameMethod();
        else if (id == R.id.action_favorite || id == R.id.item_menu_favorite) f.favoriteMethod();
        else if (id == R.id.action_tag || id == R.id.item_menu_tag) f.dialogSelectTag();
        else if (id == R.id.action_secret || id == R.id.item_menu_secretfolder) f.secretMethod();
        else if (id == R.id.action_hide) f.hideMethod();
        else if (id == R.id.item_menu_e_album) f.actionDisplay();
        else return false;
        return true;
    }

    /** Actions on the checked phone files, shared by the toolbar and the bottom item menu. */
    boolean localAction(CategoryFragment f, int id) {
        // Send-to-member and e-album have no branch for phone files, so those ids return false
        // here.
        if (id == R.id.action_copy || id == R.id.item_menu_copy) f.copyMethod(false);
        else if (id == R.id.action_move || id == R.id.item_menu_move) f.copyMethod(true);
        else if (id == R.id.action_delete || id == R.id.item_menu_delete) f.deleteMethod();
        else if (id == R.id.action_share) f.shareMethod();
        else if (id == R.id.item_menu_another_app) f.anotherAppMethod();
        else if (id == R.id.action_rename || id == R.id.item_menu_rename) f.renameMethod();
        else if (id == R.id.action_favorite || id == R.id.item_menu_favorite) f.favoriteMethod();
        else if (id == R.id.action_tag || id == R.id.item_menu_tag) f.dialogSelectTag();
        else if (id == R.id.action_secret || id == R.id.item_menu_secretfolder) f.secretMethod();
        else if (id == R.id.action_hide) f.hideMethod();
        else return false;
        return true;
    }

    // ----- search mode -----

    public void searchMode() {
        mSearchMode = true;
        search_edt.setText("");
        search_layout.setVisibility(View.VISIBLE);
        search_edt.requestFocus();
    }

    void search(String text) {
        // Empty text is ignored, and the search bar stays open.
        if (text.length() == 0)
            return;
        // For a SecretFolderFragment, nothing is searched, but the bar still closes.
        if (mFragment instanceof StorageFragment)
            ((StorageFragment) mFragment).getSearchStorageList(text);
        else if (mFragment instanceof CategoryFragment)
            ((CategoryFragment) mFragment).getSearchList(text);
        finishSearchMode();
    }

    public void finishSearchMode() {
        mSearchMode = false;
        if (search_layout != null)
            search_layout.setVisibility(View.GONE);
    }

    // ----- multi-select mode and the bottom item menu -----

    public void multiSelectMode() {
        mMultiSelectMode = true;
        // Only shows the item menu; which buttons it holds is decided by the fragment or by
        // listMenuClick.
        item_menu_layout.setVisibility(View.VISIBLE);
    }

    public void finishMultiSelectMode() {
        mMultiSelectMode = false;
        item_menu_layout.setVisibility(View.GONE);
        // Restores the title that setSelectedTitle may have replaced with a selection count.
        toolbar.setTitle(mTitle);
    }

    /**
     * A row's menu button: the adapter has left only that row checked, so the item menu acts on
     * it alone.
     */
    public void listMenuClick(boolean isDirectory, boolean isStorage, boolean isFavorite) {
        // Rename, favorite and tag are always shown. Open-with and secret folder are shown only
        // for files. Send-to-member and e-album are shown only for team files. Copy, move and
        // delete keep whatever visibility they already had.
        item_menu_another_app.setVisibility(isDirectory ? View.GONE : View.VISIBLE);
        item_menu_rename.setVisibility(View.VISIBLE);
        item_menu_send_member.setVisibility(isStorage && !isDirectory ? View.VISIBLE : View.GONE);
        item_menu_secretfolder.setVisibility(isDirectory ? View.GONE : View.VISIBLE);
        item_menu_favorite.setVisibility(View.VISIBLE);
        ((TextView) item_menu_favorite).setText(isFavorite ? R.string.item_menu_unfavorite : R.string.item_menu_favorite);
        item_menu_tag.setVisibility(View.VISIBLE);
        item_menu_e_album.setVisibility(isStorage && !isDirectory ? View.VISIBLE : View.GONE);
        // The menu is shown without entering multi-select mode, so itemMenuClick and Back both
        // treat it as a one-shot menu.
        item_menu_layout.setVisibility(View.VISIBLE);
    }

    void itemMenuClick(int id) {
        boolean done = false;
        if (mFragment instanceof StorageFragment)
            done = storageAction((StorageFragment) mFragment, id);
        else if (mFragment instanceof CategoryFragment)
            done = localAction((CategoryFragment) mFragment, id);
        else if (mFragment instanceof SecretFolderFragment) {
            SecretFolderFragment f = (SecretFolderFragment) mFragment;
            if (id == R.id.item_menu_copy) f.selectCopyFolder(false);
            else if (id == R.id.item_menu_move) f.selectCopyFolder(true);
            else if (id == R.id.item_menu_delete) f.deleteMethod();
            // The secret folder branch counts as handled whatever the id is.
            done = true;
        }
        // A menu opened by a row's button closes after one handled action; in multi-select mode it
        // stays until finishMultiSelectMode. For team and phone files, an id with no action leaves
        // it open.
        if (done && !mMultiSelectMode)
            item_menu_layout.setVisibility(View.GONE);
    }

    // ----- progress -----

    public void showProgress() {
        // A dialog that is still showing is reused, so nested calls do not stack dialogs.
        if (progressDialog != null && progressDialog.isShowing())
            return;
        progressDialog = Utils.Progress(this, "", getString(R.string.main_loading), false);
        progressDialog.show();
    }

    public void dismissProgress() {
        // Does nothing when no dialog has ever been created.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    // ----- back and results -----

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then the search bar, then a row's item menu, and only
        // after these goes to the fragment or leaves the app.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START);
            return;
        }
        if (mSearchMode) {
            finishSearchMode();
            return;
        }
        // In multi-select mode the menu is left alone, and Back goes on to the fragment.
        if (!mMultiSelectMode && item_menu_layout.getVisibility() == View.VISIBLE) {
            item_menu_layout.setVisibility(View.GONE);
            return;
        }
        // The fragments go back by themselves and call initFragment() at their top; Back on the
        // home screen itself leaves the app.
        if (isHome())
            super.onBackPressed();
        else if (mFragment instanceof StorageFragment)
            ((StorageFragment) mFragment).onBackPressed();
        else if (mFragment instanceof SecretFolderFragment)
            ((SecretFolderFragment) mFragment).onBackPressed();
        else if (mFragment instanceof CategoryFragment)
            ((CategoryFragment) mFragment).onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the viewer. The "secret" action is checked before anything else, so it
        // wins over a refresh.
        if (requestCode == 0) {
            // Back from the viewer: a moved or deleted team file leaves the list; "secret" asks
            // for the secret folder, whose PIN is not set yet.
            if (data != null && "secret".equals(data.getStringExtra("action")))
                leftMenuClick(R.id.left_menu_secret);
            else if (mFragment instanceof StorageFragment && resultCode == RESULT_OK) {
                boolean delete = data != null && data.getBooleanExtra("delete", false);
                // The delete flag and the target id are both passed on, and either may be missing:
                // the flag then defaults to false and the id to null.
                String target = data != null ? data.getStringExtra("target_id") : null;
                ((StorageFragment) mFragment).returnViewerlistRefresh(delete, target);
            } else if (mFragment instanceof SecretFolderFragment)
                ((SecretFolderFragment) mFragment).listRefresh();
            else if (mFragment instanceof CategoryFragment)
                ((CategoryFragment) mFragment).listRefresh();
        } else if (requestCode == 1005) {
            // Team management updates the cached team in place; a team deleted or left is gone
            // from the cache, so its storage closes. Otherwise the folder is loaded again, so
            // files restored from the trash show.
            if (resultCode == RESULT_OK && mFragment instanceof StorageFragment && MultiFragment.findTeam(StorageFragment.mTeam.getId()) == null) {
                // The cloud mode makes initFragment return to the team list.
                MyApplication.MAIN_TAB_CURRENT_MODE = MyApplication.MAIN_TAB_VIEW_ID_CLOUD;
                initFragment();
            } else if (resultCode == RESULT_OK && mFragment instanceof StorageFragment)
                ((StorageFragment) mFragment).listRefresh();
        } else if (requestCode == 1006) {
            // Request code 1006 reloads the team folder only on RESULT_OK; any other result leaves
            // the list as it is.
            if (resultCode == RESULT_OK && mFragment instanceof StorageFragment)
                ((StorageFragment) mFragment).listRefresh();
        } else if (requestCode == 1001 || requestCode == 1003) {
            // Signed in, or joined a team: the team list is loaded again.
            if (resultCode == RESULT_OK) {
                MultiFragment.teamItams = null;
                updateLoginMenu();
                initFragment();
            }
        }
    }
}
