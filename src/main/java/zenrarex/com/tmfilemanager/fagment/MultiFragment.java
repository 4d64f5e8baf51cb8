/*
 * Shows the signed-in user's teams and lets them create, search or open a team, or offers log in
 * and sign up when signed out. onResume picks the layout from LoginActivity.mLoginToken and then
 * shows the cached teamItams or fetches them with getTeamList. createTeam and getTeamList both
 * update the shared static cache and redraw the adapter only while the fragment is attached.
 * openTeam fetches a team's root folder, parses its first page of items into a StorageListItem,
 * and hands it to MainActivity.openStorage.
 */
package zenrarex.com.tmfilemanager.fagment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.LoginActivity;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.activity.SignUpActivity;
import zenrarex.com.tmfilemanager.activity.team.SearchTeamActivity;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.CurrentItem;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.StorageListItem;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.network.JMF_network;

/**
 * The user's teams (the cloud tab). The list is cached in teamItams; null means it must be loaded
 * again from the server. Signed out, it offers log in and sign up instead.
 */
public class MultiFragment extends Fragment {

    /**
     * Static, so the cache outlives this fragment's views and instances; findTeam and createTeam
     * read and extend the same list.
     */
    public static ArrayList<TeamItem> teamItams;

    View login_layout, team_layout;
    ListView team_listview;
    TextView empty_tv;
    ArrayAdapter<TeamItem> mTeamAdapter;
    Dialog mDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_multi, container, false);

        login_layout = view.findViewById(R.id.login_layout);
        team_layout = view.findViewById(R.id.team_layout);
        empty_tv = view.findViewById(R.id.empty_tv);
        // Log in and sign up start their screens with the same request code 1001, from the
        // activity rather than the fragment.
        view.findViewById(R.id.login_btn).setOnClickListener(v ->
                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1001));
        view.findViewById(R.id.sign_up_btn).setOnClickListener(v ->
                getActivity().startActivityForResult(new Intent(getActivity(), SignUpActivity.class), 1001));
        view.findViewById(R.id.team_create_btn).setOnClickListener(v -> dialogCreateTeam());
        view.findViewById(R.id.team_search_btn).setOnClickListener(v ->
                getActivity().startActivityForResult(new Intent(getActivity(), SearchTeamActivity.class), 1003));

        team_listview = view.findViewById(R.id.team_listview);
        // super.getView inflates or reuses the row and sets team_name_tv from the item's toString;
        // both text views are then overwritten with the team's own fields.
        mTeamAdapter = new ArrayAdapter<TeamItem>(getActivity(), R.layout.list_multi_team_item, R.id.team_name_tv) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TeamItem team = getItem(position);
                ((TextView) row.findViewById(R.id.team_name_tv)).setText(team.getTeamName());
                ((TextView) row.findViewById(R.id.team_info_tv)).setText(
                        getString(R.string.multi_team_info, team.getMemberCount(), team.getMyRole()));
                return row;
            }
        };
        team_listview.setAdapter(mTeamAdapter);
        team_listview.setOnItemClickListener((parent, v, position, id) -> openTeam(mTeamAdapter.getItem(position)));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setTitle(getString(R.string.multi_title));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Signed in means the token is non-null and non-empty; any other value shows the login
        // layout and skips loading.
        boolean login = LoginActivity.mLoginToken != null && LoginActivity.mLoginToken.length() > 0;
        login_layout.setVisibility(login ? View.GONE : View.VISIBLE);
        team_layout.setVisibility(login ? View.VISIBLE : View.GONE);
        if (!login)
            return;
        // The server is only asked when the cache is null; otherwise the cached list is redrawn as
        // it is.
        if (teamItams == null)
            getTeamList();
        else
            displayTeamList();
    }

    /** The cached team with this id, or null (the list is not loaded, or the team is gone). */
    public static TeamItem findTeam(String teamId) {
        if (teamItams != null)
            for (TeamItem team : teamItams)
                if (team.getId().equals(teamId))
                    return team;
        return null;
    }

    void displayTeamList() {
        // The adapter keeps its own list, so changes to teamItams show up only after this
        // clear-and-refill.
        mTeamAdapter.clear();
        mTeamAdapter.addAll(teamItams);
        // The empty-state text is visible only when the cached list has zero teams.
        empty_tv.setVisibility(teamItams.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Loads the user's teams into teamItams. */
    public void getTeamList() {
        MainActivity main = (MainActivity) getActivity();
        main.showProgress();
        Utils.request(main, main::dismissProgress, () -> JMF_network.getTeamList(), answer -> {
            // Expects the reply shape result.rows; each row is mapped to a TeamItem by Gson field
            // names.
            JsonArray rows = ((JsonObject) answer).getAsJsonObject("result").getAsJsonArray("rows");
            ArrayList<TeamItem> teams = new ArrayList<>();
            Gson gson = new Gson();
            for (int i = 0; i < rows.size(); i++)
                teams.add(gson.fromJson(rows.get(i), TeamItem.class));
            // The new list replaces the cache whole, so teams removed on the server drop out.
            teamItams = teams;
            // A reply may arrive after the fragment is detached; the cache is still set, so the
            // next onResume shows it.
            if (isAdded())
                displayTeamList();
        });
    }

    public void dialogCreateTeam() {
        mDialog = new Dialog(getActivity(), R.style.Theme_TransparentBackground);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_make_team, null, false);
        EditText edt = dialogView.findViewById(R.id.edt);
        dialogView.findViewById(R.id.cancel).setOnClickListener(v -> mDialog.dismiss());
        dialogView.findViewById(R.id.create).setOnClickListener(v -> {
            String name = edt.getText().toString().trim();
            // Names are trimmed first, so an all-space name is refused too; the dialog stays open
            // for another try.
            if (name.length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.multi_input_team_name), Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog closes before the request is sent, so a failed request leaves nothing to
            // retry in the dialog.
            mDialog.dismiss();
            createTeam(name);
        });
        mDialog.setContentView(dialogView);
        mDialog.show();
    }

    /** Creates a team led by the user and adds it to the list. */
    public void createTeam(String name) {
        MainActivity main = (MainActivity) getActivity();
        main.showProgress();
        Utils.request(main, main::dismissProgress, () -> JMF_network.createTeam(name), answer -> {
            JsonObject team = ((JsonObject) answer).getAsJsonObject("result");
            // With no cache there is no list to append to, so the full list is fetched instead of
            // starting a list that holds only the new team.
            if (teamItams == null) {
                if (isAdded())
                    getTeamList();
                return;
            }
            // The new team is appended to the end of the cached list.
            teamItams.add(new Gson().fromJson(team, TeamItem.class));
            if (isAdded())
                displayTeamList();
        });
    }

    /** Fetches the team's root folder and hands it to the team storage screen. */
    public void openTeam(TeamItem team) {
        MainActivity main = (MainActivity) getActivity();
        main.showProgress();
        Utils.request(main, main::dismissProgress, () -> JMF_network.getRootPath(team.getId()), answer -> {
            Log.i("JMF getRootPath", "=>=>" + ((JsonObject) answer).toString());
            JsonObject resultObj = ((JsonObject) answer).getAsJsonObject("result");
            JsonObject currentObj = resultObj.getAsJsonObject("current");

            CurrentItem currentItem = new CurrentItem();
            currentItem.setObjectId(currentObj.get("object_id").getAsString());
            currentItem.setNode(currentObj.get("node").getAsString());
            currentItem.setName(currentObj.get("name").getAsString());
            // A team root has no category, so the id is set to the empty string.
            currentItem.setCategoryId("");
            currentItem.setSize(currentObj.get("size").getAsString());
            currentItem.setRegdate(Utils.formatDate(currentObj.get("regdate").getAsString()));
            currentItem.setModified(Utils.formatDate(currentObj.get("modified").getAsString()));

            JsonObject listsObj = resultObj.getAsJsonObject("lists");
            // Tells StorageFragment, through its static flag, whether more pages follow this first
            // page of rows.
            StorageFragment.isLastpage = listsObj.get("lastpage").getAsBoolean();
            JsonArray rowArray = listsObj.getAsJsonArray("rows");

            ArrayList<FileItem> fileItems = new ArrayList<>();
            for (int i = 0; i < rowArray.size(); i++) {
                JsonObject cell = rowArray.get(i).getAsJsonObject();
                FileItem item = new FileItem();
                // Each item carries its team id, which later requests such as
                // FileDownLoadService's download and delete pass to the server.
                item.setTeamId(team.getId());
                item.setId(cell.get("object_id").getAsString());
                item.setSObjectType(cell.get("object_type").getAsString());
                item.setSNode(cell.get("node").getAsString());
                item.setName(cell.get("name").getAsString());
                item.setSCreator(cell.get("creator").getAsString());
                item.setSCreatorName(cell.get("creator_name").getAsString());
                item.setSMemo(cell.get("memo").getAsString());
                item.setSize(cell.get("size").getAsString());
                item.setSExtension(cell.get("extension").getAsString());
                item.setSThumbnail(cell.get("thumbnail").getAsString());
                item.setSUrlPath(cell.get("url_path").getAsString());
                item.setRegDate(Utils.formatDate(cell.get("regdate").getAsString()));
                item.setSModifedDate(Utils.formatDate(cell.get("modified").getAsString()));
                fileItems.add(item);
            }
            // The storage screen opens only once the whole reply has been parsed.
            main.openStorage(team, new StorageListItem(currentItem, fileItems));
        });
    }
}
