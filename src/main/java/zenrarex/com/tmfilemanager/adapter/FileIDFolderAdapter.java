/*
 * Backs a list or grid of FileItem rows, loaded from a folder path, a media category or the
 * favorites list, sorted by the saved sort setting, and bound to recycled row views. Each load
 * method replaces or clears mDataSource and then calls notifyDataSetChanged. refreshType and
 * refreshTagItem record which load ran last, so refresh() can repeat it. Check marks live on the
 * FileItem objects themselves, and the selection helpers read and reset them by walking
 * mDataSource.
 */
package zenrarex.com.tmfilemanager.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.common.ListFunctionUtils;
import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.utils.SortFileUtils;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.TagItem;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class FileIDFolderAdapter extends BaseAdapter {
    /**
     * These values tell refresh() which loader to rerun; only addFiles, addTagFiles and
     * addFavoriteFiles change refreshType.
     */
    private final int LIST = 0;
    private final int TAG = 1;
    private final int FAVORITE = 2;

    ThumbLoader mThumbLoader;
    /**
     * Loaders assign a new list here rather than filling the old one, so a list handed out earlier
     * by getList or getContent may no longer be the one shown.
     */
    private ArrayList<FileItem> mDataSource;
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final Resources mResources;
    /**
     * Set only by addFiles; getFiles compares it with the category strings, and the sorter
     * receives it.
     */
    private String mCurrentPath;
    /**
     * 0 selects the list layout, which has a size field, rounded thumbnails and a visible date;
     * any other value selects the grid layout.
     */
    private int mType;

    private int refreshType = LIST;
    private TagItem refreshTagItem;

    private class ViewHolder {
        TextView filename, filedate;
        ImageView icon;
        RelativeLayout list_checker_layout;
        LinearLayout showhidden;
        CheckBox list_checker;

        ImageView favorite_icon;
        ImageView tag_icon;

        /**
         * Stays null in grid mode, so every use of it must be guarded by mType == 0.
         */
        TextView filesize = null;

        ViewHolder(View view) {
            filename = (TextView) view.findViewById(R.id.filename);
            filedate = (TextView) view.findViewById(R.id.filedate);
            icon = (ImageView) view.findViewById(R.id.icon);
            list_checker_layout = view.findViewById(R.id.list_checker_layout);
            list_checker = view.findViewById(R.id.list_checker);

            favorite_icon = view.findViewById(R.id.favorite_icon);
            tag_icon = view.findViewById(R.id.tag_icon);

            showhidden = view.findViewById(R.id.showhidden);

            // Only the list layout has a size field
            if(mType == 0) {
                filesize = (TextView) view.findViewById(R.id.filesize);
            }
        }
    }

    /**
     * The inflater argument is stored, but getView builds rows through
     * LayoutInflater.from(mContext).
     */
    public FileIDFolderAdapter(Context context, LayoutInflater inflater, int type) {
        mInflater = (LayoutInflater) inflater;
        mContext = context;
        mType = type;
        mDataSource = new ArrayList<FileItem>();
        mResources = context.getResources();
        mThumbLoader = new ThumbLoader(mContext);
    }

    public int getCount() {
        return mDataSource.size();
    }

    public FileItem getItem(int position) {
        return mDataSource.get(position);
    }

    /**
     * Positions double as ids, so an id stops matching its item after a re-sort or reload.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        final DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

        SimpleDateFormat sdf = new SimpleDateFormat("yy. MM. dd. ");

        // A recycled row keeps its holder in its tag, which skips the findViewById lookups. For
        // this reason, every field set below must be set on every pass.
        if(convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {

            LayoutInflater li = LayoutInflater.from(mContext);
            if(mType == 0) {
                convertView = li.inflate(R.layout.list_folder, parent, false);
            } else {
                convertView = li.inflate(R.layout.grid_folder, parent, false);
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        final FileItem item = getItem(position);
        File entry = new File(item.getPath());

        if (MimeTypes.isPicture(entry) || MimeTypes.isVideo(entry)) {
            // The corner radius is 10 in list mode and 0 in grid mode; CenterCrop runs first so
            // the rounding applies to the cropped bitmap.
            Glide.with(mContext).load(entry).bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(Glide.get(mContext).getBitmapPool(), (mType == 0) ? 10 : 0, 0)).into(holder.icon);
        } else {
            // Clearing cancels any Glide load still pending on a recycled ImageView, so an old
            // thumbnail cannot land on top of this row's icon.
            Glide.clear(holder.icon);
            int ico = 0;
            if(entry.isDirectory()) {
                String[] files = entry.list();
                int fileCount = 0;

                if(entry.canRead() && files != null) {
                    fileCount = files.length;
                }

                ico = R.drawable.folder;
            } else if(entry.isFile()){
                ico = MimeTypes.getIconForExt(ListFunctionUtils.getExtension(entry.getName()));
            }

            // getIconForExt returns 0 when it has no match, and the generic file icon covers that
            // case. An entry that is neither a directory nor a file also gets it.
            if(ico != 0) {
                holder.icon.setImageResource(ico);
            } else {
                holder.icon.setImageResource(R.drawable.file_etc);
            }
        }

        if(item.getcheck()) {
            holder.list_checker.setChecked(true);
        } else {
            holder.list_checker.setChecked(false);
        }

        holder.filename.setText(entry.getName());
        // The date pattern gives two-digit year, month and day, each followed by a dot and a
        // space, and the locale's short time is appended after it.
        String dateText = sdf.format(entry.lastModified());
        dateText += df.format(entry.lastModified());

        holder.filedate.setText(dateText);

        if(mType == 0) {
            holder.filedate.setVisibility(View.VISIBLE);
        } else {
            holder.filedate.setVisibility(View.GONE);
        }

        if(item.getFavorite()) {
            holder.favorite_icon.setVisibility(View.VISIBLE);
        } else {
            holder.favorite_icon.setVisibility(View.GONE);
        }

        holder.tag_icon.setVisibility(View.GONE);

        // Folders show an empty size; files show their byte length formatted by
        // formatCalculatedSize.
        if(mType == 0) {
            if(!entry.isDirectory()) {
                holder.filesize.setText(ListFunctionUtils.formatCalculatedSize(entry.length()));
            } else {
                holder.filesize.setText("");
            }
        }

        // Names starting with a dot show the hidden-file marker.
        if(item.getName().startsWith(".")) {
            holder.showhidden.setVisibility(View.VISIBLE);
        } else {
            holder.showhidden.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Flips the stored flag, so calling it twice on one position returns the item to its first
     * state; the view updates only after the next notifyDataSetChanged.
     */
    public void setCheck(int position) {
        mDataSource.get(position).setcheck(!mDataSource.get(position).getcheck());
    }

    /**
     * Returns the checked items in display order; the result is empty when nothing is checked.
     */
    public ArrayList<FileItem> getCheckList() {
        ArrayList<FileItem> outputArray = new ArrayList<FileItem>();

        FileItem fileItem;
        Iterator<FileItem> iter = mDataSource.iterator();
        while (iter.hasNext()) {
            fileItem = iter.next();
            if (fileItem.getcheck()) {
                outputArray.add(fileItem);
            }
        }

        return outputArray;
    }

    /**
     * Keeps items whose path MimeTypes reports as a picture; videos are left out.
     */
    public ArrayList<FileItem> getImageList() {
        ArrayList<FileItem> outputArray = new ArrayList<FileItem>();

        FileItem fileItem;
        Iterator<FileItem> iter = mDataSource.iterator();
        while (iter.hasNext()) {
            fileItem = iter.next();
            File entry = new File(fileItem.getPath());
            if (MimeTypes.isPicture(entry)) {
                outputArray.add(fileItem);
            }
        }

        return outputArray;
    }

    /**
     * Counts the same items that getCheckList would return, without building a list.
     */
    public int getCheckCount() {
        int outputCount = 0;

        FileItem fileItem;
        Iterator<FileItem> iter = mDataSource.iterator();
        while (iter.hasNext()) {
            fileItem = iter.next();
            if (fileItem.getcheck()) {
                outputCount++;
            }
        }

        return outputCount;
    }

    /**
     * Returns the live list, so any change the caller makes to it also changes the rows.
     */
    public ArrayList<FileItem> getList() {
        return mDataSource;
    }

    /**
     * Clears every check flag but does not notify, so visible rows keep their old checkbox state
     * until the next notifyDataSetChanged.
     */
    public void setCheckClear() {
        FileItem fileItem;
        Iterator<FileItem> iter = mDataSource.iterator();
        while (iter.hasNext()) {
            fileItem = iter.next();

            fileItem.setcheck(false);
        }
    }

    /**
     * Sorts in place with the current saved sort type and then redraws.
     */
    public void reSort() {
        if(!mDataSource.isEmpty()) {
            SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
        }

        notifyDataSetChanged();
    }

    /**
     * Clears the list, reruns the last loader and sorts again. In TAG mode, addTagFiles loads
     * nothing, so the list stays empty.
     */
    public void refresh() {
        if(!mDataSource.isEmpty()) {
            mDataSource.clear();
        }

        if(refreshType == LIST) {
            getFiles();
        } else if(refreshType == TAG) {
            addTagFiles(refreshTagItem);
        } else if(refreshType == FAVORITE) {
            addFavoriteFiles();
        }

        if(!mDataSource.isEmpty()) {
            SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
        }

        notifyDataSetChanged();
    }

    /**
     * The sort order comes from MyFileSettings at load time, not from the sortType argument.
     */
    public void addFiles(String path, int sortType) {
        refreshType = LIST;

        if(!mDataSource.isEmpty()) {
            mDataSource.clear();
        }

        mCurrentPath = path;

        getFiles();
    }

    /**
     * When mCurrentPath matches a category name, the media store list for that category replaces a
     * directory listing; any other path is listed as a folder.
     */
    public void getFiles() {
        try {
            if(mCurrentPath.equals(mContext.getResources().getString(R.string.category_image))) {
                mDataSource = ListFunctionUtils.listAllImageFiles(mContext);
            } else if(mCurrentPath.equals(mContext.getResources().getString(R.string.category_video))) {
                mDataSource = ListFunctionUtils.listAllVideoFiles(mContext);
            } else if(mCurrentPath.equals(mContext.getResources().getString(R.string.category_music))) {
                mDataSource = ListFunctionUtils.listAllAudioFiles(mContext);
            } else {
                mDataSource = ListFunctionUtils.listFiles(mCurrentPath, mContext);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        if(!mDataSource.isEmpty()) {
            SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
        }

        notifyDataSetChanged();
    }

    /**
     * Records the tag so refresh() can return to TAG mode, then shows an empty list.
     */
    public void addTagFiles(TagItem tagItem) {
        refreshType = TAG;
        refreshTagItem = tagItem;

        if(!mDataSource.isEmpty()) {
            mDataSource.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces the list with the favorites from ListFunctionUtils; this list is not sorted here.
     */
    public void addFavoriteFiles() {
        refreshType = FAVORITE;

        if(!mDataSource.isEmpty()) {
            mDataSource.clear();
        }

        mDataSource = ListFunctionUtils.listFavoriteFiles(mContext);

        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to fileItem, and an absent item leaves the list unchanged.
     * No redraw is triggered here.
     */
    public void removeFavoriteFiles(FileItem fileItem) {
        if(!mDataSource.isEmpty()) {
            mDataSource.remove(fileItem);
        }
    }

    /**
     * The adapter keeps the caller's list itself rather than a copy. Passing in the current list
     * empties it first, because it is cleared before the assignment.
     */
    public void addContent(ArrayList<FileItem> items) {
        if(!mDataSource.isEmpty()) {
            mDataSource.clear();
        }

        mDataSource = items;
        notifyDataSetChanged();
    }

    /**
     * This is a linear scan that returns the index of the first exact path match, or -1 when no
     * item matches.
     */
    public int getPosition(String path) {
        for (int i = 0; i < mDataSource.size(); i++) {
            if (mDataSource.get(i).getPath().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same live list as getList.
     */
    public ArrayList<FileItem> getContent() {
        return mDataSource;
    }
}
