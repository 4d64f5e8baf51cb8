/*
 * Backs a list or grid of files: it holds a list of FileItem and draws each entry with a Glide
 * thumbnail for pictures and videos, or a type icon otherwise. It also keeps a checked flag per
 * item for a selection mode, which it reads from the static FolderFlyingFileFragment.mActionMode.
 * The list comes from one of three loaders, recorded in refreshType: a directory or media category
 * (addFiles, then getFiles), a tag (addTagFiles) or favorites (addFavoriteFiles). refresh() clears
 * the list and replays whichever loader ran last. Most loaders and sorts finish with
 * notifyDataSetChanged; setCheck, setCheckClear and removeFavoriteFiles do not, so callers redraw
 * after them.
 */
package zenrarex.com.tmfilemanager.adapter;

import android.content.Context;
import android.content.res.Resources;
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
import zenrarex.com.tmfilemanager.common.ListFunctionUtils;
import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.utils.SortFileUtils;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.TagItem;
import zenrarex.com.tmfilemanager.fagment.FolderFlyingFileFragment;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class FolderFlyingFileAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final Context mContext;
    private final Resources mResources;
    private ArrayList<FileItem> mDataSource;
    // 0 = list layout, otherwise grid layout
    private int mType;
    private String mCurrentPath;

    ThumbLoader mThumbLoader;

    /**
     * Values of refreshType, naming which loader refresh() replays; refreshTagItem keeps the tag
     * for the TAG case.
     */
    private final int LIST = 0;
    private final int TAG = 1;
    private final int FAVORITE = 2;
    private int refreshType = LIST;
    private TagItem refreshTagItem;

    public FolderFlyingFileAdapter(Context context, LayoutInflater inflater, int type) {
        this.mInflater = inflater;
        this.mContext = context;
        this.mType = type;
        this.mDataSource = new ArrayList<>();
        this.mResources = context.getResources();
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
        return i;
    }

    /**
     * Caches the row's child views and is stored with setTag, so a recycled view skips
     * findViewById. filesize is looked up only for the list layout (mType 0), so it stays null in
     * grid mode and is touched only when mType is 0.
     */
    private class ViewHolder {
        TextView filename;
        TextView filedate;
        TextView filesize;
        LinearLayout titleLayout;
        ImageView icon;
        RelativeLayout list_checker_layout;
        CheckBox list_checker;
        ImageView favorite_icon;
        ImageView tag_icon;
        LinearLayout showhidden;
        ImageButton list_item_menu;

        ViewHolder(final View convertView) {
            this.filename = convertView.findViewById(R.id.filename);
            this.filedate = convertView.findViewById(R.id.filedate);
            this.icon = convertView.findViewById(R.id.icon);
            this.titleLayout = convertView.findViewById(R.id.layout_title_bg);
            this.list_checker_layout = convertView.findViewById(R.id.list_checker_layout);
            this.list_checker = convertView.findViewById(R.id.list_checker);
            this.favorite_icon = convertView.findViewById(R.id.favorite_icon);
            this.tag_icon = convertView.findViewById(R.id.tag_icon);
            this.showhidden = convertView.findViewById(R.id.showhidden);
            this.list_item_menu = convertView.findViewById(R.id.list_item_menu);
            if (mType == 0){
                this.filesize = convertView.findViewById(R.id.filesize);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        final int curpos = position;
        // Built on every call. Rows show the modified time as the "yy. MM. dd. " date followed
        // directly by the locale's short time.
        final DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        final SimpleDateFormat sf = new SimpleDateFormat("yy. MM. dd. ");

        // A recycled view already carries its ViewHolder from an earlier inflate, so only new
        // views are inflated and tagged.
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (mType == 0){
                view = inflater.inflate(R.layout.list_folder, parent, false);
            }else {
                view = inflater.inflate(R.layout.grid_folder, parent, false);
            }
            holder = new ViewHolder(view);
            view.setTag(holder);
        }


        FileItem mItem = getItem(curpos);

        final File file = new File(mItem.getPath());
        if (MimeTypes.isPicture(file) || MimeTypes.isVideo(file)){

            // Corner radius for the rounded thumbnail: 10 in the list layout, 0 (square corners)
            // in the grid.
            int size = (mType == 0) ? 10 : 0;
            Glide.with(mContext)
                    .load(file)
                    .bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(Glide.get(mContext).getBitmapPool(), size, 0))
                    .into(holder.icon);

        }else {
            // Cancels any Glide load still aimed at this recycled ImageView, so a thumbnail from
            // an earlier row cannot land on top of the icon set below.
            Glide.clear(holder.icon);
            int iconid = 0;
            if (file.isDirectory()) {

                String files[] = file.list();
                if (file.canRead() && files != null  && (files.length > 0)) {
                    iconid = R.drawable.folder;
                } else {
                    iconid = R.drawable.folder;
                }
            } else if (file.isFile()) {
                String ext = ListFunctionUtils.getExtension(file.getName());
                iconid = MimeTypes.getIconForExt(ext);
            }

            // iconid stays 0 when the path is neither a directory nor a file, or when no icon
            // comes back for the extension, and then the generic file_etc icon is used.
            if (iconid != 0) {
                holder.icon.setImageResource(iconid);
            }else {
                holder.icon.setImageResource(R.drawable.file_etc);
            }

        }

        // Read on every draw, so rows change mode only when the list is redrawn after the fragment
        // flips this flag.
        if (FolderFlyingFileFragment.mActionMode) {
            holder.list_checker_layout.setVisibility(View.VISIBLE);
            holder.list_item_menu.setVisibility(View.GONE);
        } else {
            holder.list_checker_layout.setVisibility(View.GONE);
            holder.list_item_menu.setVisibility(View.VISIBLE);
        }

        holder.list_checker.setChecked(mItem.getcheck());

        // Guarded because the inflated layout may lack layout_title_bg. Checked items get the navy
        // background, others the translucent black one.
        if (holder.titleLayout != null){
            holder.titleLayout.setBackgroundResource(mItem.getcheck() ? R.color.navy_a100 : R.color.black_a50);
        }

        holder.filename.setText(file.getName());
        String date = sf.format(file.lastModified());
        holder.filedate.setText(date + tf.format(file.lastModified()));

        if (mType == 0){
            holder.filedate.setVisibility(View.VISIBLE);
        }else {
            holder.filedate.setVisibility(View.GONE);
        }

        if (mItem.getFavorite()){
            holder.favorite_icon.setVisibility(View.VISIBLE);
        }else {
            holder.favorite_icon.setVisibility(View.GONE);
        }

        holder.tag_icon.setVisibility(View.GONE);

        // Size is shown only in the list layout. Directories get an empty string so a recycled row
        // does not keep an old size.
        if (mType == 0){

            if (!file.isDirectory()){
                holder.filesize.setText(ListFunctionUtils.formatCalculatedSize(file.length()));
            }else {
                holder.filesize.setText("");
            }

        }

        // The dot test uses the item's stored name, not the name of the File built from its path.
        if (mItem.getName().startsWith(".")){
            holder.showhidden.setVisibility(View.VISIBLE);
        }else {
            holder.showhidden.setVisibility(View.GONE);
        }

        holder.list_item_menu.setVisibility(View.GONE);

        return view;
    }

    /**
     * Flips the flag on the item at curpos but does not notify, so the check box changes only when
     * the row is redrawn.
     */
    public void setCheck(int curpos){
        mDataSource.get(curpos).setcheck(!mDataSource.get(curpos).getcheck());
    }

    /**
     * Returns a new list holding the same item objects in display order, so changing an item
     * changes the adapter's copy.
     */
    public ArrayList<FileItem> getCheckList(){
        ArrayList<FileItem> checkData = new ArrayList<>();

        for(FileItem item : mDataSource) {
            if (item.getcheck()){
                checkData.add(item);
            }
        }

        return checkData;
    }

    /**
     * Collects pictures only; videos are left out even though getView thumbnails them too.
     */
    public ArrayList<FileItem> getImageList(){
        ArrayList<FileItem> imageData = new ArrayList<>();

        for(FileItem item : mDataSource) {
            File file = new File(item.getPath());
            if (MimeTypes.isPicture(file)){
                imageData.add(item);
            }
        }

        return imageData;
    }

    public int getCheckCount(){
        int count = 0;

        for(FileItem item : mDataSource) {
            if (item.getcheck()){
                count++;
            }
        }

        return count;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<FileItem> getList(){
        return mDataSource;
    }

    public void setCheckClear(){
        for(FileItem item : mDataSource){
            item.setcheck(false);
        }

    }

    /**
     * Sorts in place with the sort type currently saved in settings, then redraws. An empty list
     * is only redrawn.
     */
    public void reSort() {
        if (!mDataSource.isEmpty()) {
            SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
        }

        notifyDataSetChanged();
    }

    /**
     * Empties the list and reloads it from the source named by refreshType, sorts it again and
     * redraws.
     */
    public void refresh() {
        if (!mDataSource.isEmpty()) {
            mDataSource.clear();
        }

        if (refreshType == LIST){
            getFiles();
        }else if (refreshType == TAG){
            addTagFiles(refreshTagItem);
        }else if (refreshType == FAVORITE){
            addFavoriteFiles();
        }

        if (!mDataSource.isEmpty()) {
            SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
        }

        notifyDataSetChanged();
    }

    /**
     * Switches to directory mode and stores curPath for later refresh and sort calls. counts is
     * not read.
     */
    public void addFiles(final String curPath, final int counts) {
        refreshType = LIST;
        if (!mDataSource.isEmpty()) mDataSource.clear();

        mCurrentPath = curPath;

        getFiles();

    }

    /**
     * When the path equals one of the image, video or music category strings, that whole media
     * category is loaded instead of a directory. Any exception is printed and leaves mDataSource
     * as it was before the call, which is empty after addFiles or refresh cleared it.
     */
    public void getFiles(){

        try{

            // Also throws inside the try when mCurrentPath is still null, because addFiles has not
            // run yet.
            if (mCurrentPath.equals(mContext.getResources().getString(R.string.category_image))) {
                mDataSource = ListFunctionUtils.listAllImageFiles(mContext);
            } else if (mCurrentPath.equals(mContext.getResources().getString(R.string.category_video))) {
                mDataSource = ListFunctionUtils.listAllVideoFiles(mContext);
            } else if (mCurrentPath.equals(mContext.getResources().getString(R.string.category_music))) {
                mDataSource = ListFunctionUtils.listAllAudioFiles(mContext);
            } else {
                mDataSource = ListFunctionUtils.listFiles(mCurrentPath, mContext);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        if (!mDataSource.isEmpty()){
            SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
        }

        notifyDataSetChanged();

    }

    /**
     * Only records tag mode and the tag and empties the list; refresh() later calls this again
     * with the stored tag.
     */
    public void addTagFiles(TagItem tagItem) {
        refreshType = TAG;
        refreshTagItem = tagItem;
        if (!mDataSource.isEmpty()) mDataSource.clear();

        notifyDataSetChanged();
    }

    /**
     * Replaces the list with the favorites list without sorting it; it is sorted when refresh()
     * replays this.
     */
    public void addFavoriteFiles() {
        refreshType = FAVORITE;
        if (!mDataSource.isEmpty()) mDataSource.clear();

        mDataSource = ListFunctionUtils.listFavoriteFiles(mContext);

        notifyDataSetChanged();
    }

    /**
     * Removes by equals() from the live list and does not redraw.
     */
    public void removeFavoriteFiles(FileItem fileItem) {
        if (!mDataSource.isEmpty()) mDataSource.remove(fileItem);

    }

    /**
     * Adopts the caller's list by reference. The old list is cleared first, so passing the list
     * from getContent() or getList() empties it before it is adopted.
     */
    public void addContent(ArrayList<FileItem> paramAthlonData) {
        if (!mDataSource.isEmpty()) mDataSource.clear();

        mDataSource = paramAthlonData;

        notifyDataSetChanged();

    }

    /**
     * Linear scan comparing full paths. Returns -1 when no item matches.
     */
    public int getPosition(String path) {
        for (int i = 0; i < mDataSource.size(); i++) {
            if (mDataSource.get(i).getPath().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList<FileItem> getContent() {
        return mDataSource;
    }


}
