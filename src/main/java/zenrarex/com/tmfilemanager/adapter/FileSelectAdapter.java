/*
 * Supplies the rows of a file-picking list or grid and keeps a check flag on each FileItem. The
 * backing list is replaced wholesale by whichever loader ran last: folder listing, media category,
 * image folder, tag or favorites. refreshType and refreshTagItem remember whether the list, tag or
 * favorite loader should be repeated by refresh(). getView loads Glide thumbnails for album
 * entries and media files and static icons for everything else. The check helpers read and write
 * the flags stored on the items themselves.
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
import zenrarex.com.tmfilemanager.activity.FileSelectActivity;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.common.ListFunctionUtils;
import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.utils.SortFileUtils;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.TagItem;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * mType 0 selects the list layout with a size column; any other value selects the grid layout.
 */
public class FileSelectAdapter extends BaseAdapter {
	private final Context mContext;
	private final Resources mResources;
	private final LayoutInflater mInflater;
	/**
	 * Loaders assign a new list here rather than filling the old one, so a reference taken from
	 * getList or getContent stops tracking the adapter after the next load.
	 */
	private ArrayList<FileItem> mDataSource = null;
	private String mCurrentPath;

    /**
     * refreshType starts at 0, so refresh() repeats the folder listing until addTagFiles or
     * addFavoriteFiles switches it.
     */
    private final int LIST=0;
	private final int TAG=1;
    private final int FAVORITE=2;

	private TagItem refreshTagItem;
	private int refreshType = 0; 
	
	private int mType;

    ThumbLoader mThumbLoader;

	/**
	 * Replaces the list with every image from ListFunctionUtils and closes the progress dialog.
	 * The cast needs mContext to be a FileSelectActivity; any exception, including a failed cast,
	 * is only printed.
	 */
	private class LongOperationImage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				mDataSource = ListFunctionUtils.listAllImageFiles(mContext);
				if (!mDataSource.isEmpty()) {
					if (MyFileSettings.getSortType() == 3) {
						MyFileSettings.getSortReverse();
					}
				}
				((FileSelectActivity)mContext).dismissProgress();
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

    // Loads all readable images from the media store, newest first
    private class LongOperation extends AsyncTask<String, Void, String> {


        @Override
		protected String doInBackground(String... params) {


            boolean showHidden = MyFileSettings.getShowHiddenFiles();

            String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            Cursor  cursorImage = mContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    proj,
                    null,
                    null,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED);

            // The query sorts ascending by DATE_MODIFIED, so walking positions from the last down
            // to 0 appends the newest image first.
            int imageCount = cursorImage.getCount();
            String[] imagePaths = new String[imageCount];

            cursorImage.moveToLast();
            for(int i= imageCount-1; i>=0; i--){
                cursorImage.moveToPosition(i);
                String imagePath = cursorImage.getString(cursorImage.getColumnIndex(MediaStore.Images.Media.DATA));

                Log.i("PATH", imagePath);

                File f = new File(imagePath);
                // Paths the media store still lists but which are gone or unreadable on disk are
                // skipped.
                if(f.exists() && f.canRead()){
                    if(showHidden == false){
                        char a;
                        // With hidden files off, a name starting with '.' excludes the image.
                        a = f.getName().charAt(0);

                        if(a != '.') {
                            // Reuses the FileItem that MainActivity.mMds returns for this path;
                            // otherwise builds a fresh item with an empty id.
                            FileItem file = MainActivity.mMds.checkFile(imagePath);
                            if(file == null) {
                                file = new FileItem();
                                file.setName(f.getName());
                                file.setPath(imagePath);
                                file.setId("");

                            }
                            // The check flag is reset in both branches, so a reused item never
                            // arrives preselected.
                            file.setcheck(false);
                            mDataSource.add(file);
                        }
                    }else{
                        FileItem file = MainActivity.mMds.checkFile(imagePath);
                        if(file == null) {
                            file = new FileItem();
                            file.setName(f.getName());
                            file.setPath(imagePath);
                            file.setId("");
                        }
                        file.setcheck(false);
                        mDataSource.add(file);
                    }

                }if(i%100==10) {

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

	@Override

    public int getCount() {
        return mDataSource.size();
    }
    public FileItem getItem(int i) {
        return mDataSource.get(i);
    }
    /**
     * The id is just the position, so ids are not stable across reloads or sorts.
     */
    public long getItemId(int i) {
        return i;

	}
	/**
	 * Starts with an empty list that a loader is expected to fill.
	 */
	public FileSelectAdapter(Context context, LayoutInflater inflater, int type) {
		mInflater = inflater;
		mContext = context;
		mType = type;
		mDataSource = new ArrayList<FileItem>();
		mResources = context.getResources();
        mThumbLoader = new ThumbLoader(context);
	}
	
	/**
	 * Adopts the caller's list object itself, so check toggles and removals change that same list.
	 */
	public FileSelectAdapter(Context context, LayoutInflater inflater, int type, ArrayList<FileItem> list) {
		mInflater = inflater;
		mContext = context;
		mType = type;
		mDataSource = list;
		mResources = context.getResources();
        mThumbLoader = new ThumbLoader(context);
	}
	
	/**
	 * filesize is looked up only in list mode; in grid mode it stays null, and getView reads it
	 * only when mType is 0.
	 */
	private class ViewHolder {
		TextView filename;
		TextView filedate;
		CheckBox list_checker;
		RelativeLayout list_checker_layout;
		LinearLayout showhidden;
		ImageView icon;
		ImageView sdcard_icon;

		LinearLayout titleLayout;
		ImageView favorite_icon;
		ImageView tag_icon;
		TextView filesize;
		ImageButton list_item_menu;
		ViewHolder(View view) {
			filename = (TextView) view.findViewById(R.id.filename);
			filedate = (TextView) view.findViewById(R.id.filedate);
			icon = (ImageView) view.findViewById(R.id.icon);
			titleLayout = (LinearLayout)view.findViewById(R.id.layout_title_bg);
			list_checker_layout = (RelativeLayout)view.findViewById(R.id.list_checker_layout);
			list_checker = (CheckBox)view.findViewById(R.id.list_checker);
			sdcard_icon = (ImageView) view.findViewById(R.id.sdcard_icon);
			favorite_icon = (ImageView) view.findViewById(R.id.favorite_icon);
			tag_icon = (ImageView) view.findViewById(R.id.tag_icon);
			list_item_menu = (ImageButton) view.findViewById(R.id.list_item_menu);
			showhidden = (LinearLayout) view.findViewById(R.id.showhidden);
			if(mType == 0)
				filesize = (TextView) view.findViewById(R.id.filesize);
		}
	} 
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder holder;

		// Both formatters are built on every call. The row date is the "yy. MM. dd. " pattern
		// followed by the locale's short time.
		java.text.DateFormat date = DateFormat.getTimeInstance(DateFormat.SHORT,
				Locale.getDefault());
		SimpleDateFormat today = new SimpleDateFormat("yy. MM. dd. ");
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		}else {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			if(mType==0){
				view = inflater.inflate(R.layout.list_folder, parent, false);	
			}else {
				view = inflater.inflate(R.layout.grid_folder, parent, false);
			}
			holder = new ViewHolder(view);
			view.setTag(holder);
		}

		FileItem item = getItem(pos);
		File f = new File(item.getPath());
		String[] ch;
		int numberOfFiles;
		int picID = 0;
		// Is item a file or folder?
		if (item.getSObjectType() != null && item.isDirectory()) {
			Glide.with(mContext)
					.load(item.getPath())
					.bitmapTransform(
							new CenterCrop(mContext),
							new RoundedCornersTransformation(Glide.get(mContext).getBitmapPool(),   (mType == 0 ? 10 : 0), 0)
					)
					.into(holder.icon);
			holder.list_checker_layout.setVisibility(View.GONE);
		} else {
			// Pictures and videos are thumbnailed by Glide, with file_movie shown while loading
			// and on error.
			if (MimeTypes.isPicture(f) || MimeTypes.isVideo(f)) {

				Glide.with(mContext)
						.load(f)
						.placeholder(R.drawable.file_movie)
						.bitmapTransform(
								new CenterCrop(mContext),
								new RoundedCornersTransformation(Glide.get(mContext).getBitmapPool(),   (mType == 0 ? 10 : 0), 0)
								)
						.error(R.drawable.file_movie)
						.into(holder.icon);
				holder.list_checker_layout.setVisibility(View.VISIBLE);
			} else {
				// Clearing first stops a Glide request left over from a recycled row from later
				// overwriting the static icon set below.
				Glide.clear(holder.icon);
				if (f.isDirectory()) {
					numberOfFiles = 0;
					ch = f.list();
					if (f.canRead() && ch != null) {
						numberOfFiles = ch.length;
					}

					picID = R.drawable.folder;
					holder.list_checker_layout.setVisibility(View.GONE);
				} else if (f.isFile()) {
					String ext_all = ListFunctionUtils.getExtension(f.getName());
					// An extension with no known icon yields 0, which falls through to file_etc.
					picID = MimeTypes.getIconForExt(ext_all);
					holder.list_checker_layout.setVisibility(View.VISIBLE);
				}
				if (picID != 0) {
					holder.icon.setImageResource(picID);
				}else {
					holder.icon.setImageResource(R.drawable.file_etc);
				}
			}
		}
		

		boolean bcheck = item.getcheck();
		holder.list_checker.setChecked(bcheck);
		// The title layout may be absent from the inflated layout. When present, it turns navy for
		// checked rows and translucent black otherwise.
		if(holder.titleLayout!=null)
			holder.titleLayout.setBackgroundResource(bcheck ? R.color.navy_a100 : R.color.black_a50);
		if (item.getSObjectType() != null && item.isDirectory()) {
			// Album entries show their name with the item size in parentheses; other rows show the
			// real file name.
			holder.filename.setText(item.getName()+"("+item.getSize()+")");
		} else {
			holder.filename.setText(f.getName());
		}

		String modDate;
		modDate = today.format(Long.valueOf(f.lastModified())) + date.format(Long.valueOf(f.lastModified()));
		holder.filedate.setText(modDate);
		// The date appears only in list mode, and not for album entries.
		if(mType==0){
			if (item.getSObjectType() != null && item.isDirectory()) {
				holder.filedate.setVisibility(View.GONE);
			}else{
				holder.filedate.setVisibility(View.VISIBLE);
			}
		}else{
			holder.filedate.setVisibility(View.GONE);
		}

		
		if(item.getFavorite()){
			holder.favorite_icon.setVisibility(View.VISIBLE);
		}else{
			holder.favorite_icon.setVisibility(View.GONE);
		}
		

		if(item.getTagName()!=null && item.getTagName().length() > 0) {
			holder.tag_icon.setVisibility(View.VISIBLE);
		}else{
			holder.tag_icon.setVisibility(View.GONE);
		}

		// Size text is filled only in list mode and left empty for real directories and album
		// entries.
		if(mType==0){
			if(!f.isDirectory()){
				if (item.getSObjectType() != null && item.isDirectory()) {
					holder.filesize.setText("");
				}else{
					holder.filesize.setText(ListFunctionUtils.formatCalculatedSize(f.length()));
				}
			}else{
				holder.filesize.setText("");
			}
		}
		
		// The hidden marker depends on the item's stored name, not on the file's name on disk.
		if(item.getName().startsWith(".")){
			holder.showhidden.setVisibility(View.VISIBLE);
		}else{
			holder.showhidden.setVisibility(View.GONE);
		}
		// The per-row menu button is always hidden in this selection view.
		holder.list_item_menu.setVisibility(View.GONE);
		return view;
	}

	/**
	 * Toggles one item's flag without redrawing; the caller must call notifyDataSetChanged.
	 */
	public void setCheck(int pos){
		boolean b = mDataSource.get(pos).getcheck();
		mDataSource.get(pos).setcheck(!b);
	}
	public ArrayList<FileItem> getCheckList(){
		ArrayList<FileItem>  list = new ArrayList<FileItem>();
		for(FileItem f : mDataSource){
			if(f.getcheck()){
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * Filters by the picture type of each item's path, independent of check state.
	 */
	public ArrayList<FileItem> getImageList(){
		ArrayList<FileItem>  list = new ArrayList<FileItem>();
		for(FileItem f : mDataSource){
			if(MimeTypes.isPicture(new File(f.getPath()))){
				list.add(f);
			}
		}
		return list;
	}
	
	public int getCheckCount(){
		int count = 0;
		for(FileItem f : mDataSource){
			if(f.getcheck()){
				count++;
			}
		}
		return count;
	}	

	public ArrayList<FileItem> getList(){
		return mDataSource;
	}


	public void setCheckClear(){
		for(FileItem f : mDataSource){
			f.setcheck(false);
		}
	}
	public void setAllCheck() {
		for(FileItem f : mDataSource){
			f.setcheck(true);
		}
		
	}
	/**
	 * Sorting uses mCurrentPath and the current sort setting, then redraws even when the list is
	 * empty.
	 */
	public void reSort() {
		if (!mDataSource.isEmpty()) {
            SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
		}
		notifyDataSetChanged();
	}
	/**
	 * Clears the list, repeats the loader recorded in refreshType, and sorts again with the
	 * current settings. A TAG refresh reuses refreshTagItem from the last addTagFiles call.
	 */
	public void refresh() {
		if (!mDataSource.isEmpty()) {
			mDataSource.clear();
		}
		if (refreshType == LIST) {
			getFiles();
		}
		else if (refreshType == TAG) {
			addTagFiles(refreshTagItem);
		}
        else if (refreshType == FAVORITE) {
            addFavoriteFiles();
        }

		
		if (!mDataSource.isEmpty()) {
            SortFileUtils.sortList(mDataSource, mCurrentPath, MyFileSettings.getSortType());
		}
		notifyDataSetChanged();
	}

	/**
	 * Static, so it is shared by every adapter instance. When it is set and the list is not empty,
	 * the next addFiles or addImageFiles keeps the current contents, only redraws, and resets the
	 * flag.
	 */
	public static boolean listChange = false;
	public void addImageFiles(String folder) {
		refreshType = LIST;
		if (!mDataSource.isEmpty()) {
			if (listChange) {
				listChange = false;
				notifyDataSetChanged();
				return;
			}
			else
				mDataSource.clear();
		}

		// The folder is stored so that a later reSort or refresh knows which path the list came
		// from.
		mCurrentPath = folder;
		getImageFiles(folder);


		listChange = false;
	}



	
	public void addFiles(String path, int modType) {
		refreshType = LIST;
		if (!mDataSource.isEmpty()) {
			if (listChange) {
				listChange = false;
				notifyDataSetChanged();
				return;
			}
			else
				mDataSource.clear();
		}
		// mCurrentPath must be set before getFiles, which compares it against the category names.
		mCurrentPath = path;
		getFiles();
		
		listChange = false;
	}
	
	/**
	 * Replaces the list with the files of one image folder. No sort is applied here, and an
	 * exception is printed while the previous list is kept.
	 */
	public void getImageFiles(String folder) {
		try {
			mDataSource = ListFunctionUtils.listAllImageFolderFiles(mContext, folder);
			if (!mDataSource.isEmpty()) {
				if (MyFileSettings.getSortType() == 3) {
					MyFileSettings.getSortReverse();
				}
			}
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * The path is matched against the localized image, video and music category names. The image
	 * category lists image folders; video and music list files and sort them; any other path is
	 * listed as a directory and sorted. A null mCurrentPath throws inside the try, so it is only
	 * printed.
	 */
	public void getFiles() {
		try {

			if (mCurrentPath.equals(mContext.getResources().getString(R.string.category_image))) {
				mDataSource = ListFunctionUtils.listAllImageFolders(mContext);
				if (!mDataSource.isEmpty()) {
					if(MyFileSettings.getSortType()==3){
						MyFileSettings.getSortReverse();
					}
				}
				notifyDataSetChanged();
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
			e.printStackTrace();
		}

		notifyDataSetChanged();
	}

	/**
	 * Clearing before the reassignment empties the old list object as well, which affects anyone
	 * still holding it, such as the list passed to the constructor.
	 */
	public void addTagFiles(TagItem tagItem) {
		refreshType = TAG;
		refreshTagItem = tagItem;
		if (!mDataSource.isEmpty()) {
			mDataSource.clear();
		}
		mDataSource = ListFunctionUtils.listTagFiles(tagItem.getName(),
				mContext);
		notifyDataSetChanged();
	}

    /**
     * Switching refreshType means a later refresh() reloads favorites rather than the folder.
     */
    public void addFavoriteFiles() {
        refreshType = FAVORITE;
        if(!mDataSource.isEmpty()){
            mDataSource.clear();
        }
        mDataSource = ListFunctionUtils.listFavoriteFiles(mContext);
        notifyDataSetChanged();
    }

	/**
	 * Removes the first element equal to the given item without redrawing.
	 */
	public void removeFavoriteFiles(FileItem file){
		if(!mDataSource.isEmpty()){
			 mDataSource.remove(file);
		}
	}
	public void removeFiles(FileItem file){
		if(!mDataSource.isEmpty()){
			mDataSource.remove(file);
		}
	}
	
	/**
	 * Empties the current list object, then adopts the caller's list as the new source.
	 */
	public void addContent(ArrayList<FileItem> list) {
		if(!mDataSource.isEmpty()){
			mDataSource.clear();
		}
		mDataSource = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the first exact name match, so with duplicate names the earlier position wins.
	 * Returns -1 when no item matches.
	 */
	public int getPosition(String name){
		for (int i = 0; i < mDataSource.size(); i++) {
			if (mDataSource.get(i).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public ArrayList<FileItem> getContent()
	{
		return mDataSource;
	}


}
