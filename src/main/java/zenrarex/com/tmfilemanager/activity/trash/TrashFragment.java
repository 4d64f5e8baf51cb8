/*
 * Shows one team's trash list from the server and lets the user delete or restore selected items,
 * or empty the whole trash. onCreateView calls initLayout, which calls displayListView; that
 * method builds the adapter and list listeners and loads the first page through getTrashList.
 * Scrolling to the bottom loads further pages, using the number of rows already held as the
 * offset. Delete and restore join the chosen item ids into one comma-separated string, call
 * JMF_network, and on the main thread update the adapter and end multi-select mode. The stored
 * context is cast to TeamTrashListActivity throughout, so the host must be that activity.
 */
package zenrarex.com.tmfilemanager.activity.trash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.InitActivity;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.CurrentItem;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.StorageListItem;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.network.JMF_network;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * <pre>
 * zenrarex.com.tmfilemanager.activity.trash
 *   |_ TrashFragment.java
 * 
 * 1. 설명 :
 * 	Team Management > Trash 관리 화면. 기능은 삭제, 복구, 휴지통 비우기 동작
 * </pre>
 * 
 */
public class TrashFragment extends Fragment {
	// Context variable
	public Context mTrashContext;

	// Data variable
	public TeamItem mTeam;
	/**
	 * Holds the rows loaded so far; the size of its list is the start offset for the next page
	 * request.
	 */
	public StorageListItem mCurrentArray;
	/**
	 * 한번에 요청할 목록 갯수
	 */
	public static String LIST_LIMIT = "100";
	/**
	 * 리스트의 마지막 페이지 여부
	 */
	public static boolean isLastpage = false;

	// 네트워크 요청 진행 여부
	boolean isConnecting = false;
	// Layout Variable
	LinearLayout list_dimd_layout;
	/**
	 * Declared as AbsListView but assigned a ListView in initLayout.
	 */
	private AbsListView mListView;
	/**
	 * Owns the list content and the check state that the multi-select, delete and restore actions
	 * read.
	 */
	private TrashListAdapter mTrashListAdapter;
	private Animation goneAni, showAni;
	/**
	 * 팀 휴지통 비우기 버튼
	 */
	TextView trash_empty_btn;
	// Dialog variable
	Dialog mDialog;
	// Stack variable.
	Stack<StorageListItem> listStack;
	// Multi 선택 모드 여부
	public static boolean mActionMode = false;

	/**
	 * Keeps the host context, team and initial list in fields; setRetainInstance keeps this same
	 * instance, and so these fields, across activity re-creation.
	 */
	@SuppressLint("ValidFragment")
	public TrashFragment(Context context, TeamItem items, StorageListItem array) {
		mTrashContext = context;
		mTeam = items;
		mCurrentArray = array;

		setRetainInstance(true);
	}

	/**
	 * Leaves mTrashContext null, so onCreateView redirects to InitActivity instead of building the
	 * screen.
	 */
	public TrashFragment() {
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The retained instance is attached to each new activity, so the stored context follows
		// it. It stays null when the constructor did not set it, which onCreateView relies on.
		if (mTrashContext != null) {
			mTrashContext = context;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// With no context from the three-argument constructor, the screen cannot work. It restarts
		// InitActivity with CLEAR_TOP and SINGLE_TOP, finishes the host, and returns no view.
		if (mTrashContext == null) {
			Intent intent = new Intent(getActivity(), InitActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			getActivity().finish();
			return null;
		}
		View layout = inflater.inflate(R.layout.frag_trash, container, false);
		initLayout(inflater, layout);
		return layout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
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
	 * Team Management > Trash 관리 화면 controller 설정
	 */
	public void initLayout(LayoutInflater inflater, View layout) {
		listStack = new Stack<>();

		trash_empty_btn = (TextView) layout.findViewById(R.id.trash_empty_btn);
		trash_empty_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emptyTrash();
			}
		});

		list_dimd_layout = (LinearLayout) layout.findViewById(R.id.list_dimd_layout);

		mListView = (ListView) layout.findViewById(R.id.folder_listview);
		// The empty layout is shown whenever the adapter reports zero rows, including before the
		// first page arrives.
		mListView.setEmptyView(layout.findViewById(R.id.empty_layout));

		// Must run before finishActionMode, because finishActionMode uses mTrashListAdapter, which
		// displayListView creates.
		displayListView();

		finishActionMode();
	}

	/**
	 * 휴지통 비우기 동작
	 */
	private void emptyTrash() {
		// Asks for confirmation first; only the OK button goes on to empty the trash.
		mDialog = new Dialog(mTrashContext, R.style.Theme_TransparentBackground);
		LayoutInflater layoutInflater = LayoutInflater.from(mTrashContext);
		View mTrashDialogLayout = layoutInflater.inflate(R.layout.dialog_base, null, false);
		((TextView) mTrashDialogLayout.findViewById(R.id.title)).setText(getResources().getString(R.string.team_manage_trash_info2));
		((TextView) mTrashDialogLayout.findViewById(R.id.content))
				.setText(getResources().getString(R.string.team_manage_trash_dialog_info));
		((TextView) mTrashDialogLayout.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});

		((TextView) mTrashDialogLayout.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
				}

				// A null list means empty the whole trash: an empty id string is sent, and on
				// success the adapter is given an empty list.
				deleteTrashFile(null);
			}
		});

		mDialog.setContentView(mTrashDialogLayout);
		mDialog.show();
	}

	/**
	 * 휴지통 목록을 display 해주는 동작
	 */
	private void displayListView() {
		((TeamTrashListActivity) mTrashContext).setSelectedTitle("");

		// The adapter starts with no content; rows arrive asynchronously through
		// storageListDisplay or addContent.
		mTrashListAdapter = new TrashListAdapter(getActivity(), null, 0);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileItem item = (FileItem) ((ListAdapter) mListView.getAdapter()).getItem(position);

				// A tap only changes selection while multi-select mode is on; outside that mode it
				// has no effect. The title shows "N Selected", or is blank when nothing is
				// checked.
				if (mActionMode) {
					mTrashListAdapter.setCheck(position);
					mTrashListAdapter.notifyDataSetChanged();

					int checkCnt = mTrashListAdapter.getCheckCount();
					((TeamTrashListActivity) mTrashContext).setSelectedTitle(checkCnt == 0 ? ""
							: checkCnt + " Selected");
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press that starts multi-select first clears any earlier checks, so the
				// selection begins with just this row.
				if (!mActionMode) {
					mTrashListAdapter.setCheckClear();
				}
				mTrashListAdapter.setCheck(position);

				int checkCnt = mTrashListAdapter.getCheckCount();
				((TeamTrashListActivity) mTrashContext)
						.setSelectedTitle(checkCnt == 0 ? "" : checkCnt + " Selected");

				setActionMode();
				// Returning true consumes the long press, so the item click listener does not also
				// run for it.
				return true;
			}
		});

		mListView.setAdapter(mTrashListAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Skips paging while any request is in flight, so the same offset is not requested
				// twice.
				if (isConnecting) {
					return;
				}

				if (isLastpage) {
					return;
				}
				// Loads more only when the last row is visible and its bottom edge fits inside the
				// list. The offset is the current row count; for example, after one full page of
				// 100 rows, start is "100".
				if (mListView.getLastVisiblePosition() == (((ListAdapter) mListView.getAdapter()).getCount() - 1)
						&& mListView.getChildAt(mListView.getChildCount() - 1).getBottom() <= mListView.getHeight()) {
					getTrashList(true, mTeam.getId(), "" + mCurrentArray.getList().size());
					Log.i("onScrollStateChanged", "mCurrentArray.getList().size() => " + mCurrentArray.getList().size()
							+ " Add Item Action");
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// The first load uses replace mode with an empty offset, so its rows go through
		// storageListDisplay.
		getTrashList(false, mTeam.getId(), "");
	}

	/***
	 * 전달받은 목록으로 교체하여 화면에 표시.
	 */
	public void storageListDisplay(StorageListItem parentArray) {
		// Replaces the current array and hands its list to the adapter, so later pages append to
		// this list.
		mCurrentArray = parentArray;
		mTrashListAdapter.addContent(mCurrentArray.getList());
	}

	/**
	 * 전달받은 목록으로 교체하고 마지막 페이지 여부를 초기화하여 무한 scroll 가능
	 */
	public void storageListDisplayBack(StorageListItem parentArray) {

		mCurrentArray = parentArray;
		// Clears the static last-page flag so scroll paging can request pages again.
		isLastpage = false;
		mTrashListAdapter.addContent(mCurrentArray.getList());
	}

	/**
	 * Multi 선택 모드 시작을 알린다.
	 */
	public void setActionMode() {
		// mActionMode is static and shared by every instance. The click listeners and
		// onBackPressed read it to decide what to do.
		mActionMode = true;

		((TeamTrashListActivity) mTrashContext).multiSelectMode();

		mTrashListAdapter.notifyDataSetChanged();
	}

	/**
	 * Multi 선택 모드를 종료하고 선택된 항목들을 해제한다.
	 */
	public void finishActionMode() {
		// Besides leaving the mode, this clears all checks, so the next selection starts empty.
		mActionMode = false;

		((TeamTrashListActivity) mTrashContext).finishMultiSelectMode();

		mTrashListAdapter.setCheckClear();
		mTrashListAdapter.notifyDataSetChanged();
	}

	/**
	 * Works as a toggle: if every row is checked it unchecks all, otherwise it checks all. The
	 * title is then updated from the new count.
	 */
	public void listAllcheck() {
		if (mTrashListAdapter.isAllChecked()) {
			mTrashListAdapter.setCheckClear();
			mTrashListAdapter.notifyDataSetChanged();
		} else {
			mTrashListAdapter.setAllCheck();
			mTrashListAdapter.notifyDataSetChanged();
		}

		int checkCnt = mTrashListAdapter.getCheckCount();
		((TeamTrashListActivity) mTrashContext).setSelectedTitle(checkCnt == 0 ? "" : checkCnt + " Selected");
	}

	public void listCheckClear() {
		mTrashListAdapter.setCheckClear();
		mTrashListAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns false when it used the back press to leave multi-select mode. Returns true when the
	 * host should handle back itself.
	 */
	public boolean onBackPressed() {
		boolean rtnValue = false;

		if (mActionMode) {
			finishActionMode();
			rtnValue = false;
		} else {
			rtnValue = true;
		}

		return rtnValue;
	}

	/**
	 * TEAM management > trash 내 삭제 버튼 동작
	 */
	public void deleteMethod() {
		// Sends only the checked rows; with none checked it shows a toast and makes no request.
		if (mTrashListAdapter.getCheckCount() > 0) {
			deleteTrashFile(mTrashListAdapter.getCheckList());
		} else {
			Toast.makeText(mTrashContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * TEAM management > trash 내 복구 버튼 동작
	 */
	public void recoveryMethod() {
		if (mTrashListAdapter.getCheckCount() > 0) {
			recoveryTrashFile(mTrashListAdapter.getCheckList());
		} else {
			Toast.makeText(mTrashContext, getResources().getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 휴지통 item list 삭제 네트워크 처리 코드. (null이면 휴지통 비우기)
	 */
	public void deleteTrashFile(ArrayList<FileItem> targetList) {
		try {
			isConnecting = true;
			// Builds the id string by prefixing each id with a comma, then removing the first
			// comma. For example, ids a, b and c give ",a,b,c" and then "a,b,c". A null list
			// leaves it empty.
			String idList = "";
			if (targetList != null) {
				for (FileItem item : targetList) {
					idList += ("," + item.getId());
				}

				idList = idList.replaceFirst(",", "");
			}

			Log.i("JMF delete", "id =>=> " + idList);

			// The flatMap passes each result through unchanged. Both the error hook and the error
			// subscriber reset isConnecting, so scroll paging is not left blocked after a failure.
			JMF_network.trashDelete(mTeam.getId(), idList).flatMap(it -> {
				return Observable.just(it);
			}).doOnError(evt -> {
				((TeamTrashListActivity) mTrashContext).dismissProgress();
				isConnecting = false;
			}).observeOn(AndroidSchedulers.mainThread()).subscribe(it -> {
				isConnecting = false;

				// By the casts used here, it.first is a Boolean success flag and it.second is a
				// JsonObject on success or a message String on failure.
				if ((Boolean) it.first) { // 성공
					Log.i("JMF trashDelete", "=>=>" + ((JsonObject) it.second).toString());
					JsonObject jsonObj = (JsonObject) it.second;

					JsonObject result = jsonObj.getAsJsonObject("result");

					// Removes the deleted rows from the adapter directly instead of reloading the
					// list from the server.
					if (targetList != null) {
						for (FileItem item : targetList) {
							mTrashListAdapter.removeFileItem(item);
						}
					} else {
						mTrashListAdapter.addContent(new ArrayList<>());
					}

					Toast.makeText(mTrashContext, mTrashContext.getString(R.string.snackbar_trash_delete), Toast.LENGTH_SHORT).show();
					finishActionMode();
				} else {
					Toast.makeText(mTrashContext, (String) it.second, Toast.LENGTH_SHORT).show();
				}
			}, err -> {
				((TeamTrashListActivity) mTrashContext).dismissProgress();
				isConnecting = false;
				err.printStackTrace();
			});
		} catch (Exception e) {
			((TeamTrashListActivity) mTrashContext).dismissProgress();
			isConnecting = false;

			e.printStackTrace();
			Toast.makeText(mTrashContext, "Sever URL Error...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 휴지통 item list 복구 네트워크 처리 코드.
	 */
	public void recoveryTrashFile(ArrayList<FileItem> targetList) {
		try {
			isConnecting = true;
			String idList = "";
			// targetList must not be null here. A null list throws in this loop and lands in the
			// catch block, which dismisses progress and shows the server error toast.
			for (FileItem item : targetList) {
				idList += ("," + item.getId());
			}

			idList = idList.replaceFirst(",", "");
			Log.i("JMF recovery", "id =>=> " + idList);

			((TeamTrashListActivity) mTrashContext).showProgress();
			JMF_network.trashRecovery(mTeam.getId(), idList).flatMap(it -> {
				return Observable.just(it);
			}).doOnError(evt -> {
				((TeamTrashListActivity) mTrashContext).dismissProgress();
			}).observeOn(AndroidSchedulers.mainThread()).subscribe(it -> {
				((TeamTrashListActivity) mTrashContext).dismissProgress();
				isConnecting = false;

				if ((Boolean) it.first) { // 성공
					Log.i("JMF recoveryTrashFile", "=>=>" + ((JsonObject) it.second).toString());
					JsonObject jsonObj = (JsonObject) it.second;

					JsonObject result = jsonObj.getAsJsonObject("result");
					/**
					 * 복구 성공시 toast와 list내 해당 target 삭제
					 */
					for (FileItem item : targetList) {
						mTrashListAdapter.removeFileItem(item);
					}
					((TeamTrashListActivity) mTrashContext).setResult(Activity.RESULT_OK);
					Toast.makeText(mTrashContext, mTrashContext.getString(R.string.snackbar_trash_recovery), Toast.LENGTH_SHORT)
							.show();
					finishActionMode();
				} else {
					Toast.makeText(mTrashContext, (String) it.second, Toast.LENGTH_SHORT).show();
				}
			}, err -> {
				((TeamTrashListActivity) mTrashContext).dismissProgress();
				isConnecting = false;

				err.printStackTrace();
			});
		} catch (Exception e) {
			((TeamTrashListActivity) mTrashContext).dismissProgress();
			isConnecting = false;

			e.printStackTrace();
			Toast.makeText(mTrashContext, "Sever URL Error...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 목록 새로고침 ( refresh button action )
	 */
	public void listRefresh() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// Empties the held list, then reloads in add mode with an empty offset. getTrashList then
		// scrolls to the top and hands the refilled list to the adapter.
		mCurrentArray.setList(new ArrayList<FileItem>());
		getTrashList(true, mTeam.getId(), "");
		finishActionMode();
	}

	/**
	 * multi mode 선택한 list 정보 return.
	 */
	public ArrayList<FileItem> getCheckList() {
		return mTrashListAdapter.getCheckList();
	}

	// 휴지통 item list Get Network 처리
	public void getTrashList(boolean isAddMode, String teamId, String start) {
		try {
			((TeamTrashListActivity) mTrashContext).showProgress();
			isConnecting = true;

			// Builds the server sort key: "+" when reverse is set, otherwise "-", followed by the
			// field for the sort type. For example, reverse false with type 2 gives "-size"; any
			// unknown type falls back to name.
			String sort = MyFileSettings.getSortReverse() ? "+" : "-";
			switch (MyFileSettings.getSortType()) {
			case 0:
				sort += "name";
				break;
			case 1:
				sort += "extension";
				break;
			case 2:
				sort += "size";
				break;
			case 3:
				sort += "regdate";
				break;
			default:
				sort += "name";
				break;
			}

			// Requests LIST_LIMIT rows starting at the given offset; an empty start string is used
			// for the first page.
			JMF_network.getTrashList(teamId, sort, LIST_LIMIT, start).flatMap(it -> {
				return Observable.just(it);
			}).doOnError(evt -> {
				((TeamTrashListActivity) mTrashContext).dismissProgress();
				isConnecting = false;
			}).observeOn(AndroidSchedulers.mainThread()).subscribe(it -> {
				((TeamTrashListActivity) mTrashContext).dismissProgress();
				isConnecting = false;

				if ((Boolean) it.first) { // 성공
					Log.i("JMF getTrashList", "=>=>" + ((JsonObject) it.second).toString());
					JsonObject jsonObj = (JsonObject) it.second;

					JsonObject result = jsonObj.getAsJsonObject("result");
					JsonObject current = result.getAsJsonObject("current");

					// This CurrentItem is never filled from the response's current object; it is
					// only used to build the StorageListItem.
					CurrentItem currentItem = new CurrentItem();
					// lists 내부 list //////////////
					JsonObject lists = result.getAsJsonObject("lists");
					// Stores the server's last-page flag in the static field that stops further
					// scroll paging.
					isLastpage = lists.get("lastpage").getAsBoolean();

					JsonArray listArray = lists.getAsJsonArray("rows");

					ArrayList<FileItem> fileList = new ArrayList<>();
					FileItem fileItem = null;
					for (int i = 0; i < listArray.size(); i++) {
						fileItem = new FileItem();
						JsonObject item = listArray.get(i).getAsJsonObject();

						// Each server row becomes a FileItem tagged with this team's id. The
						// regdate and modified dates go through Utils.formatDate.
						fileItem.setTeamId(mTeam.getId());
						fileItem.setId(item.get("object_id").getAsString());
						fileItem.setSObjectType(item.get("object_type").getAsString());
						fileItem.setSNode(item.get("node").getAsString());
						fileItem.setName(item.get("name").getAsString());
						fileItem.setSCreator(item.get("creator").getAsString());
						fileItem.setSCreatorName(item.get("creator_name").getAsString());
						fileItem.setSMemo(item.get("memo").getAsString());
						fileItem.setSize(item.get("size").getAsString());
						fileItem.setSExtension(item.get("extension").getAsString());
						fileItem.setRegDate(Utils.formatDate(item.get("regdate").getAsString()));
						fileItem.setSModifedDate(Utils.formatDate(item.get("modified").getAsString()));

						// Add mode appends straight into mCurrentArray's list; replace mode
						// collects the rows into a new list for storageListDisplay.
						if (isAddMode) {
							mCurrentArray.getList().add(fileItem);
						} else {
							fileList.add(fileItem);
						}
					}
					if (isAddMode) {
						// An empty start in add mode means a refresh, so the list is scrolled back
						// to the first row.
						if (start != null && start.length() == 0) {
							mListView.setSelection(0);
						}

						// Gives the adapter the whole accumulated list, not just the new page.
						mTrashListAdapter.addContent(mCurrentArray.getList());
						mTrashListAdapter.notifyDataSetChanged();
					} else {
						StorageListItem mItem = new StorageListItem(currentItem, fileList);
						storageListDisplay(mItem);
					}
				} else {
					Toast.makeText(mTrashContext, (String) it.second, Toast.LENGTH_SHORT).show();
				}
			}, err -> {
				((TeamTrashListActivity) mTrashContext).dismissProgress();
				isConnecting = false;
				err.printStackTrace();
			});
		} catch (Exception e) {
			((TeamTrashListActivity) mTrashContext).dismissProgress();
			isConnecting = false;

			e.printStackTrace();
			Toast.makeText(mTrashContext, "Sever URL Error...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 저장 폴더 내 해당 File이 있으면 열기 동작
	 */
	public boolean checkFile(String fileName) {
		try {
			// Looks for the file by name in the app's save folder and opens it through
			// Utils.openFile. Returns true only if the file exists; returns false if it is missing
			// or if any step throws.
			String file_path = Utils.getStorageSaveFileFolderPath() + "/" + fileName;
			File file = new File(file_path);

			if (file.exists()) {
				Utils.openFile(mTrashContext, file);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
