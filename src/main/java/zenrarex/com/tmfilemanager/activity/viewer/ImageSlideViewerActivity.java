/*
 * Shows the images of the static list mDataSource in a swipeable pager, starting at mPosition, and
 * runs toolbar actions on whichever image is on screen. Callers fill the static fields
 * mDataSource, mPosition and, for storage items, mTeam before starting it; a null list sends the
 * user back to InitActivity. The menu shown depends on the "FileSender" extra, the item's secret
 * flag and whether getSObjectType is non-null. Local actions work on java.io.File and
 * MainActivity.mMds, while storage actions run JMF_network observables and hand results back on
 * the main thread. Most finishing paths set RESULT_OK, often with "delete" and "target_id" extras,
 * and close after a one-second delay.
 */
package zenrarex.com.tmfilemanager.activity.viewer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.InitActivity;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.common.AlertCallback;
import zenrarex.com.tmfilemanager.common.ClipBoard;
import zenrarex.com.tmfilemanager.common.FolderSelectTotalDialog;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.TagItem;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.layout.FlowLayout;
import zenrarex.com.tmfilemanager.network.JMF_network;
import zenrarex.com.tmfilemanager.network.updown.ListRefreshListener;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The activity keeps no list or position of its own: every action reads
 * mDataSource.get(mPosition). So the static fields below must be set before start and kept within
 * bounds while the activity is open.
 */
public class ImageSlideViewerActivity extends AppCompatActivity {
    /**
     * Team whose id every JMF_network call sends as the source team. storageCopyMethod also
     * compares it with the team picked as target, so it must be set before any storage action
     * runs.
     */
    public static TeamItem mTeam;
    public Toolbar toolbar;
    /**
     * Shared by reference with the caller and the pager adapter, so a flag set here, such as
     * setcheck(true) after a storage move or delete, can be read by the caller once this activity
     * finishes.
     */
    public static ArrayList<FileItem> mDataSource;
    /**
     * Index of the visible page. onCreate reads it to pick the first page and onPageSelected
     * rewrites it. onResume, onBackPressed and every menu action index mDataSource with it, so it
     * must be a valid index into that list.
     */
    public static int mPosition;
    /**
     * Single slot for the confirmation or tag dialog that is open. Each builder method overwrites
     * it, so the cancel and OK handlers, which dismiss through this field, always close the dialog
     * that was built last.
     */
    Dialog mDialog;
    SlideImageFragmentAdapter mSlideImageAdapter;
    ProgressBar progress;
    /**
     * Only a Message whose obj is an Exception is handled; any other payload is ignored without
     * effect.
     */
    public Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Exception) {
                final Exception e = (Exception) msg.obj;
                final String errorMsg = e.getMessage();
                // Both checks must pass: the error text has to name the SD card directory from
                // Utils.getSDcardDirectoryPath() and contain "EACCES". A permission error on
                // another path, or another error on the SD card path, shows no alert.
                if (errorMsg.contains(Utils.getSDcardDirectoryPath()) && errorMsg.contains("EACCES")) {
                    Utils.notiAlert(ImageSlideViewerActivity.this, getString(R.string.error_sdcard_write_permission_denied));
                }

            }
        }
    };
    /**
     * Holds the dialog from showProgress and is set to null again by dismissProgress, so a null
     * value means no progress dialog is showing.
     */
    Dialog progressDialog;
    boolean fileSender = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager_layout);
        // A missing "FileSender" extra defaults to false. When it is true, onCreateOptionsMenu
        // inflates R.menu.none instead of any action menu.
        fileSender = getIntent().getBooleanExtra("FileSender",false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ViewPager mViewPager = (ViewPager)findViewById(R.id.pager);
        // In a fresh process the static list starts out null, for example when the system
        // recreates this screen without the caller having run. The activity then restarts the app
        // at InitActivity with CLEAR_TOP and returns before any code reads mDataSource.
        if (mDataSource == null) {
            Intent mIntent = new Intent(this, InitActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
            finish();
            return;
        }

        // The adapter gets the same list reference, so its pages and the menu actions index the
        // same items.
        mSlideImageAdapter = new SlideImageFragmentAdapter(getSupportFragmentManager(), this, mDataSource);
        mViewPager.setAdapter(mSlideImageAdapter);
        // The page is set before the listener below is attached, so onPageSelected does not fire
        // for the first page. onResume sets the toolbar title for that page instead.
        mViewPager.setCurrentItem(mPosition);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int arg0) {}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int position) {
                // Keeps the shared index in step with the page the user sees, so the next menu
                // action and the caller read the current item. The title is updated here as well.
                mPosition = position;
                toolbar.setTitle(mDataSource.get(mPosition).getName());
            }
        });

    }

    /**
     * Chooses the menu in a fixed order: the fileSender flag comes first, then the secret flag,
     * then a non-null getSObjectType, which marks a storage item, and the plain viewer menu is the
     * fallback. For example, a secret item that also has a SObjectType gets viewer_secretmode,
     * because the secret check runs first.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (fileSender) {
            getMenuInflater().inflate(R.menu.none, menu);
        } else {
            if (mDataSource.get(mPosition).getSecret()) {
                getMenuInflater().inflate(R.menu.viewer_secretmode, menu);
            } else if (mDataSource.get(mPosition).getSObjectType() != null) {
                getMenuInflater().inflate(R.menu.action_storage_mode, menu);
            } else {
                getMenuInflater().inflate(R.menu.action_viewer_mode, menu);
            }
        }

        return true;
    }

    /**
     * Routes each menu id to its action. action_share and action_storage_share both call
     * shareMethod. action_delete and action_storage_delete both call deleteMethod, whose dialog
     * branches on getSObjectType. The secret-menu copy and move ids open selectCopyFolder instead
     * of the clipboard flow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Every branch acts on the single item at mPosition, never on a selection.
            shareMethod();
            return true;
        } else if (id == R.id.action_secret) {
            initSecretFolder();
            return true;
        } else if (id == R.id.action_move) {
            copyMethod(true);
            return true;
        } else if (id == R.id.action_copy) {
            copyMethod(false);
            return true;
        } else if (id == R.id.action_favorite) {
            favoriteMethod();
            return true;
        }  else if (id == R.id.action_tag) {
            dialogNewTag();
            return true;
        } else if (id == R.id.action_delete) {
            deleteMethod();
            return true;
        } else if (id == R.id.action_storage_share) {
            shareMethod();
            return true;
        } else if (id == R.id.action_storage_copy) {
            storageCopyMethod(false);
            return true;
        } else if (id == R.id.action_storage_move) {
            storageCopyMethod(true);
            return true;
        } else if (id == R.id.action_storage_delete) {
            deleteMethod();
            return true;
        } else if (id == R.id.actionsecret_copy) {
            selectCopyFolder(false);
        } else if (id == R.id.actionsecret_move) {
            selectCopyFolder(true);
        } else if (id == R.id.actionsecret_delete) {
            dialogDeleteSecretFile(1);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs each time the activity returns to the foreground, and also right after onCreate.
     */
    @Override
    protected void onResume() {
        // This sets the title for the first page, since setCurrentItem in onCreate ran before the
        // page listener existed.
        toolbar.setTitle(mDataSource.get(mPosition).getName());
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * For storage items, going back always reports RESULT_OK, even when no action ran. Local items
     * keep whatever result an earlier action set, or none.
     */
    @Override
    public void onBackPressed() {
        // Reads the item at mPosition, so the result depends on the page shown when back is
        // pressed, not on the page the activity opened with.
        if (mDataSource.get(mPosition).getSObjectType() != null) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Wraps the current item in a one-item list, because Utils.sendFiles takes a list. Local and
     * storage items both share through this path.
     */
    public void shareMethod() {
        ArrayList<FileItem> list = new ArrayList<>();
        list.add(mDataSource.get(mPosition));
        Utils.sendFiles(this, list);
    }

    /**
     * A null or empty secret password from MainActivity.mMds means the secret folder is not set up
     * yet. In that case OK does not move anything: it finishes with an "action"="secret" extra and
     * leaves activation to whoever handles the result. With a password set, it goes straight to
     * secretMethod.
     */
    public void initSecretFolder() {
        String password = MainActivity.mMds.getSecretUserPassword();
        if (password == null || password.length() <= 0) {
            mDialog = new android.app.Dialog(this, R.style.Theme_TransparentBackground);
            View mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_base, null, false);
            TextView dialog_title = (TextView) mDialogView.findViewById(R.id.title);
            dialog_title.setText(getResources().getString(R.string.left_menu_secretfolder));
            TextView dialog_content = (TextView) mDialogView.findViewById(R.id.content);
            dialog_content.setText(getResources().getString(R.string.secretfolder_activate_your_secretfolder_now));
            TextView dialog_cancel = (TextView) mDialogView.findViewById(R.id.cancel);
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialog != null) mDialog.dismiss();
                }
            });
            TextView dialog_ok = (TextView) mDialogView.findViewById(R.id.ok);
            dialog_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialog != null) mDialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("action", "secret");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            mDialog.setContentView(mDialogView);
            mDialog.show();
        } else {
            secretMethod();
        }

    }

    /**
     * Builds a dialog with copy and move checkboxes. The two listeners make each box disable
     * itself when checked and uncheck and re-enable the other, so a checked box cannot be cleared
     * by tapping it again. The only way to switch is to check the other box.
     */
    public void secretMethod() {
        mDialog = new Dialog(this, R.style.Theme_TransparentBackground);
        View mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_secret_copy_move, null, false);
        TextView dialog_title = (TextView) mDialogView.findViewById(R.id.title);
        dialog_title.setText(getResources().getString(R.string.left_menu_secretfolder));
        final CheckBox secret_copy = (CheckBox) mDialogView.findViewById(R.id.secret_copy);
        final CheckBox secret_move = (CheckBox) mDialogView.findViewById(R.id.secret_move);
        // Copy starts out disabled, the same state its listener produces once it is checked.
        // Whether it also starts out checked is set by the layout.
        secret_copy.setEnabled(false);
        secret_copy.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    secret_copy.setEnabled(false);
                    secret_move.setEnabled(true);
                    secret_move.setChecked(false);
                }
            }
        });
        secret_move.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    secret_copy.setEnabled(true);
                    secret_move.setEnabled(false);
                    secret_copy.setChecked(false);
                }
            }
        });

        TextView dialog_cancel = (TextView) mDialogView.findViewById(R.id.cancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null)
                    mDialog.dismiss();
            }
        });
        TextView dialog_ok = (TextView) mDialogView.findViewById(R.id.ok);
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument is a dot-prefixed timestamp string: for example, a
                // millisecond clock value of 12345 gives ".12345". Move calls the three-argument
                // Utils.moveToSecretDirectory, and copy calls the four-argument one with false. So
                // move is chosen only when the move box is checked; any other state counts as
                // copy.
                File file = new File(mDataSource.get(mPosition).getPath());
                long time = System.currentTimeMillis();
                if (secret_move.isChecked()) {
                    Utils.moveToSecretDirectory(file, "." + time, ImageSlideViewerActivity.this);
                } else {
                    Utils.moveToSecretDirectory(file, "." + time, ImageSlideViewerActivity.this, false);
                }
                Toast.makeText(ImageSlideViewerActivity.this, getResources().getString(R.string.secretfolder_move_to_secretfolder), Toast.LENGTH_SHORT).show();

                // The result and finish are posted to run one second later. The dialog is
                // dismissed right away below, so for that second the viewer stays visible with no
                // dialog open.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                }, 1000l);

                if (mDialog != null) mDialog.dismiss();
            }
        });
        mDialog.setContentView(mDialogView);
        mDialog.show();
    }

    /**
     * Puts the current item on ClipBoard, as a move or a copy, and then opens the folder picker in
     * local mode. The picker receives !move as its copy flag and hasFolder. The refresh callback
     * is empty, so this activity does nothing when the picker finishes.
     */
    public void copyMethod(final boolean move) {
        ArrayList<FileItem> list = new ArrayList<>();
        list.add(mDataSource.get(mPosition));
        if (list.size() > 0) {
            boolean hasFolder = false;
            for (FileItem item : list)
                if (new File(item.getPath()).isDirectory()) {
                    hasFolder = true;
                }

            if (move) {
                ClipBoard.cutMove(list);
            } else {
                ClipBoard.cutCopy(list);
            }
            // ORI_FILE_TYPE is a static field on the picker class, shared by every caller. This
            // class sets it to 0 here and in selectCopyFolder, and to 1 in storageCopyMethod, each
            // time right before a picker is built.
            FolderSelectTotalDialog.ORI_FILE_TYPE = 0;
            FolderSelectTotalDialog dialog = new FolderSelectTotalDialog(this, R.style.Theme_TransparentBackground, this, !move, hasFolder, new ListRefreshListener() {
                @Override
                public void refresh(ArrayList<FileItem> list) {

                }
            });
            dialog.show();
        } else Toast.makeText(this, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
    }

    /**
     * Toggles the favourite state of the current item and reports it through setResult without
     * closing. Here toFavorite ends up true when the item already is a favourite, which means it
     * is about to be removed.
     */
    public void favoriteMethod() {
        ArrayList<FileItem> list = new ArrayList<>();
        list.add(mDataSource.get(mPosition));
        // Unfavorite only when every item is already a favorite
        boolean toFavorite = true;
        for (FileItem item : list) {
            toFavorite = item.getFavorite();
            if (!toFavorite) break;
        }

        // Worked case: for an item that is a favourite with id "7", deleteTag("7") runs, the id
        // becomes "" and favourite becomes false. For an item that is not a favourite, the id
        // returned by insertFavoriteItem is stored as a string, and favourite becomes true.
        for (FileItem item : list) {
            if (toFavorite) {
                MainActivity.mMds.deleteTag(item.getId());
                item.setId("");
            } else {
                // The "" + prefix turns the insert's return value into the String that setId
                // takes.
                String id = "" + MainActivity.mMds.insertFavoriteItem(item.getPath());
                item.setId(id);
            }
            item.setFavorite(!toFavorite);
        }
        if (toFavorite) {
            // The unfavourite toast starts with the item count, which is always 1 here, followed
            // by the resource text. The favourite toast has no count.
            Toast.makeText(ImageSlideViewerActivity.this, list.size() + getResources().getString(R.string.snackbar_file_unfavorite), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ImageSlideViewerActivity.this, getResources().getString(R.string.snackbar_file_favorite), Toast.LENGTH_SHORT).show();
        }
        // The activity stays open, so this result is only delivered once the user leaves.
        setResult(RESULT_OK);
    }

    public void deleteMethod() {
        dialogDeleteFile(1);
    }

    /**
     * check_count is used only in the dialog text and the success toast. For example, 1 gives
     * info1 + "1" + info2. The deletion itself always targets the single current item.
     */
    public void dialogDeleteSecretFile(final int check_count) {
        mDialog = new Dialog(this, R.style.Theme_TransparentBackground);
        View mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_base, null, false);
        TextView dialog_title = (TextView) mDialogView.findViewById(R.id.title);
        dialog_title.setText(getResources().getString(R.string.dialog_delete_file));
        TextView dialog_content = (TextView) mDialogView.findViewById(R.id.content);
        dialog_content.setText(getResources().getString(R.string.dialog_delete_file_info1) + check_count + getResources().getString(R.string.dialog_delete_file_info2));
        TextView dialog_cancel = (TextView) mDialogView.findViewById(R.id.cancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null) mDialog.dismiss();
            }
        });
        TextView dialog_ok = (TextView) mDialogView.findViewById(R.id.ok);
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<FileItem> list = new ArrayList<>();
                list.add(mDataSource.get(mPosition));
                boolean bSuccess = true;
                for (FileItem item : list) {
                    File file = new File(item.getPath());
                    // Utils.deleteSecretFile gets the item's id along with its File. The loop
                    // stops at the first failure, and bSuccess keeps the result of the last call.
                    bSuccess = Utils.deleteSecretFile(item.getId(), file, ImageSlideViewerActivity.this);
                    if (!bSuccess) break;
                }

                if (bSuccess) {
                    Toast.makeText(ImageSlideViewerActivity.this, check_count + getResources().getString(R.string.snackbar_file_delete), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ImageSlideViewerActivity.this, getResources().getString(R.string.snackbar_delete_error), Toast.LENGTH_SHORT).show();
                }
                if (mDialog != null) mDialog.dismiss();
                // The finish is posted whether or not the delete worked, so a failed delete also
                // returns RESULT_OK, one second after its error toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                }, 1000l);

            }
        });
        mDialog.setContentView(mDialogView);
        mDialog.show();
    }

    /**
     * For a storage item, OK hands the list to deleteStorageFile, which then owns the toast, the
     * dialog dismissal and the finish. For a local item, OK deletes on disk, shows the outcome and
     * finishes after one second.
     */
    public void dialogDeleteFile(final int check_count) {
        mDialog = new Dialog(this, R.style.Theme_TransparentBackground);
        View mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_base, null, false);
        TextView dialog_title = (TextView) mDialogView.findViewById(R.id.title);
        dialog_title.setText(getResources().getString(R.string.dialog_delete_file));
        TextView dialog_content = (TextView) mDialogView.findViewById(R.id.content);
        dialog_content.setText(getResources().getString(R.string.dialog_delete_file_info1) + check_count + getResources().getString(R.string.dialog_delete_file_info2));
        TextView dialog_cancel = (TextView) mDialogView.findViewById(R.id.cancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null) mDialog.dismiss();
            }
        });
        TextView dialog_ok = (TextView) mDialogView.findViewById(R.id.ok);
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<FileItem> list = new ArrayList<>();
                list.add(mDataSource.get(mPosition));
                // In the storage branch this handler does not dismiss the dialog.
                // deleteStorageFile dismisses it only on success, so after a failure the
                // confirmation stays open.
                if (mDataSource.get(mPosition).getSObjectType() != null) {
                    deleteStorageFile(list);
                } else {
                    boolean bSuccess = true;
                    for (FileItem item : list) {
                        File file = new File(item.getPath());
                        // A path that no longer exists is skipped with bSuccess still true, so it
                        // is reported as deleted.
                        if (file.exists()) {
                            if (file.isDirectory()) {
                                // A directory is emptied first with the recursive deleteFile,
                                // because File.delete removes only empty directories. The return
                                // value of the directory's own delete() is ignored, so success
                                // depends only on removing its contents.
                                bSuccess = deleteFile(file);
                                if (bSuccess) {
                                    file.delete();
                                } else break;
                            } else {
                                // For a plain file, the MainActivity.mMds record for its path is
                                // removed only after delete() returned true. A failed delete
                                // leaves the record in place and stops the loop.
                                bSuccess = file.delete();
                                if (bSuccess) {
                                    MainActivity.mMds.deleteFile(item.getPath());
                                } else break;
                            }
                        }
                    }

                    if (bSuccess) {
                        Toast.makeText(ImageSlideViewerActivity.this, check_count + getResources().getString(R.string.snackbar_file_delete), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ImageSlideViewerActivity.this, getResources().getString(R.string.snackbar_delete_error), Toast.LENGTH_SHORT).show();
                    }
                    if (mDialog != null) mDialog.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, 1000l);
                }
            }
        });
        mDialog.setContentView(mDialogView);
        mDialog.show();
    }

    /**
     * Deletes a directory's contents depth-first and returns false at the first entry that cannot
     * be removed. Entries deleted before that stay deleted. An empty directory returns true. The
     * directory itself is left for the caller to delete.
     */
    public boolean deleteFile(File file) {
        boolean bSuccess = true;
        File[] files = file.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read. That counts
        // as failure, so a caller never deletes the parent after an unreadable child.
        if (files == null) return false;
        int size = files.length;
        // Subdirectories are emptied by recursion and then deleted. As in dialogDeleteFile, the
        // subdirectory's own delete() result is not checked.
        for (int j = 0; j < size; ++j) {
            File fileDeleted = files[j];
            if (fileDeleted.isDirectory()) {
                bSuccess = deleteFile(fileDeleted);
                if (bSuccess) {
                    fileDeleted.delete();
                } else break;
            } else {
                bSuccess = fileDeleted.delete();
                if (bSuccess) {
                    // After each file is deleted, every row that selectTagFiles returns for its
                    // path is removed with mMds.deleteFile. This is a different cleanup from
                    // dialogDeleteFile, which calls mMds.deleteFile on the path directly.
                    ArrayList<FileItem> deletedItems = MainActivity.mMds.selectTagFiles(fileDeleted.getPath());
                    for (FileItem item : deletedItems) {
                        MainActivity.mMds.deleteFile(item.getPath());
                    }
                } else break;
            }
        }
        return bSuccess;
    }

    /**
     * Opens a tag editor for the current item. Existing tags are shown as removable chips in a
     * FlowLayout, the add button appends new chips, and the create button writes the final set of
     * chips to MainActivity.mMds. Nothing is stored until create is pressed. Tapping a chip only
     * removes it from the layout.
     */
    public void dialogNewTag() {
        final FileItem crrentItem = mDataSource.get(mPosition);
        mDialog = new Dialog(this, R.style.Theme_TransparentBackground);
        LayoutInflater inflater = LayoutInflater.from(this);
        View mDialogView = inflater.inflate(R.layout.dialog_new_tag, null, false);
        final FlowLayout dialog_tag_content_layout = (FlowLayout) mDialogView.findViewById(R.id.dialog_tag_content_layout);
        // This is a snapshot taken when the dialog opens. Both the create and the remove-all paths
        // delete rows by the ids in this list, so they replace only the tags that existed at that
        // moment.
        final ArrayList<FileItem> tag = MainActivity.mMds.selectTagFiles(crrentItem.getPath());
        for (FileItem item : tag) {
            View child = inflater.inflate(R.layout.dialog_tag_list_item, null, false);
            TextView childText = (TextView) child.findViewById(R.id.tag_name);
            childText.setText(item.getTagName());

            // The chip's view tag holds its name. The duplicate check and the create loop read
            // names from here rather than from the TextView.
            child.setTag(item.getTagName());
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_tag_content_layout.removeView(view);
                }
            });
            dialog_tag_content_layout.addView(child);
        }

        final EditText edt = (EditText) mDialogView.findViewById(R.id.edt);
        edt.requestFocus();
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open. Cancel and both create outcomes hide it again through
        // edt's window token.
        im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        TextView tag_add_bt = (TextView) mDialogView.findViewById(R.id.tag_add_bt);
        tag_add_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is trimmed, so "  cat " is stored as "cat", and input made only of
                // spaces falls to the "input tag name" toast.
                String tagname = edt.getText().toString().trim();
                if (tagname != null && tagname.length() > 0) {
                    int childCount = dialog_tag_content_layout.getChildCount();
                    // The limit counts every chip, including tags loaded from the database: with
                    // 10 chips present, an 11th is refused before the duplicate check runs.
                    if (childCount >= 10) {
                        Toast.makeText(ImageSlideViewerActivity.this, "Max Count is 10...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (int i = 0; i < childCount; i++) {
                        View child = dialog_tag_content_layout.getChildAt(i);
                        String tag = (String) child.getTag();
                        // The duplicate check is an exact, case-sensitive equals, so "Cat" and
                        // "cat" can both be added.
                        if (tag.equals(tagname)) {
                            Toast.makeText(ImageSlideViewerActivity.this, "Duplicate Tag...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    View child = inflater.inflate(R.layout.dialog_tag_list_item, null, false);
                    TextView childText = (TextView) child.findViewById(R.id.tag_name);
                    child.setTag(tagname);
                    childText.setText(tagname);
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog_tag_content_layout.removeView(view);
                        }
                    });
                    dialog_tag_content_layout.addView(child);
                    edt.setText("");
                } else {
                    Toast.makeText(ImageSlideViewerActivity.this, getResources().getString(R.string.snackbar_input_tagname), Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView dialog_cancel = (TextView) mDialogView.findViewById(R.id.cancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(edt.getWindowToken(), 0);

                if (mDialog != null) mDialog.dismiss();
            }
        });
        TextView dialog_create = (TextView) mDialogView.findViewById(R.id.create);
        dialog_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three outcomes. With at least one chip, all old tags are replaced by the chips.
                // With no chips but previous tags, all tags are removed. With neither, the user is
                // asked for a name and the dialog stays open.
                int childCount = dialog_tag_content_layout.getChildCount();
                if (childCount > 0) {
                    if (crrentItem != null && crrentItem.getPath().length() > 0) {
                        // Old rows are deleted first and each chip is then inserted again, so a
                        // tag that was kept gets a new row. With chips "a" and "b", two rows are
                        // inserted and the item keeps the id returned for "b", the last one.
                        for (FileItem item : tag) {
                            MainActivity.mMds.deleteTag(item.getId());
                        }

                        for (int i = 0; i < childCount; i++) {
                            View child = dialog_tag_content_layout.getChildAt(i);
                            String tag = (String) child.getTag();

                            String id = "" + MainActivity.mMds.insertTagItem(tag, crrentItem.getPath());
                            crrentItem.setId(id);
                        }
                        // The item's tag name is set to the literal "tag" and not to any chip
                        // name. The remove-all path below sets it to "" instead.
                        crrentItem.setTagName("tag");
                        setResult(RESULT_OK);
                        Toast.makeText(ImageSlideViewerActivity.this, getResources().getString(R.string.snackbar_add_tag), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ImageSlideViewerActivity.this, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
                    }

                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                    if (mDialog != null) mDialog.dismiss();
                } else {
                    // This branch is reached only when the user removed every chip, and it deletes
                    // each tag that was loaded when the dialog opened.
                    if (tag != null && tag.size() > 0) {
                        ArrayList<FileItem> crrentItems = new ArrayList<>();
                        crrentItems.add(mDataSource.get(mPosition));
                        if (crrentItem != null && crrentItem.getPath().length() > 0) {
                            for (FileItem item : tag) {
                                MainActivity.mMds.deleteTag(item.getId());
                            }

                            crrentItem.setTagName("");
                            setResult(RESULT_OK);
                            Toast.makeText(ImageSlideViewerActivity.this, getResources().getString(R.string.snackbar_remove_tag), Toast.LENGTH_SHORT).show();
                        }

                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                        if (mDialog != null) mDialog.dismiss();
                    } else {
                        Toast.makeText(ImageSlideViewerActivity.this, getResources().getString(R.string.snackbar_input_tagname), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        mDialog.setContentView(mDialogView);
        mDialog.show();
    }

    /**
     * With a null item, the tag row under the file's id is deleted and the id is cleared.
     * Otherwise a row is inserted using the file's name as the tag name, and the file takes the
     * TagItem's id rather than the id the insert returns.
     */
    public void tagMethod(TagItem item) {
        findViewById(R.id.myCoordinatorLayout);
        ArrayList<FileItem> list = new ArrayList<>();
        list.add(mDataSource.get(mPosition));
        for (FileItem subItem : list) {
            if (item == null) {
                MainActivity.mMds.deleteTag(subItem.getId());
                subItem.setId("");
            } else {
                MainActivity.mMds.insertTagItem(subItem.getName(), subItem.getPath());
                subItem.setId(item.getId());
            }
        }
        setResult(RESULT_OK);
    }

    /**
     * Copies or moves a secret item back out through the local-mode folder picker, with hasFolder
     * fixed to false. The picker's ok callback passes the chosen folder as a String. A move
     * finishes after one second; a copy leaves the viewer open.
     */
    public void selectCopyFolder(final boolean isMove) {
        FolderSelectTotalDialog.ORI_FILE_TYPE = 0;
        FolderSelectTotalDialog dialog = new FolderSelectTotalDialog(ImageSlideViewerActivity.this, R.style.Theme_TransparentBackground, ImageSlideViewerActivity.this, !isMove, false, new AlertCallback() {
            @Override
            public void ok(Object target, Object object) {
                String path = (String) object;
                ArrayList<FileItem> list = new ArrayList<>();
                list.add(mDataSource.get(mPosition));
                boolean bSuccess = true;
                for (FileItem item : list) {
                    File oldFolder = new File(item.getPath());
                    File targetFile;
                    // With a folder chosen, the target is that folder plus the item's name:
                    // "/sdcard/Pictures" and "a.jpg" give "/sdcard/Pictures/a.jpg". A null or
                    // empty path sends the file back to its stored getOriPath instead.
                    if (path != null && path.length() > 0) {
                        targetFile = new File(path + File.separator + item.getName());
                    } else {
                        targetFile = new File(item.getOriPath());
                    }

                    // The item's id goes along with the source and target files. The loop stops at
                    // the first failure, and the toast reports the last result.
                    bSuccess = Utils.returnToPathDirectory(item.getId(), oldFolder, targetFile, isMove, ImageSlideViewerActivity.this);
                    if (!bSuccess) break;
                }

                // A move closes the viewer after one second whether or not it worked. A copy only
                // shows a toast and keeps the current page open.
                if (isMove) {
                    if (bSuccess) {
                        Toast.makeText(ImageSlideViewerActivity.this, getResources().getString(R.string.secretfolder_move_to_path_location), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ImageSlideViewerActivity.this, getResources().getString(R.string.secretfolder_move_to_path_location_fail), Toast.LENGTH_SHORT).show();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, 1000l);
                } else {
                    if (bSuccess) {
                        Toast.makeText(ImageSlideViewerActivity.this, getResources().getString(R.string.secretfolder_copy_to_path_location), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ImageSlideViewerActivity.this, getResources().getString(R.string.secretfolder_copy_to_path_location_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void cancle(Object originalObject) {

            }

        });
        dialog.show();
    }

    /**
     * Copies or moves the current storage item to a folder in this team or in another team. The
     * picker runs in storage mode with SELECT_TEAM set to mTeam, and both the ok and cancel
     * callbacks reset that static field to null. ok passes the target TeamItem and the target
     * folder id.
     */
    public void storageCopyMethod(final boolean move) {

        ArrayList<FileItem> list = new ArrayList<>();
        list.add(mDataSource.get(mPosition));
        String object_id = "";
        boolean hasFolder = false;
        for (FileItem item : list) {
            // hasFolder is set only when the SObjectType equals "D", and a null type is checked
            // first so equals is never called on null.
            if (item.getSObjectType() != null && item.getSObjectType().equals("D")) hasFolder = true;
            // Each id is prefixed with a comma: for ids "17" and "18" this builds ",17,18", and
            // the replaceFirst below removes the leading comma, giving "17,18".
            object_id += "," + item.getId();
        }

        // Storage mode for the shared static picker fields. These have to be set before the
        // constructor runs, because they are static and shared with every other caller.
        FolderSelectTotalDialog.ORI_FILE_TYPE = 1;
        FolderSelectTotalDialog.SELECT_TEAM = mTeam;
        final String finalObject_id = object_id.replaceFirst(",", "");
        // A phone folder target downloads what ClipBoard holds, as copyMethod fills it.
        if (move) {
            ClipBoard.cutMove(list);
        } else {
            ClipBoard.cutCopy(list);
        }
        FolderSelectTotalDialog dialog = new FolderSelectTotalDialog(this, R.style.Theme_TransparentBackground, this, !move, hasFolder, new AlertCallback() {
            @Override
            public void ok(Object target, Object path) {
                // In storage mode the ok callback's second argument is the target folder id, and
                // the first is the TeamItem that was picked.
                String targetID = (String) path;
                TeamItem teamIitem = (TeamItem) target;
                if (move) {
                    // Ids are compared with equals. The same team uses the plain JMF_network call;
                    // any other team uses the Other variant, which also takes the target team id.
                    if (teamIitem.getId().equals(mTeam.getId())) {
                        moveStorage(finalObject_id, targetID);
                    } else {
                        moveOtherStorage(finalObject_id, teamIitem.getId(), targetID);
                    }

                } else {
                    if (teamIitem.getId().equals(mTeam.getId())) {
                        copyStorage(finalObject_id, targetID);
                    } else {
                        copyOtherStorage(finalObject_id, teamIitem.getId(), targetID);
                    }
                }

                FolderSelectTotalDialog.SELECT_TEAM = null;
            }

            @Override
            public void cancle(Object originalObject) {
                FolderSelectTotalDialog.SELECT_TEAM = null;
                // originalObject is the phone folder a move took the item to: the caller drops it.
                if (originalObject != null && move) {
                    mDataSource.get(mPosition).setcheck(true);
                    Intent intent = new Intent();
                    intent.putExtra("delete", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        });
        dialog.show();

    }

    /**
     * Shows the progress dialog and asks JMF_network to copy the comma-joined object ids into
     * targetID within mTeam. The response carries a Boolean success flag in first. On success,
     * second is a JsonObject; on failure, it is expected to hold a message. A successful copy sets
     * a result with delete=false and target_id but keeps the viewer open.
     */
    public void copyStorage(String object_id, final String targetID) {
        try {
            showProgress();
            ImageSlideViewerActivity activity = this;
            JMF_network.copyTeamFile(mTeam.getId(), object_id, targetID)
                    .flatMap(response -> {
                        // This step passes the response through unchanged. observeOn below moves
                        // the subscriber onto the main thread, which the toasts and setResult
                        // need.
                        return Observable.just(response);
                    })
                    .doOnError(throwable -> {
                        // doOnError dismisses the progress dialog before the error subscriber does
                        // the same. The second call does nothing, because dismissProgress sets the
                        // field to null.
                        activity.dismissProgress();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        activity.dismissProgress();
                        boolean success = (Boolean) response.first;
                        if (success) {
                            Log.i("JMF copyTeamFile", "=>=>" + ((JsonObject) response.second).toString());
                            Toast.makeText(activity, activity.getString(R.string.copysuccsess), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("delete", false);
                            intent.putExtra("target_id", targetID);
                            activity.setResult(RESULT_OK, intent);
                        } else {
                            try {
                                // If second is not a String, the cast throws, and the generic
                                // copyfail text is shown instead of the server's message.
                                Toast.makeText(activity, (String) response.second, Toast.LENGTH_SHORT).show();
                            } catch (Exception msg) {
                                Toast.makeText(activity, activity.getString(R.string.copyfail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, throwable -> {
                        activity.dismissProgress();
                        throwable.printStackTrace();
                        Toast.makeText(activity, activity.getString(R.string.copyfail), Toast.LENGTH_SHORT).show();
                    });


        } catch (Exception msg) {
            // Catches exceptions thrown while the request is being built or subscribed. Errors
            // that occur during the request reach the throwable callback instead.
            dismissProgress();
            msg.printStackTrace();
            Toast.makeText(this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Works like copyStorage but moves the items. On success it flags the current item, then
     * finishes after one second with delete=true and target_id. Request errors only close the
     * progress dialog and print the stack trace; no toast is shown.
     */
    public void moveStorage(String object_id, final String targetID) {
        try {
            showProgress();
            ImageSlideViewerActivity activity = this;
            JMF_network.moveTeamFile(mTeam.getId(), object_id, targetID)
                    .flatMap(response -> {
                        return Observable.just(response);
                    })
                    .doOnError(throwable -> {
                        activity.dismissProgress();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        activity.dismissProgress();
                        boolean success = (Boolean) response.first;
                        if (success) {
                            Log.i("JMF moveTeamFile", "=>=>" + ((JsonObject) response.second).toString());
                            Toast.makeText(activity, activity.getString(R.string.movesuccsess), Toast.LENGTH_SHORT).show();
                            // The caller drops its checked rows on delete=true: only this one.
                            mDataSource.get(mPosition).setcheck(true);
                            // The flag is set at once, while the result and finish follow one
                            // second later, so the success toast shows while the viewer is still
                            // open.
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent();
                                            intent.putExtra("delete", true);
                                            intent.putExtra("target_id", targetID);
                                            activity.setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }, 1000l);
                        } else {
                            try {
                                Toast.makeText(activity, (String) response.second, Toast.LENGTH_SHORT).show();
                            } catch (Exception msg) {
                                Toast.makeText(activity, activity.getString(R.string.movefail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, throwable -> {
                        activity.dismissProgress();
                        throwable.printStackTrace();
                    });
        } catch (Exception msg) {
            dismissProgress();
            msg.printStackTrace();
            Toast.makeText(this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The same flow as copyStorage, but target_team names the team that receives the copy. Request
     * errors here show no copyfail toast.
     */
    public void copyOtherStorage(String object_id, String target_team, final String targetID) {
        try {
            showProgress();
            ImageSlideViewerActivity activity = this;
            JMF_network.copyOtherTeamFile(mTeam.getId(), object_id, target_team, targetID)
                    .flatMap(response -> {
                        return Observable.just(response);
                    })
                    .doOnError(throwable -> {
                        activity.dismissProgress();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        activity.dismissProgress();
                        boolean success = (Boolean) response.first;
                        if (success) {
                            Log.i("JMF copyTeamFile", "=>=>" + ((JsonObject) response.second).toString());
                            Toast.makeText(activity, activity.getString(R.string.copysuccsess), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("delete", false);
                            intent.putExtra("target_id", targetID);
                            activity.setResult(RESULT_OK, intent);
                        } else {
                            try {
                                Toast.makeText(activity, (String) response.second, Toast.LENGTH_SHORT).show();
                            } catch (Exception msg) {
                                Toast.makeText(activity, activity.getString(R.string.copyfail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, throwable -> {
                        activity.dismissProgress();
                        throwable.printStackTrace();
                    });


        } catch (Exception msg) {
            dismissProgress();
            msg.printStackTrace();
            Toast.makeText(this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The same flow as moveStorage, but target_team names the receiving team. On success the
     * current item is flagged and the activity finishes with delete=true.
     */
    public void moveOtherStorage(String object_id, String target_team, final String targetID) {
        try {
            showProgress();
            ImageSlideViewerActivity activity = this;
            JMF_network.moveOtherTeamFile(mTeam.getId(), object_id, target_team, targetID)
                    .flatMap(response -> {
                        return Observable.just(response);
                    })
                    .doOnError(throwable -> {
                        activity.dismissProgress();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        activity.dismissProgress();
                        boolean success = (Boolean) response.first;
                        if (success) {
                            Log.i("JMF moveTeamFile", "=>=>" + ((JsonObject) response.second).toString());
                            Toast.makeText(activity, activity.getString(R.string.movesuccsess), Toast.LENGTH_SHORT).show();
                            mDataSource.get(mPosition).setcheck(true);
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent();
                                            intent.putExtra("delete", true);
                                            intent.putExtra("target_id", targetID);
                                            activity.setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }, 1000l);
                        } else {
                            try {
                                Toast.makeText(activity, (String) response.second, Toast.LENGTH_SHORT).show();
                            } catch (Exception msg) {
                                Toast.makeText(activity, activity.getString(R.string.movefail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, throwable -> {
                        activity.dismissProgress();
                        throwable.printStackTrace();
                    });


        } catch (Exception msg) {
            dismissProgress();
            msg.printStackTrace();
            Toast.makeText(this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the given storage items on the server. It is called from the dialogDeleteFile
     * confirmation with the current item. The ids are joined the same way as in storageCopyMethod:
     * one id "17" becomes ",17" and then "17".
     */
    public void deleteStorageFile(final ArrayList<FileItem> list) {
        try {
            String id = "";
            for (FileItem item : list) {
                id += "," + item.getId();

            }
            String object_id = id.replaceFirst(",", "");

            Log.i("JMF delete", "id =>=> " + object_id);
            ImageSlideViewerActivity activity = this;
            JMF_network.deleteFile(mTeam.getId(), object_id)
                    .flatMap(response -> {
                        return Observable.just(response);
                    })
                    .doOnError(throwable -> {
                        activity.dismissProgress();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // On success the toast starts with list.size(), 1 here. The current item
                        // is flagged, the confirmation dialog kept in mDialog is dismissed, and
                        // the activity finishes after one second with delete=true. On failure only
                        // a toast appears.
                        boolean success = (Boolean) response.first;
                        if (success) {
                            Log.i("JMF deleteFolder", "=>=>" + ((JsonObject) response.second).toString());
                            ((JsonObject) response.second).getAsJsonObject("result");
                            Toast.makeText(activity, list.size() + activity.getString(R.string.snackbar_file_delete), Toast.LENGTH_SHORT).show();
                            mDataSource.get(mPosition).setcheck(true);
                            if (activity.mDialog != null) activity.mDialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.putExtra("delete", true);
                                    activity.setResult(RESULT_OK, intent);
                                    activity.finish();
                                }
                            }, 1000l);
                        } else {
                            try {
                                Toast.makeText(activity, (String) response.second, Toast.LENGTH_SHORT).show();
                            } catch (Exception msg) {
                                Toast.makeText(activity, activity.getString(R.string.snackbar_delete_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, throwable -> {
                        activity.dismissProgress();
                        throwable.printStackTrace();
                    });

        } catch (Exception msg) {
            dismissProgress();
            msg.printStackTrace();
            Toast.makeText(this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a dialog only when none is showing, so back-to-back calls share one dialog, and one
     * dismissProgress call closes it.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = Utils.Progress(this, "", "Login...", false);
            progressDialog.show();
        }
    }

    /**
     * Dismisses the dialog and sets the field to null, so a second call does nothing. The network
     * error paths depend on this, since both doOnError and the error subscriber call it.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
