/*
 * Backs a list or grid view with an ArrayList of FileItem and draws each row with a thumbnail or
 * icon, date, size and status badges. The list can be filled from a media category (images, videos
 * or music), a folder path, a tag, the favorites, or a list the caller supplies. Each loader
 * replaces mDataSource and records in refreshType which source it used, so refresh() can clear the
 * list and reload it the same way. Check state lives on each FileItem and is shared by getView and
 * the selection helpers. The static CategoryFragment.mActionMode flag switches every row between
 * showing a checkbox and showing a menu button.
 */
package zenrarex.com.tmfilemanager.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.common.ListFunctionUtils;
import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.TagItem;
import zenrarex.com.tmfilemanager.fagment.CategoryFragment;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;
import zenrarex.com.tmfilemanager.utils.LogUtil;
import zenrarex.com.tmfilemanager.utils.SortFileUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CategoryAdapter extends BaseAdapter {

    /**
     * Static, so it is shared by every adapter instance. When it is true and the list is not
     * empty, addFiles keeps the current contents once instead of reloading, then resets the flag.
     */
    public static boolean listChange = false;
    /**
     * Static switch that getView reads before it shows the SD card badge on items whose path lies
     * under the SD card directory.
     */
    public static boolean sdcardUse = false;
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final Resources mResources;
    /**
     * A value of 0 selects the list layout, with a size view, a visible date and rounded thumbnail
     * corners. Any other value selects the grid layout, with no size view, a hidden date and
     * square corners.
     */
    private int mType;
    ThumbLoader mThumbLoader;
    private ArrayList<FileItem> mDataSource;
    private String mCurrentPath;
    /**
     * Holds LIST, TAG or FAVORITE. It starts as LIST, so calling refresh() before any loader goes
     * through getFiles with whatever mCurrentPath holds.
     */
    private int refreshType = 0;
    /**
     * The tag that refresh() passes back to addTagFiles while refreshType is TAG.
     */
    private TagItem refreshTagItem;
    private final int LIST = 0, TAG = 1, FAVORITE = 2;

    //Constructor
    public CategoryAdapter(Context context, LayoutInflater inflater, int type) {
        mInflater = inflater;
        mContext = context;
        mType = type;
        mDataSource = new ArrayList<FileItem>();
        mResources = context.getResources();
        mThumbLoader = new ThumbLoader(context);
    }

    /**
     * Stores the caller's list reference as the backing store, so setcheck, clear and remove calls
     * here change that same list until a loader assigns a new one.
     */
    public CategoryAdapter(Context context, LayoutInflater inflater, int type, ArrayList<FileItem> mfilelist) {
        mInflater = inflater;
        mContext = context;
        mType = type;
        mDataSource = mfilelist;
        mResources = context.getResources();
        mThumbLoader = new ThumbLoader(context);
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public FileItem getItem(int i) {
        return mDataSource.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a different item after any reload or
        // sort.
        return i;
    }

    /**
     * Caches the child view lookups of one row. It is stored as the row view's tag and fetched
     * again when that view is recycled.
     */
    private class ViewHolder {

        TextView filename;
        TextView filedate;
        TextView filesize;
        ImageView icon;
        LinearLayout titleLayout;
        RelativeLayout list_checker_layout;
        CheckBox list_checker;
        ImageView sdcard_icon;
        ImageView favorite_icon;
        ImageView tag_icon;
        ImageButton list_item_menu;
        LinearLayout showhidden;

        ViewHolder(View convertView) {
            filename = (TextView) convertView.findViewById(R.id.filename);
            filedate = (TextView) convertView.findViewById(R.id.filedate);
            icon = (ImageView) convertView.findViewById(R.id.icon);
            titleLayout = (LinearLayout) convertView.findViewById(R.id.layout_title_bg);
            list_checker_layout = (RelativeLayout) convertView.findViewById(R.id.list_checker_layout);
            list_checker = (CheckBox) convertView.findViewById(R.id.list_checker);
            sdcard_icon = (ImageView) convertView.findViewById(R.id.sdcard_icon);
            favorite_icon = (ImageView) convertView.findViewById(R.id.favorite_icon);
            tag_icon = (ImageView) convertView.findViewById(R.id.tag_icon);
            list_item_menu = (ImageButton) convertView.findViewById(R.id.list_item_menu);
            showhidden = (LinearLayout) convertView.findViewById(R.id.showhidden);
            // Only the list layout has a file size view
            if (mType == 0) {
                filesize = (TextView) convertView.findViewById(R.id.filesize);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        java.text.DateFormat df = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, Locale.getDefault());
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yy. MM. dd. ");
        ViewHolder holder;
        // A recycled row already carries its holder from the inflate branch. This relies on the
        // recycled view having been inflated by this adapter with the same mType.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater vi = LayoutInflater.from(mContext);
            if (mType == 0) {
                convertView = vi.inflate(R.layout.list_folder, parent, false);
            } else {
                convertView = vi.inflate(R.layout.grid_folder, parent, false);
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        FileItem fileItem = getItem(position);
        File file = new File(fileItem.getPath());
        // Three icon paths: pictures load straight through Glide, videos go through an extracted
        // frame, and everything else gets a static drawable.
        if (MimeTypes.isPicture(file)) {
            // CenterCrop runs before the rounding transform, so the corners are cut on the cropped
            // bitmap. The radius is 10 in list mode and 0 in grid mode.
            Glide.with(mContext).load(file).placeholder(R.drawable.file_picture).error(R.drawable.file_picture).bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(Glide.get(mContext).getBitmapPool(), mType == 0 ? 10 : 0, 0)).into(holder.icon);
        } else if (MimeTypes.isVideo(file)) {
            // The runnable goes to a Handler on the calling thread's looper, so it runs after
            // getView has returned and uses the holder captured here.
            new Handler().post(() -> {
                try {
                    // ThumbnailUtils returns null when it cannot read a frame. compress then
                    // throws, and the catch shows the movie drawable. The frame is compressed to
                    // PNG bytes so Glide can load it with the same placeholder and transforms as
                    // pictures.
                    Bitmap vThumbnail = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    vThumbnail.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    Glide.with(mContext).load(byteArray).placeholder(R.drawable.file_movie).error(R.drawable.file_movie).bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(Glide.get(mContext).getBitmapPool(), mType == 0 ? 10 : 0, 0)).into(holder.icon);
                } catch (Exception e) {
                    LogUtil.log(e.getMessage());
                    holder.icon.setImageResource(R.drawable.file_movie);
                }
            });
        } else {
            // Cancels any Glide request still bound to this recycled ImageView, so an earlier
            // picture load cannot overwrite the static icon set below.
            Glide.clear(holder.icon);
            int icon = 0;
            if (file.isDirectory()) {
                final String[] list = file.list();
                int no_of_items = 0;
                if (file.canRead() && list != null) {
                    no_of_items = list.length;
                }
                icon = R.drawable.folder;
            } else if (file.isFile()) {
                // Icon chosen by file extension
                icon = MimeTypes.getIconForExt(ListFunctionUtils.getExtension(file.getName()));
            }
            // An icon of 0 means either that getIconForExt found no match or that the path is
            // neither a file nor a directory, for example a deleted file. Both cases fall back to
            // file_etc.
            if (icon != 0) {
                holder.icon.setImageResource(icon);
            } else {
                holder.icon.setImageResource(R.drawable.file_etc);
            }
        }
        if (CategoryFragment.mActionMode) {
            holder.list_checker_layout.setVisibility(View.VISIBLE);
            holder.list_item_menu.setVisibility(View.GONE);
        } else {
            holder.list_checker_layout.setVisibility(View.GONE);
            holder.list_item_menu.setVisibility(View.VISIBLE);
        }
        // The checkbox and background are set on every bind because a recycled row still shows the
        // previous item's state.
        holder.list_checker.setChecked(fileItem.getcheck());

        // Guarded because titleLayout can be null when the inflated layout lacks layout_title_bg.
        // Checked items get the navy background and others get black_a50.
        if (holder.titleLayout != null) {
            holder.titleLayout.setBackgroundResource(fileItem.getcheck() ? R.color.navy_a100 : R.color.black_a50);
        }
        holder.filename.setText(file.getName());

        // The pattern ends with a space, so the short locale time is appended straight after the
        // date part.
        final String date = simpleFormat.format(file.lastModified());
        holder.filedate.setText(date + df.format(file.lastModified()));
        if (mType == 0) {
            holder.filedate.setVisibility(View.VISIBLE);
        } else {
            holder.filedate.setVisibility(View.GONE);
        }

        if (sdcardUse && fileItem.getPath().startsWith(Utils.getSDcardDirectoryPath())) {
            holder.sdcard_icon.setVisibility(View.VISIBLE);
        } else {
            holder.sdcard_icon.setVisibility(View.GONE);
        }

        if (fileItem.getFavorite()) {
            holder.favorite_icon.setVisibility(View.VISIBLE);
        } else {
            holder.favorite_icon.setVisibility(View.GONE);
        }

        // The tag badge appears only for a non-null, non-empty tag name.
        if (fileItem.getTagName() != null && fileItem.getTagName().length() > 0) {
            holder.tag_icon.setVisibility(View.VISIBLE);
        } else {
            holder.tag_icon.setVisibility(View.GONE);
        }

        if (mType == 0) {
            // Directories get an empty string rather than being skipped, so a recycled row does
            // not keep the size of the file it showed before.
            if (!file.isDirectory()) {
                holder.filesize.setText(ListFunctionUtils.formatCalculatedSize(file.length()));
            } else {
                holder.filesize.setText("");
            }
        }
        // Uses the FileItem's stored name rather than file.getName() to decide whether to show the
        // hidden-file marker.
        if (fileItem.getName().startsWith(".")) {
            holder.showhidden.setVisibility(View.VISIBLE);
        } else {
            holder.showhidden.setVisibility(View.GONE);
        }

        // The listener is set again on every bind, capturing this position's fileItem and file, so
        // a recycled row never acts on its old item.
        holder.list_item_menu.setOnClickListener(view -> {
            if (CategoryFragment.mActionMode) {
                // Menu clicks are ignored in action mode
            } else {
                // Clears all checks and then checks this item, so exactly one item is checked when
                // listMenuClick runs. The cast requires mContext to be a MainActivity.
                setCheckClear();
                fileItem.setcheck(true);
                ((MainActivity) mContext).listMenuClick(file.isDirectory(), false, fileItem.getFavorite());
            }
        });
        return convertView;
    }

    /**
     * Queries MediaStore images sorted ascending by DATE_MODIFIED and walks the cursor from the
     * last row to the first, so the newest images are appended first.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            boolean hidden;
            hidden = MyFileSettings.getShowHiddenFiles();
            FileItem fi;

            String[] proj = {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID};
            Cursor imageCursor = mContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED);

            String[] imagedata = new String[imageCursor.getCount()];
            int count = imageCursor.getCount();

            // With a count of 0 the loop below never runs and the task just notifies on
            // completion.
            imageCursor.moveToLast();
            for (int i = count - 1; i >= 0; i--) {
                imageCursor.moveToPosition(i);
                String path = imageCursor.getString(imageCursor
                        .getColumnIndex(MediaStore.MediaColumns.DATA));
                Log.i("PATH", path);
                File file = new File(path);
                if (file.exists() && file.canRead()) {
                    // The two branches differ only in the dot-prefix filter: when hidden files are
                    // shown every readable image is added, otherwise names starting with '.' are
                    // skipped.
                    if (hidden) {
                        // Reuses the item that MainActivity.mMds.checkFile returns for this path.
                        // Otherwise it builds a new item with the name, the path and an empty id.
                        fi = MainActivity.mMds.checkFile(path);
                        if (fi == null) {
                            fi = new FileItem();
                            fi.setName(file.getName());
                            fi.setPath(path);
                            fi.setId("");
                        }
                        fi.setcheck(false);
                        mDataSource.add(fi);
                    } else {
                        if (file.getName().charAt(0) != '.') {
                            fi = MainActivity.mMds.checkFile(path);
                            if (fi == null) {
                                fi = new FileItem();
                                fi.setName(file.getName());
                                fi.setPath(path);
                                fi.setId("");
                            }
                            fi.setcheck(false);
                            mDataSource.add(fi);
                        }
                    }
                }
                // Fires at i = 10, 110, 210 and so on. For 250 rows, counting down from 249, the
                // UI redraws at 210, 110 and 10, and once more in onPostExecute.
                if (i % 100 == 10) {
                    publishProgress();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            notifyDataSetChanged();
        }
    }

    // Toggles the check state of the item at the given position
    public void setCheck(int position) {

        // Flips the check flag. A position outside the list throws IndexOutOfBoundsException.
        mDataSource.get(position).setcheck(!mDataSource.get(position).getcheck());
    }


    // Returns the checked items
    public ArrayList<FileItem> getCheckList() {
        ArrayList<FileItem> result = new ArrayList<>();

        for (FileItem fi : mDataSource) {
            if (fi.getcheck()) {
                result.add(fi);
            }
        }

        return result;
    }

    // Returns the picture, PDF and video items
    public ArrayList<FileItem> getImageList() {
        ArrayList<FileItem> result = new ArrayList<FileItem>();

        for (FileItem fi : mDataSource) {
            File file = new File(fi.getPath());
            if (MimeTypes.isPicture(file) || MimeTypes.isPdf(file) || MimeTypes.isVideo(file)) {
                result.add(fi);
            }
        }

        return result;
    }

    // Number of checked items
    public int getCheckCount() {
        int checkCount = 0;
        for (FileItem fi : mDataSource) {
            if (fi.getcheck()) {
                checkCount++;
            }
        }
        return checkCount;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<FileItem> getList() {
        return mDataSource;
    }

    // Unchecks all items
    public void setCheckClear() {
        for (FileItem fi : mDataSource) {
            fi.setcheck(false);
        }
    }

    // Checks all items
    public void setAllCheck() {
        for (FileItem fi : mDataSource) {
            fi.setcheck(true);
        }
    }

    /**
     * Returns true for an empty list, because no item fails the check.
     */
    public boolean isAllChecked() {
        for (FileItem fi : mDataSource) {
            if (!fi.getcheck()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sorts in place by mCurrentPath and the stored sort type, and redraws even when there is
     * nothing to sort.
     */
    public void reSort() {
        if (!mDataSource.isEmpty()) {
            SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
        }
        notifyDataSetChanged();
    }

    // Reloads the list according to how it was last filled (path, tag or favorites)
    public void refresh() {
        // For LIST, getFiles assigns a new list anyway; the clear matters for the TAG and FAVORITE
        // paths and for the reference held by the caller.
        if (!mDataSource.isEmpty()) {
            mDataSource.clear();
        }
        if (refreshType == LIST) {
            getFiles();
        } else if (refreshType == TAG) {
            addTagFiles(refreshTagItem);
        } else if (refreshType == FAVORITE) {
            addFavoriteFiles();
        }
        // Sorts again after any reload, including the tag and favorite lists, which their loaders
        // do not sort.
        if (!mDataSource.isEmpty()) {
            SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
        }
        notifyDataSetChanged();
    }

    /**
     * When listChange is set and items already exist, this returns early without updating
     * mCurrentPath, so rootPath is ignored for that call.
     */
    public void addFiles(String rootPath, int type) {
        refreshType = LIST;
        if (!mDataSource.isEmpty()) {
            if (listChange) {
                listChange = false;
                notifyDataSetChanged();
                return;
            } else {
                mDataSource.clear();
            }
        }
        mCurrentPath = rootPath;
        getFiles();
        listChange = false;
    }

    // Loads the files of the current category or path
    public void getFiles() {
        try {
            // The current path is compared with category name strings from resources; any other
            // value is treated as a filesystem directory.
            if (mCurrentPath.equals(mContext.getResources().getString(R.string.category_image))) {
                mDataSource = ListFunctionUtils.listAllImageFiles(mContext);
                // The image list stays unsorted only when sort type 3 is combined with the reverse
                // setting; in every other case it is sorted like the other categories.
                if (!mDataSource.isEmpty() && !(MyFileSettings.getSortType() == 3 && MyFileSettings.getSortReverse()))
                    SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
            } else if (mCurrentPath.equals(mContext.getResources().getString(R.string.category_video))) {
                mDataSource = ListFunctionUtils.listAllVideoFiles(mContext);
                if (!mDataSource.isEmpty()) {
                    SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
                }
            } else if (mCurrentPath.equals(mContext.getResources().getString(R.string.category_music))) {
                mDataSource = ListFunctionUtils.listAllAudioFiles(mContext);
                if (!mDataSource.isEmpty()) {
                    SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
                }
            } else {
                mDataSource = ListFunctionUtils.listFiles(mCurrentPath, mContext);
                if (!mDataSource.isEmpty()) {
                    SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
                }
            }
        } catch (Exception e) {
            // On any exception mDataSource keeps whatever it held before, possibly the list
            // refresh just cleared, and the adapter still notifies. This includes a null
            // mCurrentPath.
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    // Loads the files carrying the given tag
    public void addTagFiles(TagItem tag) {
        refreshType = TAG;
        refreshTagItem = tag;
        if (!mDataSource.isEmpty()) {
            mDataSource.clear();
        }
        // A null tag leaves the list cleared and still records TAG, so a later refresh() shows an
        // empty list again.
        if (tag != null) {
            mDataSource = ListFunctionUtils.listTagFiles(tag.getName(), mContext);
        }
        notifyDataSetChanged();
    }

    /**
     * Loads without touching adapter state or refreshType. A null tag throws at getName.
     */
    public ArrayList<FileItem> getTagFiles(TagItem tag) {
        return ListFunctionUtils.listTagFiles(tag.getName(), mContext);
    }

    public void addFavoriteFiles() {
        refreshType = FAVORITE;
        if (!mDataSource.isEmpty()) {
            mDataSource.clear();
        }
        mDataSource = ListFunctionUtils.listFavoriteFiles(mContext);
        notifyDataSetChanged();
    }

    /**
     * Removes by equals without notifying, so the caller must call notifyDataSetChanged itself.
     */
    public void removeFavoriteFiles(FileItem item) {
        if (!mDataSource.isEmpty()) {
            mDataSource.remove(item);
        }
    }

    /**
     * Does not change refreshType, so refresh() afterwards reloads through the previous loader
     * rather than this list.
     */
    public void addContent(ArrayList<FileItem> list, String rootPath) {
        mCurrentPath = rootPath;
        if (!mDataSource.isEmpty()) {
            mDataSource.clear();
        }
        // Drop entries whose files no longer exist
        Iterator<FileItem> iterator = list.iterator();
        // Removing through the iterator changes the caller's list, which then becomes the backing
        // store.
        while (iterator.hasNext()) {
            FileItem fi = iterator.next();
            File f = new File(fi.getPath());
            if (!f.exists()) {
                iterator.remove();
            }
        }
        mDataSource = list;
        notifyDataSetChanged();
    }

    /**
     * Linear search by exact path. Returns -1 when the path is null or not present.
     */
    public int getPosition(String path) {
        for (int i = 0; i < mDataSource.size(); i++) {
            if (path != null && path.equals(mDataSource.get(i).getPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the same live list as getList.
     */
    public ArrayList<FileItem> getContent() {
        return mDataSource;
    }

}
