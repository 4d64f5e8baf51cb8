/*
 * Lets the user browse local files (a disk folder, a file category or image folders) in a list or
 * grid, check some, and upload them one at a time under a team id and object id, finishing with
 * RESULT_OK. When started with the path "album" it opens the system image picker instead and
 * uploads the picked image, first saving it as a temporary JPEG when no file path can be resolved.
 * Uploads run from a stack of pending items: each success or error callback calls requestUpload
 * again until the stack is empty. listPositionMap keeps each path's scroll position so returning
 * to a folder or switching views restores it. Upload state sits in static fields that the
 * callbacks read between calls.
 */
package zenrarex.com.tmfilemanager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.adapter.FileSelectAdapter;
import zenrarex.com.tmfilemanager.common.ListFunctionUtils;
import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.utils.SortFileUtils;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.FileSelectItem;
import zenrarex.com.tmfilemanager.network.JMF_network;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class FileSelectActivity extends AppCompatActivity {

    /**
     * Typed as AbsListView but assigned a ListView in initLayout. It shares its empty view with
     * mGridView, and only one of the two is visible at a time.
     */
    private AbsListView mListView;
    private GridView mGridView;
    /**
     * mCurrentPath is what is shown now: a disk path, a category string or an image folder name.
     * mStartPath is the path the activity opened with, and back navigation compares against it to
     * decide when to finish.
     */
    public String mCurrentPath, mStartPath;
    /**
     * These view type values are also written to MainActivity.mViewType by changeGridView() and
     * changeListView().
     */
    public static final int LIST = 0;
    public static final int GRID = 1;

    /**
     * Becomes GRID in onCreate when the start path is the image category; otherwise it stays LIST
     * until toggled.
     */
    private int mView_Type = LIST;

    ImageView title_right_iv;
    Dialog progressDialog;

    /**
     * Maps a path to the first visible position saved when leaving it. setScrollPosition reads the
     * entry once and removes it.
     */
    HashMap<String, Integer> listPositionMap;

    FileSelectItem mFileSelectItem;

    Dialog mDialog;

    /**
     * Target ids for every upload in the batch, cleared to empty strings when the batch ends.
     */
    public static String mTeam_id, mObject_id;
    /**
     * uploadFileList is the whole batch, and its size is the denominator of the progress text.
     * totalCount is that size taken when the batch starts.
     */
    public static ArrayList<FileItem> uploadFileList;
    public static int totalCount;
    /**
     * Pending uploads; the top item is the next one sent.
     */
    private static Stack<FileItem> listStack;

    /**
     * A new adapter is built on every view switch; on a refresh it is seeded with the previous
     * adapter's list.
     */
    private FileSelectAdapter mFileSelectAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.main_bottom_menu_slide_top, R.anim.hold);
        setContentView(R.layout.activity_file_select);

        // The extra is required: getSerializableExtra returns null when it is absent, and
        // getPath() would then throw.
        mFileSelectItem = (FileSelectItem) getIntent().getSerializableExtra("FileSelectItem");

        mCurrentPath = mFileSelectItem.getPath();
        mStartPath = mFileSelectItem.getPath();

        // The image category always opens in grid form.
        if (mCurrentPath.equals(getString(R.string.category_image))) {
            mView_Type = GRID;
        }

        mTeam_id = mFileSelectItem.getTeamId();
        mObject_id = mFileSelectItem.getObjectId();

        // In this case the layout is inflated but no listener or adapter is set up. The picked
        // image comes back to onActivityResult with request code 0.
        if (mCurrentPath.equals("album")) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 0);
            return;
        }

        ((LinearLayout) findViewById(R.id.title_left_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((LinearLayout) findViewById(R.id.title_right_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeListGridView();
            }
        });

        title_right_iv = (ImageView) findViewById(R.id.title_right_iv);

        ((LinearLayout) findViewById(R.id.bottom_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadFileList = mFileSelectAdapter.getCheckList();

                if (uploadFileList != null && uploadFileList.size() > 0) {
                    totalCount = uploadFileList.size();
                    // Items are pushed in reverse so the first checked one ends on top. For
                    // example, [a, b, c] pushes c, b, a, so pops yield a, then b, then c.
                    listStack = new Stack<>();
                    for (int i = uploadFileList.size() - 1; i >= 0; i--) {
                        listStack.add(uploadFileList.get(i));
                    }

                    showProgress();
                    // false keeps the chosen files on disk after they upload.
                    requestUpload(false);
                } else {
                    Toast.makeText(FileSelectActivity.this, getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
                }
            }
        });

        initLayout();
    }

    public void initLayout() {
        listPositionMap = new HashMap<String, Integer>();

        mListView = (ListView) findViewById(R.id.folder_listview);
        mListView.setEmptyView(findViewById(R.id.empty_layout));

        mGridView = (GridView) findViewById(R.id.folder_gridview);
        mGridView.setEmptyView(findViewById(R.id.empty_layout));

        // Here mFileSelectAdapter is still null, so the non-refresh branch (isRefresh false) must
        // be used; the refresh branch reads the old adapter's list.
        if (mView_Type == GRID) {
            changeGridView(false, true);
        } else {
            changeListView(false, true);
        }
    }

    /**
     * Saves the current scroll position under mCurrentPath so it comes back after the switch.
     * listChange tells folderListDisplay that the new adapter already holds the category content,
     * so it only redraws.
     */
    public void changeListGridView() {
        mFileSelectAdapter.listChange = true;
        if (mView_Type == LIST) {
            listPositionMap.put(mCurrentPath, mListView.getFirstVisiblePosition());
            changeGridView(true);
        } else {
            listPositionMap.put(mCurrentPath, mGridView.getFirstVisiblePosition());
            changeListView(true);
        }
    }

    /**
     * Does nothing if the grid is already shown. Unlike changeListGridView, it also records the
     * choice in MainActivity.mViewType.
     */
    public void changeGridView() {
        if (mView_Type == LIST) {
            mFileSelectAdapter.listChange = true;
            MainActivity.mViewType = GRID;
            listPositionMap.put(mCurrentPath, mListView.getFirstVisiblePosition());
            changeGridView(true);
        }
    }

    /**
     * Mirror of changeGridView(): acts only when the grid is shown, and updates
     * MainActivity.mViewType.
     */
    public void changeListView() {
        if (mView_Type == GRID) {
            mFileSelectAdapter.listChange = true;
            MainActivity.mViewType = LIST;
            listPositionMap.put(mCurrentPath, mGridView.getFirstVisiblePosition());
            changeListView(true);
        }
    }

    private void changeGridView(boolean isRefresh) {
        changeGridView(isRefresh, false);
    }

    /**
     * Shows the grid and hides the list, then reloads the current folder through the new adapter.
     * With isRefresh the adapter starts from the old adapter's list; otherwise it starts empty.
     */
    private void changeGridView(boolean isRefresh, boolean isCreate) {
        title_right_iv.setImageResource(R.mipmap.ic_lsview);
        mView_Type = GRID;
        if (isRefresh) {
            mFileSelectAdapter = new FileSelectAdapter(this, null, mView_Type, mFileSelectAdapter.getList());
        } else {
            mFileSelectAdapter = new FileSelectAdapter(this, null, mView_Type);
        }

        mGridView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridView gridView = (GridView) parent;

                FileItem fileItem = (FileItem) gridView.getAdapter().getItem(position);
                File file = new File(fileItem.getPath());

                // A directory item with a non-null SObjectType is an image folder and is opened by
                // its name. Any other real directory is opened by absolute path. A plain file just
                // toggles its check mark.
                if (fileItem.getSObjectType() != null && fileItem.isDirectory()) {
                    listPositionMap.put(mCurrentPath, mGridView.getFirstVisiblePosition());
                    imageFolderListDisplay(fileItem.getName());
                } else if (file.isDirectory()) {
                    listPositionMap.put(mCurrentPath, mGridView.getFirstVisiblePosition());
                    folderListDisplay(file.getAbsolutePath());
                } else {
                    mFileSelectAdapter.setCheck(position);
                    mFileSelectAdapter.notifyDataSetChanged();
                }
            }
        });
        // The adapter is attached before currentFolderDisplay so the setSelection call in
        // setScrollPosition acts on the new content.
        mGridView.setAdapter(mFileSelectAdapter);

        currentFolderDisplay();
    }

    /** Lists the shown folder again: an image folder opened by name from the image category, else a disk path. */
    private void currentFolderDisplay() {
        if (mStartPath != null && mStartPath.equals(getString(R.string.category_image))
                && !mCurrentPath.equals(getString(R.string.category_image))) {
            imageFolderListDisplay(mCurrentPath);
        } else {
            folderListDisplay(mCurrentPath);
        }
    }

    private void changeListView(boolean isRefresh) {
        changeListView(isRefresh, false);
    }

    /**
     * Same flow as the grid variant, with the list shown and the grid hidden.
     */
    private void changeListView(boolean isRefresh, boolean isCreate) {
        title_right_iv.setImageResource(R.mipmap.ic_tmview);
        mView_Type = LIST;
        if (isRefresh) {
            mFileSelectAdapter = new FileSelectAdapter(this, null, mView_Type, mFileSelectAdapter.getList());
        } else {
            mFileSelectAdapter = new FileSelectAdapter(this, null, mView_Type);
        }

        mListView.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.GONE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;

                FileItem fileItem = (FileItem) listView.getAdapter().getItem(position);
                File file = new File(fileItem.getPath());

                // Same three-way choice as the grid listener: image folder by name, directory by
                // path, otherwise toggle the check.
                if (fileItem.getSObjectType() != null && fileItem.isDirectory()) {
                    listPositionMap.put(mCurrentPath, mListView.getFirstVisiblePosition());
                    imageFolderListDisplay(fileItem.getName());
                } else if (file.isDirectory()) {
                    listPositionMap.put(mCurrentPath, mListView.getFirstVisiblePosition());
                    folderListDisplay(file.getAbsolutePath());
                } else {
                    mFileSelectAdapter.setCheck(position);
                    mFileSelectAdapter.notifyDataSetChanged();
                }
            }
        });
        mListView.setAdapter(mFileSelectAdapter);

        currentFolderDisplay();
    }

    /**
     * The five category strings are served from the cached lists in ListFunctionUtils, sorted with
     * the saved sort type. Every other value, including the image category string, goes to
     * addFiles as a directory path.
     */
    public void folderListDisplay(String path) {
        mCurrentPath = path;

        if (mCurrentPath.equals(getResources().getString(R.string.category_document))
                || mCurrentPath.equals(getResources().getString(R.string.category_app))
                || mCurrentPath.equals(getResources().getString(R.string.category_zip))
                || mCurrentPath.equals(getResources().getString(R.string.category_recentfile))
                || mCurrentPath.equals(getResources().getString(R.string.category_largefile))) {

            // After a view switch the new adapter already holds the copied list, so it only
            // redraws. The flag is cleared so the next display loads content again. When the
            // matching cache is empty, nothing is added.
            if (mFileSelectAdapter.listChange) {
                mFileSelectAdapter.listChange = false;
                mFileSelectAdapter.notifyDataSetChanged();
            } else {
                if (mCurrentPath.equals(getResources().getString(R.string.category_document)) && ListFunctionUtils.mTempDocuContent.size() > 0) {
                    SortFileUtils.sortList(ListFunctionUtils.mTempDocuContent, mCurrentPath, MyFileSettings.getSortType());
                    mFileSelectAdapter.addContent(ListFunctionUtils.mTempDocuContent);
                    mFileSelectAdapter.notifyDataSetChanged();
                } else if (mCurrentPath.equals(getResources().getString(R.string.category_app)) && ListFunctionUtils.mTempAppContent.size() > 0) {
                    SortFileUtils.sortList(ListFunctionUtils.mTempAppContent, mCurrentPath, MyFileSettings.getSortType());
                    mFileSelectAdapter.addContent(ListFunctionUtils.mTempAppContent);
                    mFileSelectAdapter.notifyDataSetChanged();
                } else if (mCurrentPath.equals(getResources().getString(R.string.category_zip)) && ListFunctionUtils.mTempZipContent.size() > 0) {
                    SortFileUtils.sortList(ListFunctionUtils.mTempZipContent, mCurrentPath, MyFileSettings.getSortType());
                    mFileSelectAdapter.addContent(ListFunctionUtils.mTempZipContent);
                    mFileSelectAdapter.notifyDataSetChanged();
                } else if (mCurrentPath.equals(getResources().getString(R.string.category_recentfile)) && ListFunctionUtils.mTempRecentContent.size() > 0) {
                    SortFileUtils.sortList(ListFunctionUtils.mTempRecentContent, mCurrentPath, MyFileSettings.getSortType());
                    mFileSelectAdapter.addContent(ListFunctionUtils.mTempRecentContent);
                    mFileSelectAdapter.notifyDataSetChanged();
                } else if (mCurrentPath.equals(getResources().getString(R.string.category_largefile)) && ListFunctionUtils.mTempHugeContent.size() > 0) {
                    SortFileUtils.sortList(ListFunctionUtils.mTempHugeContent, mCurrentPath, MyFileSettings.getSortType());
                    mFileSelectAdapter.addContent(ListFunctionUtils.mTempHugeContent);
                    mFileSelectAdapter.notifyDataSetChanged();
                }
            }
        } else {
            mFileSelectAdapter.addFiles(path, 0);
        }

        setScrollPosition(path);
    }

    /**
     * Here path is an image folder name, not a disk path, and it becomes mCurrentPath as given.
     */
    public void imageFolderListDisplay(String path) {
        mCurrentPath = path;
        mFileSelectAdapter.addImageFiles(path);
        setScrollPosition(path);
    }

    /**
     * Restores a saved position once, then forgets it. For example, leaving /a at position 12 and
     * opening /a/b stores 12 under /a; going back to /a scrolls to 12 and removes the entry, so
     * the next visit starts at 0.
     */
    public void setScrollPosition(String mOpenDirPath) {
        int setPosition = 0;

        if (listPositionMap.containsKey(mOpenDirPath)) {
            setPosition = listPositionMap.get(mOpenDirPath);
            listPositionMap.remove(mOpenDirPath);
        }

        if (mView_Type == LIST) {
            mListView.setSelection(setPosition);
        } else if (mView_Type == GRID) {
            mGridView.setSelection(setPosition);
        }
    }

    /**
     * The exit animation slides down, matching the slide-up entry set in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.main_bottom_menu_slide_bottom);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * When the activity started in the image category, an image folder returns to the category and
     * the category itself finishes. Otherwise it finishes at the start path or at the internal
     * storage root, and in any other case it moves to the parent directory. Any exception is
     * caught and ignored, leaving the current listing shown.
     */
    @Override
    public void onBackPressed() {
        try {
            if (mStartPath != null && mStartPath.equals(getString(R.string.category_image))) {
                if (mCurrentPath.equals(getString(R.string.category_image))) {
                    finish();
                } else {
                    folderListDisplay(getString(R.string.category_image));
                }
            } else {
                if (mStartPath != null && mStartPath.equals(mCurrentPath)) {
                    finish();
                } else {
                    if (mCurrentPath.equals(Utils.getInternalDirectoryPath()))
                        finish();
                    else {
                        File dir = new File(mCurrentPath);
                        // getParent() gives the directory above the current one, e.g.
                        // /sdcard/Pictures becomes /sdcard.
                        folderListDisplay(dir.getParent());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void showProgress() {
        // Each call builds a new dialog and replaces the reference, so only the latest one can be
        // updated or dismissed.
        progressDialog = Utils.ProgressText(this, "");
        progressDialog.show();
    }

    /**
     * Has no effect before showProgress has created the dialog.
     */
    public void setTextProgress(String text) {
        if (progressDialog != null) {
            TextView textView = (TextView) progressDialog.getWindow().getDecorView().findViewById(R.id.progress_tv);
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends one file per call; the next call is made from the response callbacks, so files go out
     * strictly one after another. The opening text counts finished items as total minus remaining:
     * with 3 files and 2 left it shows "(1/3)". listStack must already be set, since its size is
     * read before the null check.
     */
    public void requestUpload(final boolean isDelete) {
        setTextProgress("(" + (uploadFileList.size() - listStack.size()) + "/" + uploadFileList.size() + ")");

        // An empty stack ends the batch: it shows the final count, clears the ids, closes the
        // dialog, returns RESULT_OK and finishes.
        if (listStack == null || listStack.size() <= 0) {
            setTextProgress("(" + totalCount + "/" + totalCount + ")");

            mTeam_id = "";
            mObject_id = "";

            dismissProgress();
            setResult(RESULT_OK);
            finish();
            return;
        }

        // Reads the top item and then pops it, the same as a single pop().
        FileItem fileItem = listStack.get(listStack.size() - 1);
        listStack.pop();

        try {
            Log.i("JMF requestUpload", "team_id => " + mTeam_id + " object_id => " + mObject_id);

            List<MultipartBody.Part> MixedList = new ArrayList<>();

            final FileSelectActivity mActivity = this;
            final File file = new File(fileItem.getPath());

            String mimeType = MimeTypes.getMimeType(file);
            RequestBody multi;
            if (mimeType != null) { // files with valid extension
                multi = RequestBody.create(MediaType.parse(mimeType), file);
            } else { // files of unknown type are uploaded as */*
                multi = RequestBody.create(MediaType.parse("*/*"), file);
            }

            // Each request carries a single multipart part named "filedata" with the file's own
            // name.
            MixedList.add(MultipartBody.Part.createFormData("filedata", file.getName(), multi));

            // flatMap passes each result pair through unchanged, and doOnError only observes.
            // observeOn moves the callbacks to the main thread, where the dialog text is updated
            // and the next request is started.
            JMF_network.fileUpload(mTeam_id, mObject_id, MixedList)
                    .flatMap(new Func1<Pair<Boolean, Object>, Observable<Pair<Boolean, Object>>>() {
                        @Override
                        public Observable<Pair<Boolean, Object>> call(Pair<Boolean, Object> booleanBooleanPair) {
                            return Observable.just(booleanBooleanPair);
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Pair<Boolean, Object>>() {
                        @Override
                        public void call(Pair<Boolean, Object> result) {
                            // Only a true result updates the progress and, when isDelete, deletes
                            // the local file. Both a false result and an error still move on to
                            // the next item, so a failed file is skipped, not retried.
                            if (result.first) {
                                Log.i("JMF fileUpload", "=>=>" + result.second.toString());
                                mActivity.setTextProgress("(" + (uploadFileList.size() - listStack.size()) + "/" + uploadFileList.size() + ")");
                                if (isDelete) {
                                    file.delete();
                                }
                            }
                            mActivity.requestUpload(false);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            mActivity.requestUpload(false);
                            throwable.printStackTrace();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling the picker finishes the activity, since the "album" mode has no list to fall
        // back to.
        if (resultCode == RESULT_CANCELED) {
            finish();
            return;
        }

        switch (requestCode) {
            // Request code 0 is the image picker started in onCreate.
            case 0:
                if (data != null) {
                    Uri selectedImageUri = data.getData();

                    if (selectedImageUri != null) {
                        try {
                            // First tries to resolve the content URI to a real file. If that file
                            // exists, it is uploaded in place and kept afterwards. A missing file
                            // or any exception falls through to the bitmap copy below.
                            File path = new File(Utils.getRealPathFromURI(this, selectedImageUri));

                            if (path.exists()) {
                                FileItem fileItem = new FileItem();
                                fileItem.setPath(path.getPath());

                                ArrayList<FileItem> fileItems = new ArrayList<>();
                                fileItems.add(fileItem);

                                uploadFileList = fileItems;

                                if (uploadFileList != null && uploadFileList.size() > 0) {
                                    totalCount = uploadFileList.size();
                                    listStack = new Stack<>();
                                    for (int i = uploadFileList.size() - 1; i >= 0; i--) {
                                        listStack.add(uploadFileList.get(i));
                                    }

                                    showProgress();
                                    requestUpload(false);
                                } else {
                                    Toast.makeText(this, getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
                                }

                                // Returning here skips the bitmap copy path once the direct upload
                                // has started.
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }

                    // No readable file path: save the picked bitmap as a temporary JPEG and delete it after upload
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);

                        // saveImage returns its initial empty value when writing fails; that is
                        // turned into an IOException so the failure toast is shown.
                        String filepath = saveImage(bitmap);
                        if (filepath.isEmpty()) {
                            throw new IOException();
                        }

                        FileItem fileItem = new FileItem();
                        fileItem.setPath(filepath);

                        ArrayList<FileItem> fileItems = new ArrayList<>();
                        fileItems.add(fileItem);

                        uploadFileList = fileItems;

                        if (uploadFileList != null && uploadFileList.size() > 0) {
                            totalCount = uploadFileList.size();
                            listStack = new Stack<>();
                            for (int i = uploadFileList.size() - 1; i >= 0; i--) {
                                listStack.add(uploadFileList.get(i));
                            }

                            showProgress();
                            // true deletes the temporary JPEG after a successful upload.
                            requestUpload(true);
                        } else {
                            Toast.makeText(this, getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 90 into memory, writes it into the storage save folder
     * under a name taken from the current time in milliseconds, and asks the media scanner to
     * index it. Returns the absolute path, or the empty initial value when an IOException occurs.
     */
    public String saveImage(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File f = new File(Utils.getStorageSaveFileFolderPath());

        // mkdirs also creates any missing parent folders.
        if (!f.exists())
            f.mkdirs();

        String filepath = "";
        try {
            File file = new File(f, Calendar.getInstance().getTimeInMillis() + ".jpg");

            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                // The stream is closed in finally, so it is released even when the write fails.
                fo.close();
            }

            // Scanning makes the new JPEG visible to media content providers; no completion
            // callback is given.
            MediaScannerConnection.scanFile(this,
                    new String[]{file.getPath()},
                    new String[]{"image/jpeg"}, null);
            Log.d("TAG", "File Saved::--->" + file.getAbsolutePath());

            filepath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filepath;
    }
}
