package zenrarex.com.tmfilemanager.adapter;

import android.content.Context;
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

import java.util.ArrayList;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.common.ListFunctionUtils;
import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.fagment.StorageFragment;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;
import zenrarex.com.tmfilemanager.utils.SortFileUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Rows of one team storage listing (server FileItems) for StorageFragment, as a list (type 0) or a
 * grid. The rows are the listing's own list, which StorageFragment keeps on its folder stack, so
 * the adapter never clears a list it is handed.
 */
public class StorageAdapter extends BaseAdapter {
    private int mType; // 0 : List, otherwise : Grid
    private Context mContext;
    private ArrayList<FileItem> mDataSource;
    /**
     * Set by StorageFragment when it swaps list and grid over the same rows.
     */
    public static boolean listChange;

    public StorageAdapter(Context context, LayoutInflater inflater, int type) {
        this(context, inflater, type, new ArrayList<FileItem>());
    }

    public StorageAdapter(Context context, LayoutInflater inflater, int type, ArrayList<FileItem> list) {
        mContext = context;
        mType = type;
        mDataSource = list;
    }

    public int getCount() {
        return mDataSource.size();
    }

    public FileItem getItem(final int position) {
        return mDataSource.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater vi = LayoutInflater.from(mContext);
            convertView = vi.inflate(mType == 0 ? R.layout.list_folder : R.layout.grid_folder, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        final FileItem item = getItem(position);
        int iconIndex = item.isDirectory() ? R.drawable.folder : MimeTypes.getIconForExt(item.getSExtension());
        if (iconIndex == 0)
            iconIndex = R.drawable.file_etc;

        if (item.getSThumbnail() != null && item.getSThumbnail().length() > 0) {
            Glide.with(mContext)
                    .load(item.getSThumbnail())
                    .placeholder(iconIndex)
                    .error(iconIndex)
                    .bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(Glide.get(mContext).getBitmapPool(), (mType == 0 ? 10 : 0), 0))
                    .into(holder.icon);
        } else {
            Glide.clear(holder.icon);
            holder.icon.setImageResource(iconIndex);
        }

        // In action mode each row shows its checkbox in place of the menu button.
        if (StorageFragment.mActionMode) {
            holder.list_checker_layout.setVisibility(View.VISIBLE);
            holder.list_item_menu.setVisibility(View.GONE);
        } else {
            holder.list_checker_layout.setVisibility(View.GONE);
            holder.list_item_menu.setVisibility(View.VISIBLE);
        }
        holder.list_checker.setChecked(item.getcheck());
        if (holder.titleLayout != null)
            holder.titleLayout.setBackgroundResource(item.getcheck() ? R.color.navy_a100 : R.color.black_a50);

        holder.filename.setText(item.getName());
        holder.filedate.setText(item.getSModifedDate());
        holder.filedate.setVisibility(mType == 0 ? View.VISIBLE : View.GONE);
        holder.favorite_icon.setVisibility(item.getFavorite() ? View.VISIBLE : View.GONE);
        holder.tag_icon.setVisibility(item.getTagName() != null && item.getTagName().length() > 0 ? View.VISIBLE : View.GONE);

        if (mType == 0)
            holder.filesize.setText(item.isDirectory() ? "" : ListFunctionUtils.formatCalculatedSize(Long.parseLong(item.getSize())));

        holder.showhidden.setVisibility(item.getName().startsWith(".") ? View.VISIBLE : View.GONE);

        // The row's menu button leaves only this row checked and opens the item menu for it.
        holder.list_item_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StorageFragment.mActionMode) {
                    setCheckClear();
                    item.setcheck(true);
                    ((MainActivity) mContext).listMenuClick(item.isDirectory(), true, item.getFavorite());
                }
            }
        });

        return convertView;
    }

    /**
     * Toggles the check state without redrawing.
     */
    public void setCheck(int position) {
        mDataSource.get(position).setcheck(!mDataSource.get(position).getcheck());
    }

    public ArrayList<FileItem> getCheckList() {
        ArrayList<FileItem> checkFiles = new ArrayList<>();
        for (FileItem item : mDataSource) {
            if (item.getcheck())
                checkFiles.add(item);
        }
        return checkFiles;
    }

    /**
     * The pictures of the listing, judged by name (server rows have no local path).
     */
    public ArrayList<FileItem> getImageList() {
        ArrayList<FileItem> imageFiles = new ArrayList<>();
        for (FileItem item : mDataSource) {
            if (!item.isDirectory() && MimeTypes.isPicture(item.getName()))
                imageFiles.add(item);
        }
        return imageFiles;
    }

    public int getCheckCount() {
        return getCheckList().size();
    }

    public ArrayList<FileItem> getList() {
        return mDataSource;
    }

    public void setCheckClear() {
        for (FileItem item : mDataSource)
            item.setcheck(false);
    }

    public void setAllCheck() {
        for (FileItem item : mDataSource)
            item.setcheck(true);
    }

    /**
     * Returns true for an empty list.
     */
    public boolean isAllChecked() {
        for (FileItem item : mDataSource) {
            if (!item.getcheck())
                return false;
        }
        return true;
    }

    /**
     * Sorts the loaded rows in place with the current setting and redraws.
     */
    public void reSort() {
        if (!mDataSource.isEmpty())
            SortFileUtils.sortList(mDataSource, null, MyFileSettings.getSortType());
        notifyDataSetChanged();
    }

    /**
     * Drops the given rows (none for an empty list), then reads the favourite and tag marks of
     * the rows that have a local copy again and redraws.
     */
    public void refresh(ArrayList<FileItem> list) {
        mDataSource.removeAll(list);
        for (FileItem item : mDataSource) {
            FileItem local = item.getPath() == null ? null : MainActivity.mMds.checkFile(item.getPath());
            if (local != null) {
                item.setFavorite(local.getFavorite());
                item.setTagName(local.getTagName());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shows list. It becomes the adapter's rows as it is; the previous list is left untouched
     * because it still belongs to a listing on the folder stack.
     */
    public void addContent(ArrayList<FileItem> list) {
        mDataSource = list;
        notifyDataSetChanged();
    }

    /**
     * Removes by identity and does not redraw; the caller calls notifyDataSetChanged.
     */
    public void removeFileItem(FileItem item) {
        mDataSource.remove(item);
    }

    private class ViewHolder {
        TextView filename;
        TextView filesize;
        TextView filedate;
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
            favorite_icon = (ImageView) item.findViewById(R.id.favorite_icon);
            tag_icon = (ImageView) item.findViewById(R.id.tag_icon);
            list_item_menu = (ImageButton) item.findViewById(R.id.list_item_menu);
            showhidden = (LinearLayout) item.findViewById(R.id.showhidden);
            if (mType == 0)
                filesize = (TextView) item.findViewById(R.id.filesize);
        }
    }
}
