/*
 * Shows the secret-folder entries, which are SecretFileItems, in one list layout with a thumbnail
 * or icon, name, date, size and a check box for selection. Each item has a current path where its
 * file is stored and a separate name. The thumbnail, icon, date and size come from the stored
 * file, and the extension and hidden flag come from the name. The list always comes from
 * ListFunctionUtils.listSecretFiles, whatever path was given. mCurrentPath is used only as an
 * argument to SecretSortUtils.sortList. Selection mode is read from the static
 * SecretFolderFragment.mActionMode on every draw.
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
import java.util.Locale;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.common.ListFunctionUtils;
import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.common.SecretSortUtils;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.SecretFileItem;
import zenrarex.com.tmfilemanager.data.TagItem;
import zenrarex.com.tmfilemanager.fagment.SecretFolderFragment;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SecretFolderAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final Context mContext;
    private final Resources mResources;
    private ArrayList<SecretFileItem> mDataSource;
    private String mCurrentPath;

    ThumbLoader mThumbLoader;

    private TagItem refreshTagItem;

    public SecretFolderAdapter(Context context, LayoutInflater inflater) {
        this.mInflater = inflater;
        this.mContext = context;
        this.mDataSource = new ArrayList<>();
        this.mResources = context.getResources();
        mThumbLoader = new ThumbLoader(context);
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public SecretFileItem getItem(int i) {
        return mDataSource.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Caches the row's views and is kept via setTag. There is only one layout, so every field,
     * filesize included, is looked up.
     */
    private class ViewHolder {
        TextView filename;
        TextView filedate;
        TextView filesize;
        ImageView icon;
        RelativeLayout list_checker_layout;
        CheckBox list_checker;
        LinearLayout showhidden;

        ViewHolder(final View convertView) {
            this.filename = convertView.findViewById(R.id.filename);
            this.filedate = convertView.findViewById(R.id.filedate);
            this.icon = convertView.findViewById(R.id.icon);
            this.list_checker_layout = convertView.findViewById(R.id.list_checker_layout);
            this.list_checker = convertView.findViewById(R.id.list_checker);
            this.showhidden = convertView.findViewById(R.id.showhidden);
            this.filesize = convertView.findViewById(R.id.filesize);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        final int curpos = position;
        final DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        // New formatters on each call. The date is "yy. MM. dd. " followed by the locale's short
        // time.
        final SimpleDateFormat sf = new SimpleDateFormat("yy. MM. dd. ");


        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.list_secretfolder, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);

        }

        SecretFileItem mItem = getItem(curpos);

        File file = new File(mItem.getCurrentPath());
        // Tests both the stored file and the item's name, so a stored file whose path carries no
        // media extension still gets a Glide thumbnail when its name marks it as a picture or
        // video.
        if (MimeTypes.isPicture(file) || MimeTypes.isVideo(file) || MimeTypes.isPicture(mItem.getName()) || MimeTypes.isVideo(mItem.getName())){
            Glide.with(mContext)
                    .load(file)
                    .bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(Glide.get(mContext).getBitmapPool(), 10, 0))
                    .into(holder.icon);

        }else {
            // Cancels any Glide load pending on this recycled ImageView before a static icon
            // replaces it.
            Glide.clear(holder.icon);
            int iconid = 0;
            if (file.isDirectory()) {

                String files[] = file.list();
                // A readable folder with at least one entry gets fd_contain_l. An empty,
                // unreadable or unlistable folder gets fd_l.
                if (file.canRead() && files != null && (files.length > 0)) {
                    iconid = R.drawable.fd_contain_l;
                } else {
                    iconid = R.drawable.fd_l;
                }
            } else if (file.isFile()) {
                String ext = ListFunctionUtils.getExtension(file.getName());
                iconid = MimeTypes.getIconForExt(ext);
            }

            // Falls back to ic_etc when no icon was found.
            if (iconid != 0) {
                holder.icon.setImageResource(iconid);
            }else {
                holder.icon.setImageResource(R.drawable.ic_etc);
            }

        }

        // Rows show or hide the check box only when redrawn after the fragment changes this flag.
        if (SecretFolderFragment.mActionMode) {
            holder.list_checker_layout.setVisibility(View.VISIBLE);
        } else {
            holder.list_checker_layout.setVisibility(View.GONE);
        }

        if (mItem.getcheck()) {
            holder.list_checker.setChecked(true);
        } else {
            holder.list_checker.setChecked(false);
        }

        // Builds the shown name from the stored file's name plus the extension of the item's name.
        // For example, a stored file "abc" whose name yields extension "jpg" shows as "abc.jpg".
        // Without an extension only the stored name is shown.
        String ext = Utils.getFilenameExtension(mItem.getName());
        if (ext != null && ext.length() > 0){
            holder.filename.setText(file.getName() + "." + ext);
        }else {
            holder.filename.setText(file.getName());
        }

        String date = sf.format(file.lastModified());
        holder.filedate.setText(date + tf.format(file.lastModified()));
        holder.filedate.setVisibility(View.VISIBLE);

        // Directories get an empty size so a recycled row does not keep an old value.
        if (!file.isDirectory()){
            holder.filesize.setText(ListFunctionUtils.formatCalculatedSize(file.length()));
        }else {
            holder.filesize.setText("");
        }

        if (mItem.getName().startsWith(".")){
            holder.showhidden.setVisibility(View.VISIBLE);
        }else {
            holder.showhidden.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Toggles the item's flag without notifying, so the caller must trigger a redraw.
     */
    public void setCheck(int curpos){
        mDataSource.get(curpos).setcheck(!mDataSource.get(curpos).getcheck());
    }

    public ArrayList<SecretFileItem> getCheckList(){
        ArrayList<SecretFileItem> checkData = new ArrayList<>();

        for(SecretFileItem item : mDataSource) {
            if (item.getcheck()){
                checkData.add(item);
            }
        }

        return checkData;
    }

    /**
     * Converts each item whose name is a picture into a new FileItem. Its path is the stored
     * current path, it keeps the original path and id, and it is marked secret.
     */
    public ArrayList<FileItem> getImageList(){
        ArrayList<FileItem> imageData = new ArrayList<>();

        for(SecretFileItem item : mDataSource) {
            if (MimeTypes.isPicture(item.getName())){

                FileItem fileItem = new FileItem();
                fileItem.setName(item.getName());
                fileItem.setPath(item.getCurrentPath());
                fileItem.setOriPath(item.getOriPath());
                fileItem.setSecret(true);
                fileItem.setId(item.getId());

                imageData.add(fileItem);
            }
        }

        return imageData;
    }

    public int getCheckCount(){
        int count = 0;

        for(SecretFileItem item : mDataSource) {
            if (item.getcheck()){
                count++;
            }
        }

        return count;
    }

    /**
     * Returns the live backing list; getContent returns the same object.
     */
    public ArrayList<SecretFileItem> getList(){
        return mDataSource;
    }

    public void setCheckClear(){
        for(SecretFileItem item : mDataSource){
            item.setcheck(false);
        }
    }

    public void reSort() {
        if (!mDataSource.isEmpty()) {
            SecretSortUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
        }

        notifyDataSetChanged();
    }

    /**
     * Reloads from the secret store no matter which path was set, then sorts again and redraws.
     */
    public void refresh() {
        if (!mDataSource.isEmpty()) mDataSource.clear();

        getFiles();

        if (!mDataSource.isEmpty()) {
            SecretSortUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
        }

        notifyDataSetChanged();
    }

    /**
     * Stores curPath only for sorting; the items still come from listSecretFiles.
     */
    public void addFiles(final String curPath) {
        if (!mDataSource.isEmpty()) mDataSource.clear();

        mCurrentPath = curPath;

        getFiles();

    }

    public void addFiles() {
        if (!mDataSource.isEmpty()) mDataSource.clear();

        getFiles();

    }
    /**
     * Replaces mDataSource with the list returned by listSecretFiles. An exception is printed and
     * leaves the list cleared by the caller.
     */
    public void getFiles(){

        try{

            mDataSource = ListFunctionUtils.listSecretFiles(mContext);

        }catch (Exception e){
            e.printStackTrace();
        }

        if (!mDataSource.isEmpty()){
            SecretSortUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
        }

        notifyDataSetChanged();

    }

    /**
     * Adopts the caller's list by reference after clearing the old one, so passing this adapter's
     * own list empties it.
     */
    public void addContent(ArrayList<SecretFileItem> paramAthlonData) {
        if (!mDataSource.isEmpty()) mDataSource.clear();

        mDataSource = paramAthlonData;

        notifyDataSetChanged();

    }

    /**
     * Matches against each item's current (stored) path, not its original path. A null path never
     * matches and yields -1.
     */
    public int getPosition(String path) {
        for (int i = 0; i < mDataSource.size(); i++) {
            if (path != null && path.equals(mDataSource.get(i).getCurrentPath())) return i;
        }
        return -1;
    }

    public ArrayList<SecretFileItem> getContent() {
        return mDataSource;
    }

}
