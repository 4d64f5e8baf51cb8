/*
 * Shows the contents of a folder, a tag, the favorites, a file category or a search inside the
 * Wi-Fi Direct file explorer activity, as either a list or a grid. The constructors choose the
 * mode, onCreateView inflates the layout, and initLayout hands over to changeListView or
 * changeGridView. Those two build a fresh adapter, wire the click handlers and load content
 * through one of the folder, tag, favorite or search display methods. Each display method rebuilds
 * the breadcrumb bar and restores a scroll position remembered in listPositionMap. Back
 * navigation, delete, new folder, sort and the image viewer handoff all work on the adapter's
 * current list and checked items.
 */
package zenrarex.com.tmfilemanager.fagment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import zenrarex.com.flyingfile.wifidirect.activity.WifiDirectFileExplorerActivity;
import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.InitActivity;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.activity.viewer.ImageSlideViewerActivity;
import zenrarex.com.tmfilemanager.adapter.FolderFlyingFileAdapter;
import zenrarex.com.tmfilemanager.common.ListFunctionUtils;
import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.utils.SortFileUtils;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.TagItem;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;

/**
 * The ValidFragment lint check is suppressed because the fragment gets its state through custom
 * constructors instead of an arguments bundle.
 */
@SuppressLint("ValidFragment")
public class FolderFlyingFileFragment extends Fragment {
	/**
	 * Set by the constructors and replaced by the host activity in onCreateView. It stays null
	 * only after the no-argument constructor, and onCreateView treats that as a signal to restart
	 * at InitActivity.
	 */
	public Context mWifiDirectContext;

	private GridView mGridView;
	/**
	 * Declared as AbsListView but always assigned a ListView, so its adapter is cast to
	 * ListAdapter when an item is read.
	 */
	private AbsListView mListView;
	private LinearLayout mFoler_path_layout;
	private HorizontalScrollView foler_path_scroll_layout;

	// ListLoad Type
	public int mListType = 0; // 0:General 1:Tag 2:Favorite
	/**
	 * Used only when mListType is 1. Its name is the breadcrumb title and the listPositionMap key
	 * for the tag's root list.
	 */
	public TagItem mTagItem;
	/**
	 * "/" does not mean the filesystem root here: the tag and favorite displays set it to mark
	 * their own root list, and onBackPressed and the click handlers check for it.
	 */
	public String mCurrentPath;
	/**
	 * A non-empty value makes changeListView and changeGridView show search results instead of a
	 * folder. Opening a directory or pressing back clears it.
	 */
	public String mSearch;

	// ViewTypes ------------------------------------------------------------
	private static int mView_Type; // 0: listView 1: gridView
	/**
	 * Static, like mView_Type, so the flag is shared by every instance of this fragment and
	 * survives a new instance being created.
	 */
	public static boolean mActionMode = false;
	/**
	 * Shared by the new-folder and sort dialogs; the cancel and option handlers dismiss whichever
	 * dialog was created last.
	 */
	AlertDialog.Builder builder;
	AlertDialog alertDialog;

	/**
	 * Replaced each time the view type changes, so any reference to an older adapter is stale
	 * afterwards.
	 */
	private FolderFlyingFileAdapter mFolderAdapter;

	/**
	 * The folder at which back stops climbing. For tag and favorite lists it is the first folder
	 * opened from the list root, and going back from it returns to that list.
	 */
	public String mStartPath;
	/**
	 * Maps a folder path, a tag name or the favorite label to the first visible position saved
	 * when the user opened a subfolder. setScrollPosition consumes each entry once.
	 */
	HashMap<String, Integer> listPositionMap;
	/**
	 * Cached search result. Once it is set, folderSearchListDisplay reuses it instead of searching
	 * again, for example after switching between list and grid.
	 */
	public ArrayList<FileItem> mSearchArray;

	/**
	 * Builds a fragment that lists a tag (listType 1) or the favorites (listType 2). mCurrentPath
	 * stays null until a display method sets it.
	 */
	public FolderFlyingFileFragment(Context mContext, int listType,
									TagItem tagItem) {
		this.mWifiDirectContext = mContext;
		mListType = listType;
		mTagItem = tagItem;
		// The instance is retained across configuration changes, so the path fields keep their
		// values. The context is taken again from the new activity when the view is created.
		setRetainInstance(true);
	}


	/**
	 * Builds a fragment that shows search results for the given text under the given path.
	 */
	public FolderFlyingFileFragment(Context mContext, String path, String search) {
		this.mWifiDirectContext = mContext;
		mCurrentPath = path;
		mSearch = search;
		setRetainInstance(true);
	}


	/**
	 * Builds a plain folder fragment. When startPath is true, the given folder becomes the point
	 * where onBackPressed stops and returns false.
	 */
	public FolderFlyingFileFragment(Context mContext, String path, boolean startPath) {
		this.mWifiDirectContext = mContext;
		mCurrentPath = path;
		if (startPath)
			mStartPath = path;
		else
			mStartPath = null;
		setRetainInstance(true);
	}


	/**
	 * Leaves mWifiDirectContext null, which makes onCreateView redirect to InitActivity instead of
	 * drawing anything.
	 */
	public FolderFlyingFileFragment() {
		setRetainInstance(true);
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Without a context the fragment has no mode to show, so the app restarts at InitActivity
		// with CLEAR_TOP and SINGLE_TOP, the current activity finishes, and no view is returned.
		if (mWifiDirectContext == null) {
			Intent intent = new Intent(getActivity(), InitActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			getActivity().finish();
			return null;
		}
		// Every later cast assumes the host is a WifiDirectFileExplorerActivity; any other host
		// would throw ClassCastException.
		mWifiDirectContext = getActivity();
		((WifiDirectFileExplorerActivity) mWifiDirectContext).toolbar.setBackgroundResource(R.color.colorTitleBG);

		View view = inflater.inflate(R.layout.frag_folder_flyingfile, container, false);

		initLayout(inflater, view);

		return view;
	}


	/**
	 * Runs after onCreateView, so mWifiDirectContext already holds the current activity. It leaves
	 * the activity's search mode, shows the toolbar menu for the current view type and sets the
	 * title.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		((WifiDirectFileExplorerActivity) mWifiDirectContext).finishSearchMode();
		changeActionModeList();
		setTitle();
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onResume() {
		super.onResume();

	}


	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * When an SD card is present, the title is "internal" or "SD card" depending on whether the
	 * current path contains the internal storage path. Without an SD card it always uses the
	 * single-argument title.
	 */
	private void setTitle() {
		if (Utils.isSDcardDirectory(true))
		{
			if (mCurrentPath.contains(Utils.getInternalDirectoryPath()))
				((WifiDirectFileExplorerActivity) mWifiDirectContext).setTitle(
						getResources().getString(R.string.internaldirectory), true);
			else
				((WifiDirectFileExplorerActivity) mWifiDirectContext).setTitle(
						getResources().getString(R.string.sdcard), true);
		} else
			((WifiDirectFileExplorerActivity) mWifiDirectContext).setTitle(
					getResources().getString(R.string.internaldirectory));
	}


	/**
	 * Called from onCreateView, so the remembered scroll positions are reset whenever the view is
	 * created again.
	 */
	public void initLayout(LayoutInflater inflater, View view) {
		listPositionMap = new HashMap<>();

		foler_path_scroll_layout = (HorizontalScrollView) view
				.findViewById(R.id.foler_path_scroll_layout);
		mFoler_path_layout = (LinearLayout) view
				.findViewById(R.id.foler_path_layout);
		mListView = (ListView) view.findViewById(R.id.folder_listview);
		mListView.setEmptyView(view.findViewById(R.id.empty_layout));
		mGridView = (GridView) view.findViewById(R.id.folder_gridview);
		mGridView.setEmptyView(view.findViewById(R.id.empty_layout));
		// mView_Type is static, so the last list or grid choice made in any instance is reused
		// here.
		if (mView_Type == 0)
			changeListView();
		else
			changeGridView();
	}


	/**
	 * Switches between the two view types. Each switch reloads the content through a new adapter.
	 */
	public void changeListGridView() {
		if (mView_Type == 0)
			changeGridView();
		else
			changeListView();
	}


	/**
	 * Builds the grid presentation. The content is loaded in priority order: search text, then
	 * tag, then favorites, then the current folder.
	 */
	public void changeGridView() {
		mView_Type = 1;

		// mView_Type must already be 1 here so the toolbar gets the grid menu.
		changeActionModeList();

		// The list and grid each get a new adapter, created with null and the view type, then
		// filled by the display call at the end of this method.
		mFolderAdapter = new FolderFlyingFileAdapter(getActivity(), null,
				mView_Type);
		mGridView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// In action mode a tap only changes the item's check state and redraws it; nothing
				// is opened.
				if (mActionMode) {
					mFolderAdapter.setCheck(position);
					mFolderAdapter.notifyDataSetChanged();
				} else {
					File file = new File(
							((FileItem) mGridView.getAdapter().getItem(
									position)).getPath());

					// Opening a directory always leaves search mode. The scroll position of the
					// list being left is saved first so that coming back can restore it.
					if (file.isDirectory()) {
						mSearch = null;
						// In a tag or favorite list, the first folder opened from the root list
						// (or any folder when none is set) becomes mStartPath. Example: in tag
						// mode at "/", tapping folder A sets mStartPath to A and saves the
						// position under the tag name; back at A then calls folderTagListDisplay,
						// which restores that position.
						if (mListType == 1 || mListType == 2) {
							if (mStartPath == null || "/".equals(mCurrentPath))
								mStartPath = file.getAbsolutePath();
						}

						// The key must match the one the returning display method passes to
						// setScrollPosition: the tag name, the favorite label, or the folder path.
						if (mListType == 1 && "/".equals(mCurrentPath)) {
							listPositionMap.put(mTagItem.getName(), mGridView.getFirstVisiblePosition());
						} else if ( mListType == 2 && "/".equals(mCurrentPath)) {
							listPositionMap.put(getResources().getString(R.string.category_favorite), mGridView.getFirstVisiblePosition());
						} else {
							listPositionMap.put(mCurrentPath, mGridView.getFirstVisiblePosition());
						}
						folderListDisplay(file.getAbsolutePath());
					} else {
						// Pictures open in the slide viewer, which receives the adapter's image
						// list and the tapped file's index through static fields. The index is
						// found by comparing paths; if there is no match it ends equal to the list
						// size.
						if (MimeTypes.isPicture(file)) {
							Intent intent = new Intent(mWifiDirectContext,
									ImageSlideViewerActivity.class);

							intent.putExtra("FileSender", true);
							ImageSlideViewerActivity.mDataSource = mFolderAdapter
									.getImageList();
							// listRefresh later reads these static fields to focus the image that
							// was last viewed, then resets them.
							ImageSlideViewerActivity.mPosition = 0;
							for (FileItem item : ImageSlideViewerActivity.mDataSource) {
								if (item.getPath().equals(file.getPath()))
									break;
								ImageSlideViewerActivity.mPosition++;
							}
							((WifiDirectFileExplorerActivity) mWifiDirectContext)
									.startActivityForResult(intent, 0);
						} else
							Utils.openFile(mWifiDirectContext, file);
					}
				}
			}
		});

		// A long press checks the pressed item and turns on action mode.
		mGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View view, int position, long id) {
						mFolderAdapter.setCheck(position);
						setActionMode();
						// Returning true consumes the long press, so the normal click handler does
						// not also run.
						return true;
					}
				});

		mGridView.setAdapter(mFolderAdapter);

		// The adapter must be attached before loading, because the display methods fill
		// mFolderAdapter and the view shows whatever it holds.
		if (mSearch != null && mSearch.length() > 0)
			folderSearchListDisplay(mCurrentPath, mSearch);
		else if (mListType == 1) //tag
			folderTagListDisplay(mTagItem);
		else if (mListType == 2){ // favorite
			folderFavoriteListDisplay(getResources().getString(R.string.category_favorite));
		} else {
			folderListDisplay(mCurrentPath);
		}
	}


	/**
	 * Mirror of changeGridView for the list view: the same handlers, the same load order, and the
	 * same position keys, but reading from mListView.
	 */
	public void changeListView() {
		mView_Type = 0;

		changeActionModeList();

		mFolderAdapter = new FolderFlyingFileAdapter(getActivity(), null,
				mView_Type);
		mListView.setVisibility(View.VISIBLE);
		mGridView.setVisibility(View.GONE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (mActionMode) {
					mFolderAdapter.setCheck(position);
					mFolderAdapter.notifyDataSetChanged();
				} else {
					File file = new File(
							((FileItem) ((ListAdapter) mListView.getAdapter())
									.getItem(position)).getPath());

					if (file.isDirectory()) {
						mSearch = null;
						if (mListType == 1 || mListType == 2) {
							if (mStartPath == null || "/".equals(mCurrentPath))
								mStartPath = file.getAbsolutePath();
						}
						if (mListType == 1 && "/".equals(mCurrentPath)) {
							listPositionMap.put(mTagItem.getName(), mListView.getFirstVisiblePosition());
						} else if ( mListType == 2 && "/".equals(mCurrentPath)) {
							listPositionMap.put(getResources().getString(R.string.category_favorite), mListView.getFirstVisiblePosition());
						} else {
							listPositionMap.put(mCurrentPath, mListView.getFirstVisiblePosition());
						}
						folderListDisplay(file.getAbsolutePath());
					} else {
						if (MimeTypes.isPicture(file)) {
							Intent intent = new Intent(mWifiDirectContext,
									ImageSlideViewerActivity.class);

							intent.putExtra("FileSender", true);
							ImageSlideViewerActivity.mDataSource = mFolderAdapter
									.getImageList();
							ImageSlideViewerActivity.mPosition = 0;
							for (FileItem item : ImageSlideViewerActivity.mDataSource) {
								if (item.getPath().equals(file.getPath()))
									break;
								ImageSlideViewerActivity.mPosition++;
							}
							((WifiDirectFileExplorerActivity) mWifiDirectContext)
									.startActivityForResult(intent, 0);
						} else
							Utils.openFile(mWifiDirectContext, file);
					}
				}
			}
		});
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View view, int position, long id) {
						mFolderAdapter.setCheck(position);
						setActionMode();
						return true;
					}
				});
		mListView.setAdapter(mFolderAdapter);

		if (mSearch != null && mSearch.length() > 0)
			folderSearchListDisplay(mCurrentPath, mSearch);
		else if (mListType == 1) //tag
			folderTagListDisplay(mTagItem);
		else if (mListType == 2) {
			folderFavoriteListDisplay(getResources().getString(R.string.category_favorite));
		}
		else {
			folderListDisplay(mCurrentPath);
		}
	}


	/**
	 * Sets the shared flag and redraws so that the adapter shows the selection state.
	 */
	public void setActionMode() {
		mActionMode = true;
		mFolderAdapter.notifyDataSetChanged();
	}


	/**
	 * Clears the checks as well as the flag, so that no selection is left behind for later deletes
	 * or copies.
	 */
	public void finishActionMode() {
		mActionMode = false;
		mFolderAdapter.setCheckClear();
		mFolderAdapter.notifyDataSetChanged();
	}


	/**
	 * Reads and removes the saved position, so each entry restores only once. A missing key
	 * scrolls to the top (position 0). The position is applied to whichever view mView_Type marks
	 * as visible.
	 */
	public void setScrollPosition(String key) {
		int position = 0;
		if (listPositionMap.containsKey(key)) {
			position = listPositionMap.get(key);
			listPositionMap.remove(key);
		}
		if (mView_Type == 0)
			mListView.setSelection(position);
		else
			mGridView.setSelection(position);
	}

	public void folderListDisplay(String path) {
		mCurrentPath = path;
		setFolderFathLayout(mCurrentPath);
		// Posting delays the scroll until the new breadcrumb items are laid out, so the deepest
		// segment ends up visible at the right edge.
		foler_path_scroll_layout.post(new Runnable() {
			@Override
			public void run() {
				foler_path_scroll_layout.fullScroll(View.FOCUS_RIGHT);
			}
		});

		// The document, recent-file and large-file category labels are not real paths; they are
		// loaded off the UI thread by LoadingTask. Any other path is listed directly by the
		// adapter.
		if (mCurrentPath.equals(getResources().getString(R.string.category_document))
				|| mCurrentPath.equals(getResources().getString(R.string.category_recentfile))
				|| mCurrentPath.equals(getResources().getString(R.string.category_largefile))) {
			new LoadingTask(getActivity(), mCurrentPath).execute("");
		} else {
			mFolderAdapter.addFiles(path, 0);
		}
		// For the async categories this runs before the results arrive, so the restored position
		// applies to the old contents.
		setScrollPosition(path);

		setTitle();
	}


	/**
	 * Shows a tag's files. mCurrentPath is set to "/" so that back and folder taps know this is
	 * the tag's root list.
	 */
	public void folderTagListDisplay(TagItem item) {
		setFolderFathLayout(item.getName());
		mCurrentPath = "/";
		foler_path_scroll_layout.post(new Runnable() {
			@Override
			public void run() {
				foler_path_scroll_layout.fullScroll(View.FOCUS_RIGHT);
			}
		});
		mFolderAdapter.addTagFiles(item);
		setScrollPosition(item.getName());
	}


	/**
	 * The breadcrumb shows the search term as a single quoted title. The cached mSearchArray is
	 * used when present; otherwise a SearchTask runs under the given path.
	 */
	public void folderSearchListDisplay(String path, String search) {
		setFolderFathLayout(search, true);
		foler_path_scroll_layout.post(new Runnable() {
			@Override
			public void run() {
				foler_path_scroll_layout.fullScroll(View.FOCUS_RIGHT);
			}
		});
		// The adapter was just recreated by the view switch, so it gets the cached results again.
		if (mSearchArray != null) {
			mFolderAdapter.addContent(mSearchArray);
			mFolderAdapter.notifyDataSetChanged();
		} else {
			new SearchTask(getActivity(), path).execute(search);
		}
	}


	/**
	 * Same as the tag display but for favorites, with the favorite label as both breadcrumb title
	 * and scroll key.
	 */
	public void folderFavoriteListDisplay(String favorite) {
		setFolderFathLayout(favorite);
		mCurrentPath = "/";
		foler_path_scroll_layout.post(new Runnable() {
			@Override
			public void run() {
				foler_path_scroll_layout.fullScroll(View.FOCUS_RIGHT);
			}
		});
		mFolderAdapter.addFavoriteFiles();
		setScrollPosition(favorite);
	}


	/**
	 * Builds a normal breadcrumb, not a search title.
	 */
	public void setFolderFathLayout(String path) {
		setFolderFathLayout(path, false);
	}


	/**
	 * Rebuilds the breadcrumb bar from scratch. Under a storage root, each segment becomes a
	 * clickable item whose tag holds the full path up to that segment, and a tap opens that path
	 * through folderListDisplay. Any other text becomes one title item.
	 */
	public void setFolderFathLayout(String path, boolean startPath) {
		mFoler_path_layout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mWifiDirectContext);
		String mRootPath = "";
		int order = 1;
		int intPath = 1;
		// The storage root prefix is replaced by "/HHOOMMEE/<last root segment>", so the loop
		// draws a home item and then the root folder. Example with root /storage/emulated/0 and
		// path /storage/emulated/0/DCIM: mNum is "0", path becomes /HHOOMMEE/0/DCIM, and mRootPath
		// is /storage/emulated.
		if (path.contains(Utils.getInternalDirectoryPath()))
		{
			String mNum = null;
			String tmpHOOT = Utils.getInternalDirectoryPath();
			String[] mtmps = tmpHOOT.split("/");
			// mNum is the last segment of the root path; it becomes the first visible breadcrumb
			// item after the home item.
			if( mtmps != null ) mNum = mtmps[mtmps.length-1];
			path = File.separator + "HHOOMMEE" + File.separator + mNum + path.replaceFirst(Utils.getInternalDirectoryPath(), "");
			// mRootPath is the root without its last segment. The home item's tag starts from it,
			// and the later segments are appended to rebuild full paths.
			mRootPath = Utils.getInternalDirectoryPath().replaceFirst(File.separator + mNum, "");
			intPath = 1;
		} else if (Utils.isSDcardDirectory(true)  && path.contains(Utils.getSDcardDirectoryPath()))
		{
			String mNum = null;
			String tmpHOOT = Utils.getSDcardDirectoryPath();
			String[] mtmps = tmpHOOT.split("/");
			if( mtmps != null ) mNum = mtmps[mtmps.length-1];
			path = File.separator + "HHOOMMEE" + File.separator + mNum + path.replaceFirst(Utils.getSDcardDirectoryPath(), "");
			mRootPath = Utils.getSDcardDirectoryPath().replaceFirst( File.separator + mNum, "");
			// intPath records which root matched: 1 for internal storage, 0 for the SD card.
			intPath = 0;
		}

		// A path with no slash, or only one segment, goes to the else branch: category labels, tag
		// names and search terms all end up there.
		String[] dirs = path.split("/");

		if (path.contains("/") && dirs.length > 1) {
			String result = "";
			int findHome = -1;
			// order counts the segments from 1. The first segment is the empty string before the
			// leading slash, so it is skipped. Continuing the example, the segments "", HHOOMMEE,
			// 0, DCIM get orders 1 to 4, and findHome becomes 2.
			for (String dir : dirs) {
				if (order != 1) {
					// The marker segment becomes the home item. Its tag is mRootPath, and its
					// click does nothing.
					if (dir.equals("HHOOMMEE")) {
						View view = inflater.inflate(R.layout.frag_folder_path_item_home, null, false);
						findHome = order;
						result += mRootPath;
						view.setTag(result);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Home item does nothing on click
							}
						});
						mFoler_path_layout.addView(view);
					} else {
						View view;
						// The segment right after the home marker is the storage root itself,
						// shown with a folder background. In the example, "0" gets the tag
						// /storage/emulated/0.
						if (findHome == order - 1) {
							view = inflater.inflate(R.layout.frag_folder_path_item, null,
									false);
							TextView textview = (TextView) view
									.findViewById(R.id.foler_path);

							if (findHome == order - 1) {
								if (intPath == 1)
									textview.setBackgroundResource(R.mipmap.list_folder);
								else
									textview.setBackgroundResource(R.mipmap.list_folder);
							} else {
								textview.setText(" > " + dir);
							}
							// Each item's tag builds on the previous one, so in the example DCIM
							// gets the tag /storage/emulated/0/DCIM.
							result += "/" + dir;
							view.setTag(result);
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String pPath = (String) v.getTag();
									folderListDisplay(pPath);
								}
							});
						} else {
							view = inflater.inflate(
									R.layout.frag_folder_path_item, null,
									false);
							TextView textview = (TextView) view
									.findViewById(R.id.foler_path);
							textview.setText(" > " + dir);
							result += "/" + dir;
							view.setTag(result);
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String pPath = (String) v.getTag();
									folderListDisplay(pPath);
								}
							});
						}
						mFoler_path_layout.addView(view);
					}
				}
				order++;
			}
		} else {
			//title Layout
			View view = inflater.inflate(R.layout.frag_folder_path_item,
					null, false);
			TextView textview = (TextView) view
					.findViewById(R.id.foler_path);

			// A search shows the quoted term followed by the search-result label.
			if (startPath)
				textview.setText("\"" + path + "\" " + getResources().getString(R.string.action_search_result));
			else {
				// Known category labels get a home item placed in front and a separator-prefixed
				// title. Any other text, such as a tag name, is shown as it is.
				if(!path.equals(getResources().getString(R.string.category_document)) &&
						!path.equals(getResources().getString(R.string.category_recentfile)) &&
						!path.equals(getResources().getString(R.string.category_largefile)) &&
						!path.equals(getResources().getString(R.string.category_image)) &&
						!path.equals(getResources().getString(R.string.category_video)) &&
						!path.equals(getResources().getString(R.string.category_favorite)) &&
						!path.equals(getResources().getString(R.string.category_download)) &&
						!path.equals(getResources().getString(R.string.category_music))) {
					textview.setText(path);
				} else {
					// The home item is added before the title view, so it appears to the left of
					// the title.
					path = File.separator + path;
					textview.setText(path);
					View path_view = inflater.inflate(R.layout.frag_folder_path_item_home, null, false);
					path_view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Home item does nothing on click
						}
					});

					mFoler_path_layout.addView(path_view);
				}
			}
			mFoler_path_layout.addView(view);
		}
	}


	/**
	 * Only the view type decides the menu, list or grid; the action-mode flag is not consulted.
	 */
	public void changeActionModeList() {
		if (mView_Type == 0)
			((WifiDirectFileExplorerActivity) mWifiDirectContext).toolbarMenu(R.menu.main_wifi);
		else
			((WifiDirectFileExplorerActivity) mWifiDirectContext).toolbarMenu(R.menu.main_thum);
	}

	/**
	 * Returns true when the fragment handled back itself, and false to let the activity handle it.
	 * Action mode is ended first; at a tag or favorite root only an active search is cleared.
	 */
	public boolean onBackPressed() {
		if (mActionMode) {
			finishActionMode();
			return true;
		} else {
			// "/" here is the tag or favorite root list set by those display methods.
			if (mCurrentPath != null && mCurrentPath.equals("/")) {
				if (mSearch != null && mSearch.length() > 0) {
					mSearch = null;
					folderListDisplay(mCurrentPath);
				} else
					return false;
				return true;
			} else {
				// Order matters: an active search is cleared and the same folder is reloaded
				// before any upward step. A start path returns to the tag or favorite list, or
				// gives back control for a plain folder. The internal storage root also gives back
				// control; any other folder opens its parent.
				try {
					// up a level
					if (mSearch != null && mSearch.length() > 0) {
						mSearch = null;
						folderListDisplay(mCurrentPath);
					} else if (mStartPath != null && mStartPath.equals(mCurrentPath)) {
						//Start point processing
						if(mListType == 1) { //Tag
							folderTagListDisplay(mTagItem);
						} else if (mListType == 2) { // favorite
							folderFavoriteListDisplay(getResources().getString(R.string.category_favorite));
						} else {
							return false;
						}
					} else {
						//To parent directory, stopping at internal storage root
						if(mCurrentPath.equals(Utils.getInternalDirectoryPath())){
							return false;
						} else {
							folderListDisplay(new File(mCurrentPath).getParent());
						}
					}
					return true;
				} catch (Exception e) {
					// Any exception while navigating, for example from a null parent path, hands
					// back to the activity instead of crashing.
					return false;
				}
			}
		}
	}

	// Delete function Start------------------------------------------------
	public void deleteMethod() {
		// With nothing checked, only a toast is shown and no dialog opens.
		int check_count = mFolderAdapter.getCheckCount();

		if (check_count > 0) {
			dialogDeleteFile(check_count);
		} else
			noSelectSnackbar();
	}


	public void noSelectSnackbar() {
		Toast.makeText(mWifiDirectContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
	}


	/**
	 * Asks for confirmation with the checked count placed between two message strings. On OK,
	 * checked items are deleted in order; the first failure stops the loop, so items before it
	 * stay deleted and items after it are untouched.
	 */
	public void dialogDeleteFile(final int check_count) {
		final Dialog dialog = new Dialog(mWifiDirectContext, R.style.Theme_TransparentBackground);
		final View view = LayoutInflater.from(mWifiDirectContext).inflate(
				R.layout.dialog_base, null, false);
		final TextView tvTitle = (TextView) view.findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.dialog_delete_file));

		final TextView tvMsg = (TextView) view.findViewById(R.id.content);
		tvMsg.setText(getResources().getString(R.string.dialog_delete_file_info1) + check_count + getResources().getString(R.string.dialog_delete_file_info2));

		final TextView tvCancel = (TextView) view.findViewById(R.id.cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
			}
		});

		final TextView tvOk = (TextView) view.findViewById(R.id.ok);
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean deleteResult = true;
				for (FileItem item : mFolderAdapter.getCheckList()) {
					File file = new File(item.getPath());
					// Items already gone from disk are skipped and do not count as failures.
					if (!file.exists())
						continue;
					// A directory is first emptied by deleteFile and only then removed itself,
					// because File.delete cannot remove a folder that still has contents.
					if (file.isDirectory()) {
						deleteResult = deleteFile(file);
						if (deleteResult)
							file.delete();
						else
							break;
					} else {
						// Deleted files are also removed from the MainActivity.mMds records
						// through their path.
						if (file.delete())
							MainActivity.mMds.deleteFile(item.getPath());
						else {
							deleteResult = false;
							break;
						}
					}
				}

				if (deleteResult) {
					Toast.makeText(
							mWifiDirectContext,
							check_count
									+ getResources().getString(
									R.string.snackbar_file_delete),
							Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(
							mWifiDirectContext,
							getResources().getString(
									R.string.snackbar_delete_error),
							Toast.LENGTH_SHORT).show();
				// The list is refreshed and action mode ends whether or not the delete succeeded,
				// so the checks are cleared either way.
				mFolderAdapter.refresh();
				finishActionMode();
				if (dialog != null)
					dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}


	/**
	 * Deletes the contents of folder recursively but not folder itself. It returns false at the
	 * first child that cannot be removed, or when the folder cannot be listed. An empty folder
	 * returns true.
	 */
	public boolean deleteFile(File folder) {
		File[] childFiles = folder.listFiles();
		// listFiles returns null for a path that is not a directory or cannot be read.
		if (childFiles == null)
			return false;
		boolean delete_result = true;
		for (File childFile : childFiles) {
			if (childFile.isDirectory()) {
				// Subfolders are emptied before being deleted; a failure anywhere below is
				// returned straight up.
				delete_result = deleteFile(childFile);
				if (delete_result) {
					childFile.delete();
				} else
					return delete_result;
			} else if (childFile.delete()) // delete. if success is true
			{
				MainActivity.mMds.deleteFile(childFile.getPath());
			} else
				return false;
		}
		return delete_result;
	}

	// Delete function End--------------------------------------------------

	public void listRefresh() {
		// Reloads the adapter. If the image viewer left a data source and position behind, it
		// finds that image in the new list by path and selects it; a missing image makes the
		// position equal to the list size.
		mFolderAdapter.refresh();
		if (ImageSlideViewerActivity.mDataSource != null
				&& ImageSlideViewerActivity.mPosition >= 0) {
			FileItem searchItem = ImageSlideViewerActivity.mDataSource
					.get(ImageSlideViewerActivity.mPosition);
			int position = 0;
			for (FileItem item : mFolderAdapter.getList()) {
				if (searchItem.getPath().equals(item.getPath()))
					break;
				position++;
			}

			// for focus position
			if (mView_Type == 0)
				mListView.setSelection(position);
			else
				mGridView.setSelection(position);
		}

		// Cleared so that later refreshes do not jump back to the last viewed image.
		ImageSlideViewerActivity.mDataSource = null;
		ImageSlideViewerActivity.mPosition = -1;
	}

	/**
	 * Asks for a folder name and creates it under mCurrentPath. An empty name only shows a toast
	 * and keeps the dialog open; an existing name or a failed mkdirs shows a toast, and both still
	 * refresh and close.
	 */
	public void dialogNewFolder() {
		builder = new AlertDialog.Builder(mWifiDirectContext);
		final View view = LayoutInflater.from(mWifiDirectContext).inflate(
				R.layout.dialog_new_folder, null, false);
		final EditText edt = (EditText) view.findViewById(R.id.edt);

		final TextView tvCancel = (TextView) view.findViewById(R.id.cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null)
					alertDialog.dismiss();
			}
		});

		final TextView tvCreate = (TextView) view.findViewById(R.id.create);
		tvCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String foldername = edt.getText().toString();
				if (foldername != null && foldername.length() > 0) {
					File tmpFile = new File(mCurrentPath);
					Log.e("readable->", tmpFile.canRead() + "");
					Log.e("writable->", tmpFile.canWrite() + "");
					Log.e("executable->", tmpFile.canExecute() + "");

					// mkdirs also creates missing parents, so a name containing separators
					// produces nested folders.
					String folderPath = tmpFile.getAbsolutePath() + File.separator + foldername;
					File file = new File(folderPath);
					if (file.exists()) {
						Toast.makeText(
								mWifiDirectContext,
								getResources().getString(
										R.string.overwrite_title_folder),
								Toast.LENGTH_SHORT).show();
					} else {
						if (!file.mkdirs()) {
							Toast.makeText(
									mWifiDirectContext,
									getResources().getString(
											R.string.snackbar_folder_create_error),
									Toast.LENGTH_SHORT).show();
						}
					}

					// listRefresh also consumes any image viewer state left in the static fields.
					listRefresh();
					if (alertDialog != null)
						alertDialog.dismiss();
				} else {
					Toast.makeText(
							mWifiDirectContext,
							getResources().getString(
									R.string.snackbar_input_foldername),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		builder.setView(view);
		alertDialog = builder.create();
		alertDialog.show();
	}


	/**
	 * Returns the absolute paths of the checked items, in the order the adapter's check list gives
	 * them.
	 */
	public ArrayList<String> getselectList() {
		ArrayList<FileItem> copySourceList = mFolderAdapter.getCheckList();
		ArrayList<String> pathList = new ArrayList<>();

		for (FileItem item : copySourceList) {
			pathList.add(new File(item.getPath()).getAbsolutePath());
		}
		return pathList;
	}


	/**
	 * Offers three sort keys, stored as sort types 0, 1 and 3 in MyFileSettings. The active key is
	 * labelled ↑ (not reversed) or ↓ (reversed) and the others are greyed. Tapping the active key
	 * flips reverse; tapping another key switches to it and keeps the reverse flag. Example: type
	 * 0, not reversed, then tap the name option: reverse becomes true, and the next dialog shows
	 * ↓.
	 */
	public void dialogSetSort() {
		builder = new AlertDialog.Builder(mWifiDirectContext);
		final View view = LayoutInflater.from(mWifiDirectContext).inflate(
				R.layout.dialog_select_sort, null, false);

		LinearLayout ll_sort_by_name = (LinearLayout) view
				.findViewById(R.id.sort_by_name);
		TextView tv_sort_by_name = (TextView) view
				.findViewById(R.id.sort_by_name_txt);
		// The arrow is appended to whatever text the layout holds, so each dialog starts from the
		// layout's original label.
		if (MyFileSettings.getSortType() != 0)
			tv_sort_by_name.setTextColor(getResources().getColorStateList(R.color.gray3)); //change color
		else {
			if (!MyFileSettings.getSortReverse())
				tv_sort_by_name.setText(tv_sort_by_name.getText().toString()
						+ " ↑");
			else
				tv_sort_by_name.setText(tv_sort_by_name.getText().toString()
						+ " ↓");
		}
		ll_sort_by_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null)
					alertDialog.dismiss();
				// The dialog is dismissed before the settings change; the adapter then re-sorts
				// its current list.
				if (MyFileSettings.getSortType() == 0) {
					MyFileSettings.setSortReverse(!MyFileSettings
							.getSortReverse());
				} else {
					MyFileSettings.setSortType(0);
				}
				mFolderAdapter.reSort();
			}
		});

		LinearLayout ll_sort_by_extension = (LinearLayout) view
				.findViewById(R.id.sort_by_extension);
		TextView tv_sort_by_extension = (TextView) view
				.findViewById(R.id.sort_by_extension_txt);
		if (MyFileSettings.getSortType() != 1)
			tv_sort_by_extension.setTextColor(getResources().getColorStateList(R.color.gray3)); //change color
		else {
			if (!MyFileSettings.getSortReverse())
				tv_sort_by_extension.setText(tv_sort_by_extension.getText()
						.toString() + " ↑");
			else
				tv_sort_by_extension.setText(tv_sort_by_extension.getText()
						.toString() + " ↓");
		}
		ll_sort_by_extension.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null)
					alertDialog.dismiss();
				if (MyFileSettings.getSortType() == 1) {
					MyFileSettings.setSortReverse(!MyFileSettings
							.getSortReverse());
				} else {
					MyFileSettings.setSortType(1);
				}
				mFolderAdapter.reSort();
			}
		});

		LinearLayout ll_sort_by_date = (LinearLayout) view
				.findViewById(R.id.sort_by_date);
		TextView tv_sort_by_date = (TextView) view
				.findViewById(R.id.sort_by_date_txt);
		if (MyFileSettings.getSortType() != 3)
			tv_sort_by_date.setTextColor(getResources().getColorStateList(R.color.gray3)); //change color
		else {
			if (!MyFileSettings.getSortReverse())
				tv_sort_by_date.setText(tv_sort_by_date.getText().toString()
						+ " ↑");
			else
				tv_sort_by_date.setText(tv_sort_by_date.getText().toString()
						+ " ↓");
		}
		ll_sort_by_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null)
					alertDialog.dismiss();
				if (MyFileSettings.getSortType() == 3) {
					MyFileSettings.setSortReverse(!MyFileSettings
							.getSortReverse());
				} else {
					MyFileSettings.setSortType(3);
				}
				mFolderAdapter.reSort();
			}
		});

		builder.setView(view);
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Switches between internal storage (position 0) and the SD card (position 1), but only for
	 * selections that follow a touch. A selection the spinner reports without a touch, such as
	 * when it is first laid out, does not navigate.
	 */
	public class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
		boolean userSelect = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so that the spinner still receives and handles the touch.
			userSelect = true;
			return false;
		}


		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// The flag is reset after each handled selection, so the next selection needs a new
			// touch.
			if (userSelect) {
				switch (pos) {
					case 0:
						folderListDisplay(Utils.getInternalDirectoryPath());
						break;

					case 1:
						folderListDisplay(Utils.getSDcardDirectoryPath());
						break;
				}
				userSelect = false;
			}
		}


		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Loads a category list off the UI thread behind a progress dialog that a touch outside can
	 * cancel. Its own mCurrentPath field shadows the fragment's field and holds the category
	 * label.
	 */
	private class LoadingTask extends
			AsyncTask<String, Void, ArrayList<FileItem>> {
		private final Context context;
		private ProgressDialog pr_dialog;
		private String mCurrentPath;

		private LoadingTask(Context context, String path) {
			this.context = context;
			mCurrentPath = path;
		}


		@Override
		protected void onPreExecute() {
			// The dialog closes on an outside touch, but the task itself keeps running.
			pr_dialog = ProgressDialog.show(context, null,
					context.getResources().getString(R.string.action_loading));
			pr_dialog.setCanceledOnTouchOutside(true);
		}


		@Override
		protected ArrayList<FileItem> doInBackground(String... args) {
			// The label picks the source: all documents, listDaysFiles with 3, or listHugeFiles
			// with a threshold of 100 × 1024 × 1024 = 104,857,600 bytes. Any other path falls
			// through to a directory search, which the shown callers never reach because
			// folderListDisplay starts this task only for the three categories.
			if (mCurrentPath.equals(getResources().getString(
					R.string.category_document)))
				return ListFunctionUtils.listAllDocumentFiles(context);
			else if (mCurrentPath.equals(getResources().getString(
					R.string.category_recentfile)))
				return ListFunctionUtils.listDaysFiles(context, 3);
			else if (mCurrentPath.equals(getResources().getString(
					R.string.category_largefile)))
				return ListFunctionUtils.listHugeFiles(context,
						100L * 1024 * 1024);
			else
				return Utils.searchInDirectory(mCurrentPath, args[0]);
		}


		@Override
		protected void onPostExecute(ArrayList<FileItem> searchResultArray) {
			int searchResultCount = 0;
			// A null result is treated as an empty list.
			if (searchResultArray == null)
				searchResultCount = 0;
			else
				searchResultCount = searchResultArray.size();

			if (pr_dialog != null && pr_dialog.isShowing())
				pr_dialog.dismiss();
			// When nothing is found, the adapter is left as it was, so the previous contents stay
			// on screen under the new breadcrumb.
			if (searchResultCount == 0)
				Toast.makeText(
						mWifiDirectContext,
						getResources().getString(
								R.string.snackbar_search_result_empty),
						Toast.LENGTH_SHORT).show();
			else {
				// Results are sorted with the current sort type before they reach the adapter.
				SortFileUtils.sortList(searchResultArray,
						mCurrentPath,
						MyFileSettings.getSortType());
				mFolderAdapter.addContent(searchResultArray);
				mFolderAdapter.notifyDataSetChanged();
			}

		}
	}

	private class SearchTask extends
			AsyncTask<String, Void, ArrayList<FileItem>> {
		private final Context context;
		private ProgressDialog pr_dialog;
		private String mCurrentPath;
		private String mSearchStr;

		/**
		 * Searches a folder off the UI thread. A path that is not an existing directory falls back
		 * to the internal storage root.
		 */
		private SearchTask(Context context, String path) {
			this.context = context;
			// This check runs on the calling thread when the task is built, before the progress
			// dialog appears.
			if (new File(path).isDirectory())
				mCurrentPath = path;
			else
				mCurrentPath = Utils.getInternalDirectoryPath();
		}



		@Override
		protected void onPreExecute() {
			pr_dialog = ProgressDialog.show(context, null,
					context.getResources().getString(R.string.action_search));
			pr_dialog.setCanceledOnTouchOutside(true);
		}


		@Override
		protected ArrayList<FileItem> doInBackground(String... args) {
			// The search text is kept so that onPostExecute can use it as the scroll-position key.
			mSearchStr = args[0];
			return Utils.searchInDirectory(mCurrentPath, mSearchStr);
		}


		@Override
		protected void onPostExecute(ArrayList<FileItem> searchResultArray) {
			int searchResultCount = 0;
			if (searchResultArray == null)
				searchResultCount = 0;
			else
				searchResultCount = searchResultArray.size();

			// Cached even when empty or null. A null cache makes the next folderSearchListDisplay
			// search again; an empty list is reused as it is.
			mSearchArray = searchResultArray;
			pr_dialog.dismiss();
			if (searchResultCount == 0)
				Toast.makeText(
						mWifiDirectContext,
						getResources().getString(
								R.string.snackbar_search_result_empty),
						Toast.LENGTH_SHORT).show();
			else {
				SortFileUtils.sortList(searchResultArray,
						mCurrentPath,
						MyFileSettings.getSortType());
				mFolderAdapter.addContent(searchResultArray);
				mFolderAdapter.notifyDataSetChanged();
			}

			// Search results are keyed by the search text. A position is restored only if an entry
			// exists under that key; otherwise the list scrolls to the top.
			setScrollPosition(mSearchStr);
		}
	}
}
