/*
 * Backs a list or grid of FileItem rows for the trash screen, with the row layout picked by mType:
 * LIST inflates list_folder and any other value inflates grid_folder. getView draws each item from
 * the shared mDataSource, using a Glide thumbnail or a type icon, and shows either a checkbox or a
 * per-row menu button depending on TrashFragment.mActionMode. Selection state lives on the
 * FileItem objects themselves, so the check helpers read and write the same items getView renders.
 * refresh and addContent take a caller's list by reference, and only refresh sorts it. The remove
 * methods change the list without notifying, so the caller must call notifyDataSetChanged. A
 * nested AsyncTask can fill the list from the MediaStore image table.
 */
package zenrarex.com.tmfilemanager.activity.trash;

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
import zenrarex.com.tmfilemanager.adapter.ThumbLoader;
import zenrarex.com.tmfilemanager.common.ListFunctionUtils;
import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.TagItem;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;
import zenrarex.com.tmfilemanager.utils.SortFileUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class TrashListAdapter extends BaseAdapter {

    public static boolean listChange = false;

    private ArrayList<FileItem> mDataSource;
    /**
     * mType is compared only against LIST, so every other value, including TAG and FAVORITE, takes
     * the grid branch.
     */
    private final int LIST = 0;
    private final int TAG = 1;
    private final int FAVORITE = 2;

    private final LayoutInflater mInflater;
    private final Context mContext;
    private int mType;
    private final Resources mResources;
    private int refreshType = 0;
    private TagItem refreshTagItem;
    private String mCurrentPath;

    /**
     * One loader is made per adapter from the constructor's context.
     */
    ThumbLoader mThumbLoader;

    /**
     * Starts with an empty list, so getCount is 0 until refresh or addContent supplies data.
     */
    public TrashListAdapter(Context context, LayoutInflater inflater, int type) {
        this.mInflater = inflater;
        this.mContext = context;
        this.mType = type;
        mDataSource = new ArrayList<>();
        mResources = context.getResources();
        mThumbLoader = new ThumbLoader(context);
    }

    /**
     * The given list is stored by reference, so later changes the caller makes to it show up here
     * once the adapter is notified.
     */
    public TrashListAdapter(Context context, LayoutInflater inflater, int type, ArrayList<FileItem> dataSource) {
        this.mInflater = inflater;
        this.mContext = context;
        this.mType = type;
        this.mDataSource = dataSource;
        mResources = context.getResources();
        mThumbLoader = new ThumbLoader(context);
    }


    @Override
    public int getCount() {
        return this.mDataSource.size();
    }

    @Override
    public FileItem getItem(int position) {
        return this.mDataSource.get(position);

    }

    /**
     * Ids are just positions, so an id no longer points at the same item after a sort or a
     * removal.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the child views of one inflated row so a recycled convertView needs no fresh
     * findViewById calls; it is stored as the view's tag.
     */
    private class ViewHolder {
        ImageView icon;
        TextView filename;
        TextView filedate;
        TextView filesize;
        ImageView favorite_icon;
        ImageView tag_icon;
        ImageView sdcard_icon;
        LinearLayout showhidden;
        LinearLayout titleLayout;
        RelativeLayout list_checker_layout;
        CheckBox list_checker;
        ImageButton list_item_menu;

        ViewHolder(View view) {
            this.filename = (TextView) view.findViewById(R.id.filename);
            this.filedate = (TextView) view.findViewById(R.id.filedate);

            // 파일 아이콘 이미지
            this.icon = (ImageView) view.findViewById(R.id.icon);

            this.titleLayout = (LinearLayout) view.findViewById(R.id.layout_title_bg);

            this.list_checker_layout = (RelativeLayout) view.findViewById(R.id.list_checker_layout);
            this.list_checker = (CheckBox) view.findViewById(R.id.list_checker);
            this.sdcard_icon = (ImageView) view.findViewById(R.id.sdcard_icon);
            this.favorite_icon = (ImageView) view.findViewById(R.id.favorite_icon);
            this.tag_icon = (ImageView) view.findViewById(R.id.tag_icon);
            this.list_item_menu = (ImageButton) view.findViewById(R.id.list_item_menu);
            this.showhidden = (LinearLayout) view.findViewById(R.id.showhidden);
            // filesize stays null in grid mode, and getView reads it only under the same LIST
            // check, so the two checks must stay in step.
            if (mType == LIST) {
                // 뷰 타입이 LIST 일 경우에만 파일 크기 설정
                this.filesize = (TextView) view.findViewById(R.id.filesize);
            }
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        DateFormat DF = DateFormat.getTimeInstance(0x00000003, Locale.getDefault());
        SimpleDateFormat f = new SimpleDateFormat("yy. MM. dd. ");

        // A recycled view already carries its holder in its tag, which was set when it was first
        // inflated below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            if (mType == LIST) {
                convertView = inflater.inflate(R.layout.list_folder, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.grid_folder, parent, false);
            }

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        final FileItem item = getItem(position);
        // A thumbnail path is used only when it is non-null and non-empty; an empty string falls
        // through to the icon branch.
        if (item.getSThumbnail() != null && item.getSThumbnail().length() > 0) {
            // Corners are rounded with radius 10 in LIST mode and 0 in grid mode, after a center
            // crop.
            Glide.with(mContext)
                    .load(item.getSThumbnail())
                    .bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(Glide.get(mContext).getBitmapPool(), (mType == LIST ? 10 : 0), 0))
                    .into(holder.icon);
        } else {
            // Clearing cancels any Glide load still pending for a recycled view, so an old
            // thumbnail cannot land on top of the icon set next.
            Glide.clear(holder.icon);
            int resId;
            if (item.isDirectory())
                resId = R.drawable.folder;
            else
                resId = MimeTypes.getIconForExt(item.getSExtension());
            // getIconForExt returns 0 when it has no icon for the extension, and that case falls
            // back to file_etc.
            if (resId != 0) {
                holder.icon.setImageResource(resId);
            } else {
                holder.icon.setImageResource(R.drawable.file_etc);
            }

        }

        // In action mode each row shows its checkbox and hides the menu button; outside it the
        // reverse holds, so only one of the two is ever visible.
        if (TrashFragment.mActionMode) {
            holder.list_checker_layout.setVisibility(View.VISIBLE);
            holder.list_item_menu.setVisibility(View.GONE);
        } else {
            holder.list_checker_layout.setVisibility(View.GONE);
            holder.list_item_menu.setVisibility(View.VISIBLE);
        }
        // The checkbox is set on every bind because recycled rows keep the state of the item they
        // showed before.
        holder.list_checker.setChecked(item.getcheck());

        // titleLayout is null-checked because not every row layout need contain layout_title_bg; a
        // checked item gets the navy background.
        if(holder.titleLayout != null){
            holder.titleLayout.setBackgroundResource(item.getcheck() ? R.color.navy_a100 : R.color.black_a50);
        }
        holder.filename.setText(item.getName());
        holder.filedate.setText(item.getSModifedDate());

        if (mType == LIST) {
            // 뷰 타입이 LIST 일 경우에만 적용
            holder.filedate.setVisibility(View.VISIBLE);
        } else {
            holder.filedate.setVisibility(View.GONE);
        }

        if (item.getFavorite()) {
            holder.favorite_icon.setVisibility(View.VISIBLE);
        } else {
            holder.favorite_icon.setVisibility(View.GONE);
        }

        if (item.getTagName() != null && item.getTagName().length() > 0) {
            holder.tag_icon.setVisibility(View.VISIBLE);
        } else {
            holder.tag_icon.setVisibility(View.GONE);
        }

        if (mType == LIST) {
            // 뷰 타입이 LIST 일 경우에만 적용할 형식 정의
            // 폴더인 경우에는 공백으로 표시
            if (!item.isDirectory()) {
                // getSize must hold a decimal integer string for files, because Long.parseLong
                // throws on anything else.
                holder.filesize.setText(ListFunctionUtils.formatCalculatedSize(Long.parseLong(item.getSize())));
            } else {
                holder.filesize.setText("");
            }
        }

        // Names starting with a dot, such as ".nomedia", get the hidden marker.
        if (item.getName().startsWith(".")) {
            holder.showhidden.setVisibility(View.VISIBLE);
        } else {
            holder.showhidden.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind so that it closes over the item now at this
        // position, not the one the recycled view showed before.
        holder.list_item_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside action mode the menu makes this item the only checked one, then opens
                // the bottom menu; mContext must be a TeamTrashListActivity or the cast throws.
                if (!TrashFragment.mActionMode) {
                    setCheckClear();
                    item.setcheck(true);
                    ((TeamTrashListActivity) mContext).bottomMenu(false);
                }
            }
        });
        return convertView;

    }

    /**
     * Toggles the check flag, so calling it twice restores the old state.
     */
    public void setCheck(int position) {
        this.mDataSource.get(position).setcheck(!this.mDataSource.get(position).getcheck());
    }


    public ArrayList<FileItem> getCheckList() {
        ArrayList<FileItem> mList = new ArrayList<>();
        for (FileItem item : this.mDataSource) {
            if (item.getcheck()) {
                mList.add(item);
            }
        }
        return mList;
    }

    /**
     * Picks items by passing a File built from each path to MimeTypes.isPicture, checked state
     * aside.
     */
    public ArrayList<FileItem> getImageList() {
        ArrayList<FileItem> mList = new ArrayList<>();
        for (FileItem item : this.mDataSource) {
            File file = new File(item.getPath());
            if (MimeTypes.isPicture(file)) {
                mList.add(item);
            }
        }
        return mList;
    }

    public int getCheckCount() {
        int mCnt = 0;
        for (FileItem item : this.mDataSource) {
            if (item.getcheck()) {
                mCnt++;
            }
        }
        return mCnt;
    }

    /**
     * Returns the live list, not a copy, the same as getContent.
     */
    public ArrayList<FileItem> getList() {
        return this.mDataSource;
    }

    public void setCheckClear() {

        for (FileItem item : this.mDataSource) {
            item.setcheck(false);
        }
    }

    public void setAllCheck() {

        for (FileItem item : this.mDataSource) {
            item.setcheck(true);
        }

    }

    /**
     * An empty list returns true, since no item is found unchecked.
     */
    public boolean isAllChecked() {

        for (FileItem item : this.mDataSource) {
            if (!item.getcheck()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sorting is skipped for an empty list but the adapter is still notified, so the view redraws
     * either way.
     */
    public void reSort() {
        if (!this.mDataSource.isEmpty()) {
            SortFileUtils.sortList(this.mDataSource, this.mCurrentPath, MyFileSettings.getSortType());
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces the list by reference, sorts it in place with the current sort type, and notifies,
     * so the caller's list is reordered too.
     */
    public void refresh(ArrayList<FileItem> mList) {
        this.mDataSource = mList;
        if (!this.mDataSource.isEmpty()) {
            SortFileUtils.sortList(this.mDataSource, this.mCurrentPath, MyFileSettings.getSortType());
        }
        notifyDataSetChanged();
    }

    /**
     * ArrayList.remove(Object) drops only the first item equal to the argument and does not notify
     * the adapter.
     */
    public void removeFileItem(FileItem item) {
        if (!this.mDataSource.isEmpty()) this.mDataSource.remove(item);
    }

    public void removeFavoriteFiles(FileItem item) {
        if (!this.mDataSource.isEmpty()) this.mDataSource.remove(item);
    }

    /**
     * Unlike refresh, this keeps the caller's order and does no sorting.
     */
    public void addContent(ArrayList<FileItem> mList) {
        this.mDataSource = mList;
        notifyDataSetChanged();
    }

    /**
     * Linear scan by path that returns the first match; a null key or no match gives -1.
     */
    public int getPosition(String key) {
        for (int i = 0; i < this.mDataSource.size(); i++) {
            if (key != null && key.equals(this.mDataSource.get(i).getPath())) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList<FileItem> getContent() {
        return this.mDataSource;
    }

    /**
     * Fills mDataSource with readable images from the MediaStore, marking each one unchecked and
     * reusing any FileItem that MainActivity.mMds already knows for that path.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            boolean isHidden = MyFileSettings.getShowHiddenFiles();

            final String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns._ID};

            // Rows come sorted by DATE_MODIFIED ascending, with no selection, so all images are
            // returned.
            final Cursor cursor = mContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, // Which columns to return
                    null, // Return all field
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED);

            final int pathColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            final int countPhotos = cursor.getCount();
            final String[] countData = new String[countPhotos];
            String path;
            cursor.moveToLast();

            // Walking from the last row to the first adds the newest images first.
            for (int idx = countPhotos - 1; idx >= 0; idx--) {
                cursor.moveToPosition(idx);
                path = cursor.getString(pathColumn);

                Log.i("PATH", path);
                File file = new File(path);

                if (file.exists() && file.canRead()) {

                    // When hidden files are not shown, names starting with a dot are skipped;
                    // otherwise every readable file is added.
                    if (!isHidden) {
                        char c = file.getName().charAt(0);
                        if (c != '.') {

                            // A known item keeps its stored fields; an unknown path gets a bare
                            // item with the file name, the path and an empty id.
                            FileItem item = MainActivity.mMds.checkFile(path);
                            if (item == null) {
                                item = new FileItem();
                                item.setName(file.getName());
                                item.setPath(path);
                                item.setId("");
                            }
                            item.setcheck(false);
                            mDataSource.add(item);
                        }
                    } else {
                        FileItem item = MainActivity.mMds.checkFile(path);
                        if (item == null) {
                            item = new FileItem();
                            item.setName(file.getName());
                            item.setPath(path);
                            item.setId("");
                        }
                        item.setcheck(false);
                        mDataSource.add(item);
                    }
                }

                // Notifies the list about once per 100 rows, at idx 210, 110 and 10 for example,
                // so rows show up before the scan ends.
                if (idx % 100 == 10)
                    publishProgress();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            notifyDataSetChanged();
        }
    }
}
