/*
 * Backs a file list or grid with FileItem rows loaded by ListFunctionUtils from one of three
 * sources: a media category or directory path (getFiles), a tag (addTagFiles), or the favorites
 * (addFavoriteFiles). refreshType and refreshTagItem record which loader ran last, so refresh()
 * can clear the data and repeat that same load. getView binds each row through a cached
 * ViewHolder, using Glide thumbnails and check and menu controls driven by the static action-mode
 * flags of the fragments. Check state lives on the FileItem objects themselves, and getList and
 * getContent hand out the live backing list. LongOperation can fill the same list from the
 * MediaStore image table in the background.
 */
package zenrarex.com.tmfilemanager.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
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

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.common.ListFunctionUtils;
import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.TagItem;
import zenrarex.com.tmfilemanager.fagment.CategoryStorageFragment;
import zenrarex.com.tmfilemanager.fagment.StorageFragment;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;
import zenrarex.com.tmfilemanager.utils.SortFileUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CategoryStorageAdapter extends BaseAdapter {
    /**
     * Besides choosing the layout, a value of 0 also shows the date and size, looks up the
     * filesize view, and gives thumbnails a corner radius of 10 instead of 0.
     */
    private int mType; // 0 : List, otherwise : Grid
    private Context mContext;
    private LayoutInflater mInflater ;
    private ArrayList<FileItem> mDataSource;
    /**
     * Shared by all instances: when set while data is present, the next addFiles keeps the current
     * rows, clears the flag and only redraws.
     */
    public static boolean listChange;
    public static boolean sdcardUse;
    private final Resources mResources;
    private String mCurrentPath;
    private  final int LIST =0 ;
    private  final int TAG =1 ;
    private  final int FAVORITE =2 ;
    /**
     * Set by each loader (addFiles, addTagFiles, addFavoriteFiles) so that refresh() can re-run
     * the same kind of load.
     */
    private  int refreshType =LIST;
    /**
     * Stored by addTagFiles so that refresh() reloads the same tag; it may be null, which gives an
     * empty list.
     */
    private TagItem refreshTagItem ;


    ThumbLoader mThumbLoader;

    public CategoryStorageAdapter(Context context, LayoutInflater inflater, int type) {
        mInflater = inflater;
        mContext = context;
        mType = type;
        mDataSource = new ArrayList<FileItem>();
        mResources = context.getResources();

        mThumbLoader = new ThumbLoader(context);
    }
    /**
     * The caller's list becomes the backing store directly, so check changes made here are visible
     * through it until a loader replaces mDataSource with a new list.
     */
    public CategoryStorageAdapter(Context context, LayoutInflater inflater, int type, ArrayList<FileItem> list) {
        mInflater = inflater;
        mContext = context;
        mType = type;
        mDataSource = list;
        mResources = context.getResources();

        mThumbLoader = new ThumbLoader(context);
    }



    public int getCount() {
        return mDataSource.size();
    }

    public FileItem getItem(final int position) {
        return mDataSource.get(position);
    }

    /**
     * Ids are just positions, so they do not follow an item across reloads or re-sorts.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        DateFormat mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy. MM. dd. ");

        final ViewHolder holder;

        // A recycled row already carries its holder, stored by setTag below, so the findViewById
        // lookups run only once per inflated view.
        if (convertView != null) {
            // re-use the view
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

        final FileItem item = getItem(position);
        // With a thumbnail path, Glide loads it centre-cropped and shows the extension icon while
        // loading and on error.
        if (item.getSThumbnail()!=null && item.getSThumbnail().length()>0 ) {

            Glide.with(mContext)
                    .load(item.getSThumbnail())
                    .placeholder(MimeTypes.getIconForExt(item.getSExtension()))
                    .error(MimeTypes.getIconForExt(item.getSExtension()))
                    .bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(Glide.get(mContext).getBitmapPool(),(mType==0? 10:0),0))
                    .into(holder.icon);

        } else {

            // Clearing cancels any Glide load still pending on this recycled ImageView, which
            // would otherwise replace the icon set below when it finished.
            Glide.clear(holder.icon);
            // A result of 0 means no icon is mapped to the extension, so the generic file_etc
            // drawable is used.
            int iconIndex = item.isDirectory() ? R.drawable.folder : MimeTypes.getIconForExt(item.getSExtension());
            if (iconIndex != 0)
                holder.icon.setImageResource(iconIndex);
            else
                holder.icon.setImageResource(R.drawable.file_etc);
        }

        // In action mode the checkbox replaces the per-row menu button, so rows are selected
        // rather than opened through the menu.
        if(CategoryStorageFragment.mActionMode){
            holder.list_checker_layout.setVisibility(View.VISIBLE);
            holder.list_item_menu.setVisibility(View.GONE);

        }else{
            holder.list_checker_layout.setVisibility(View.GONE);
            holder.list_item_menu.setVisibility(View.VISIBLE);
        }
        holder.list_checker.setChecked(item.getcheck());
        // findViewById returns null when the inflated layout has no layout_title_bg view, so the
        // background tint is applied only where that view exists.
        if(holder.titleLayout!=null){
            holder.titleLayout.setBackgroundResource(item.getcheck()? R.color.navy_a100: R.color.black_a50);
        }

        holder.filename.setText(item.getName());
        holder.filedate.setText(item.getSModifedDate());
        if(mType==0) {
            holder.filedate.setVisibility(View.VISIBLE);
        }else{
            holder.filedate.setVisibility(View.GONE);
        }
        if(item.getFavorite()){
            holder.favorite_icon.setVisibility(View.VISIBLE);
        }else{
            holder.favorite_icon.setVisibility(View.GONE);
        }
        if(item.getTagName()!=null && item.getTagName().length()>0){
            holder.tag_icon.setVisibility(View.VISIBLE);
        }else{
            holder.tag_icon.setVisibility(View.GONE);
        }

        // filesize is looked up only for the list layout (see ViewHolder), so it is touched only
        // when mType is 0; the size string is parsed to a long before formatting, and folders show
        // no size.
        if (mType == 0) {

            if (!item.isDirectory()) {
                holder.filesize.setText(ListFunctionUtils.formatCalculatedSize(Long.parseLong(item.getSize())));

            } else {
                holder.filesize.setText("");
            }
        }

        // A name starting with a dot is treated as hidden and gets the showhidden overlay.
        if (item.getName().startsWith(".")) {
            holder.showhidden.setVisibility(View.VISIBLE);

        } else {
            holder.showhidden.setVisibility(View.GONE);

        }

        // When StorageFragment is not in action mode, every other check is cleared and only this
        // item is checked, so getCheckList returns exactly this item for the menu action. The
        // context must be a MainActivity for the cast to work.
        holder.list_item_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!StorageFragment.mActionMode){
                    setCheckClear();
                    item.setcheck(true);
                    ((MainActivity) mContext).listMenuClick(item.isDirectory(), true, item.getFavorite());
                }

            }
        });

        return convertView;
    }

    /**
     * Toggles the check of one row; the caller must call notifyDataSetChanged for the checkbox to
     * redraw.
     */
    public void setCheck(int position) {

        mDataSource.get(position).setcheck(!mDataSource.get(position).getcheck());
    }

    /**
     * Collects the checked items in list order into a new list, which holds the same FileItem
     * objects.
     */
    public ArrayList<FileItem> getCheckList() {
        ArrayList<FileItem> checkFiles = new ArrayList<>();
        for (FileItem item : mDataSource) {

            if (item.getcheck()) {

                checkFiles.add(item);
            }
        }
        return checkFiles;

    }

    /**
     * Picks items whose path MimeTypes judges to be a picture, whatever their check state.
     */
    public ArrayList<FileItem> getImageList() {
        ArrayList<FileItem> checkFiles = new ArrayList<>();
        for (FileItem item : mDataSource) {

            if (MimeTypes.isPicture(new File(item.getPath()))) {

                checkFiles.add(item);
            }
        }
        return checkFiles;

    }

    public int getCheckCount() {
        int i = 0;
        for (FileItem item : mDataSource) {

            if (item.getcheck()) {
                i++;
            }

        }


        return i;
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it affect this adapter.
     */
    public ArrayList<FileItem> getList() {
        return mDataSource;
    }


    public void setCheckClear() {
        for (FileItem item : mDataSource) {

            item.setcheck(false);

        }

    }

    public void setAllCheck() {
        for (FileItem item : mDataSource) {

            item.setcheck(true);
        }

    }

    /**
     * Returns true for an empty list, since no item is found unchecked.
     */
    public boolean isAllChecked() {
        for (FileItem item : mDataSource) {
            if (!item.getcheck())
                return false;
        }

        return true;
    }


    /**
     * Sorts in place with the current sort setting and path, then redraws even when the list is
     * empty.
     */
    public void reSort() {
        if (!mDataSource.isEmpty()) {
            SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
        }
        notifyDataSetChanged();
    }

    /**
     * clear() empties the current list object in place, which also empties any reference obtained
     * earlier from getList or getContent; each loader then installs a new list.
     */
    public void refresh() {
        if (!mDataSource.isEmpty()) {
            mDataSource.clear();
        }
        if(refreshType==LIST){
            getFiles();
        }else if(refreshType==TAG){
            addTagFiles(refreshTagItem);
        }else if(refreshType== FAVORITE){
            addFavoriteFiles();
        }
        // getFiles already sorts directory and category results, so only tag and favorite results
        // are sorted here.
        if (refreshType != LIST && !mDataSource.isEmpty()) {
            SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
        }

        notifyDataSetChanged();
    }

    /**
     * Example: if listChange was set and ten rows are shown, the call returns after a redraw and
     * keeps both the rows and the old mCurrentPath; otherwise the rows are cleared and reloaded
     * for the new path.
     */
    public void addFiles(String path, int formType) {
        refreshType =LIST;


        if (!mDataSource.isEmpty()) {
            if (listChange) {

                listChange = false;
                notifyDataSetChanged();
                return;

            } else {

                mDataSource.clear();
            }


        }

        // Must be stored before getFiles, which compares it against the category names to choose
        // the loader.
        mCurrentPath = path;


        getFiles();
        listChange = false;

    }

    /**
     * mCurrentPath is compared against the localized image, video and music category strings, and
     * any other value is listed as a directory; the new list replaces mDataSource instead of being
     * copied into it.
     */
    public void getFiles(){
        try {

            if(mCurrentPath.equals(mContext.getResources().getString(R.string.category_image))){
                mDataSource =ListFunctionUtils.listAllImageFiles(mContext);
                if (!mDataSource.isEmpty()) {
                    // The image list is left in the order listAllImageFiles returns only when the
                    // sort type is 3 and reverse is on; every other combination is sorted.
                    if(MyFileSettings.getSortType()!=3 || !MyFileSettings.getSortReverse()){
                        SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
                    }
                }
            }else if(mCurrentPath.equals(mContext.getResources().getString(R.string.category_video))){
                mDataSource =ListFunctionUtils.listAllVideoFiles(mContext);
                if (!mDataSource.isEmpty()) {
                    SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
                }

            }else if(mCurrentPath.equals(mContext.getResources().getString(R.string.category_music))){
                mDataSource =ListFunctionUtils.listAllAudioFiles(mContext);
                if (!mDataSource.isEmpty()) {
                    SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
                }
            }else{
                mDataSource =ListFunctionUtils.listFiles(mCurrentPath,mContext);


                if (!mDataSource.isEmpty()) {

                    SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        this.notifyDataSetChanged();
    }

    /**
     * A null tag leaves the list cleared and empty, but it is still remembered so that refresh()
     * repeats the same empty result.
     */
    public void addTagFiles(TagItem tagItem){
        refreshType =TAG;
        refreshTagItem = tagItem;
        if (!mDataSource.isEmpty()) {
            mDataSource.clear();

        }

        if(tagItem!=null) {
            mDataSource =ListFunctionUtils.listTagFiles(tagItem.getName(),mContext);
        }

        notifyDataSetChanged();
    }

    /**
     * Queries the files for a tag without touching the adapter's data or refresh state; tagItem
     * must be non-null.
     */
    public ArrayList<FileItem> getTagFiles(TagItem tagItem){
        return ListFunctionUtils.listTagFiles(tagItem.getName(),mContext);
    }

    public void addFavoriteFiles(){
        refreshType =FAVORITE;
        if (!mDataSource.isEmpty()) {
            mDataSource.clear();

        }

        mDataSource =ListFunctionUtils.listFavoriteFiles(mContext);
        notifyDataSetChanged();
    }
    /**
     * Removes the first element equal to item and does not redraw, so the caller must call
     * notifyDataSetChanged.
     */
    public void removeFavoriteFiles(FileItem item){
        if (!mDataSource.isEmpty()) {
            mDataSource.remove(item);

        }

    }
    /**
     * The old list is cleared in place, then the caller's list becomes the backing store without a
     * copy; refreshType is left unchanged, so a later refresh() reloads from the last loader and
     * drops this content.
     */
    public void addContent(ArrayList<FileItem> list) {
        if (!mDataSource.isEmpty()) {
            mDataSource.clear();

        }

        mDataSource = list;


        notifyDataSetChanged();
    }

    /**
     * Linear search for the first row whose path equals the argument; it returns -1 when the path
     * is null or not present.
     */
    public int getPosition(String path) {
        int index = -1;
        for (int i = 0; i < mDataSource.size(); i++) {
            if (path != null && path.equals(mDataSource.get(i).getPath())) {
                index = i;
                break;
            }
        }

        return index;
    }

    public ArrayList<FileItem> getContent() {

        return mDataSource;
    }



    /**
     * Caches the child views of one row; filesize stays null for the grid layout because it is
     * looked up only when mType is 0.
     */
    private class ViewHolder {
        TextView filename;
        TextView filesize;

        TextView filedate;
        ImageView sdcard_icon;
        ImageView favorite_icon;
        ImageView tag_icon;

        ImageView icon;
        ImageButton list_item_menu;
        LinearLayout showhidden;
        LinearLayout titleLayout;

        RelativeLayout list_checker_layout;
        CheckBox list_checker;


        ViewHolder(View item) {

            filename = (TextView) item.findViewById(R.id.filename);
            filedate = (TextView) item.findViewById(R.id.filedate);
            icon = (ImageView) item.findViewById(R.id.icon);
            titleLayout = (LinearLayout) item.findViewById(R.id.layout_title_bg);
            list_checker_layout = (RelativeLayout) item.findViewById(R.id.list_checker_layout);
            list_checker = (CheckBox) item.findViewById(R.id.list_checker);
            sdcard_icon = (ImageView) item.findViewById(R.id.sdcard_icon);
            favorite_icon = (ImageView) item.findViewById(R.id.favorite_icon);
            tag_icon =(ImageView)item.findViewById(R.id.tag_icon);
            list_item_menu = (ImageButton) item.findViewById(R.id.list_item_menu);
            showhidden = (LinearLayout) item.findViewById(R.id.showhidden);

            if (mType == 0) {
                filesize = (TextView) item.findViewById(R.id.filesize);

            }

        }


    }

    /**
     * Queries MediaStore image paths sorted by modification date in ascending order, and walks
     * them from last to first so the newest are appended first. Each readable file becomes a
     * FileItem, reusing the record returned by MainActivity.mMds.checkFile when there is one, and
     * starts unchecked.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        LongOperation() {
        }

        @Override
        protected String doInBackground(String... strings) { // 실제 일이 진행되는 부분

            boolean showHiddenFiles = MyFileSettings.getShowHiddenFiles();
            String[] proj = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID
            };

            Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Images.Media.DATE_MODIFIED);

            String[] imagePaths = new String[cursor.getCount()];


            cursor.moveToLast();


            // Walking backwards through the ascending cursor gives newest-first order in
            // mDataSource.
            for (int i = cursor.getCount() - 1; i >= 0; i--) {
                cursor.moveToPosition(i);

                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));

                Log.i("PATH", path);

                File file = new File(path);
                if (file.exists() && file.canRead()) {

                    // Unless the hidden-files setting is on, files whose names start with a dot
                    // are skipped.
                    if (!showHiddenFiles) {
                        if (file.getName().charAt(0) != '.') {
                            FileItem ii = MainActivity.mMds.checkFile(path);
                            if (ii == null) {
                                ii = new FileItem();
                                ii.setName(file.getName());
                                ii.setPath(path);
                                ii.setId("");
                            }

                            ii.setcheck(false);
                            mDataSource.add(ii);
                        }

                    } else {
                        FileItem ii = MainActivity.mMds.checkFile(path);
                        if (ii == null) {
                            ii = new FileItem();
                            ii.setName(file.getName());
                            ii.setPath(path);
                            ii.setId("");
                        }

                        ii.setcheck(false);
                        mDataSource.add(ii);

                    }

                }
                // Example: with 250 rows, i runs from 249 down to 0 and progress is published at
                // 210, 110 and 10, so the list redraws roughly once per 100 rows.
                if (i % 100 == 10) {
                    publishProgress();
                }

            }

            return null;

        }


        @Override
        protected void onPostExecute(String s) {
            // A final redraw after all rows have been added, which also covers rows added after
            // the last progress update.
            notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... voids) {

            notifyDataSetChanged();


        }

    }
}
