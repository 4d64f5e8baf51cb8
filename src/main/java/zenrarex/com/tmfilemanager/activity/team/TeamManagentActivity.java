/*
 * Shows and edits one team's state, all read from and written back to the TeamItem passed in the
 * "TeamItem" extra. onCreate wires the buttons and calls getTeamInfo, which copies the leader
 * flag, join settings, trash days and wait list onto mTeam, redraws the settings and wait list,
 * then calls getMemberList; that call fills the member rows and copies the members and wait list
 * into the matching team held by MultiFragment. Each network call goes through Utils.request with
 * showProgress before it and dismissProgress passed along. Changes made here or on the screens it
 * opens set RESULT_OK so the caller sees them.
 */
package zenrarex.com.tmfilemanager.activity.team;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.trash.TeamTrashListActivity;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.data.UserItem;
import zenrarex.com.tmfilemanager.fagment.MultiFragment;
import zenrarex.com.tmfilemanager.network.JMF_network;

/**
 * Team management for the team passed in the "TeamItem" extra: members (open one, add new ones),
 * join requests waiting for the leader, the team settings and the team trash.
 */
public class TeamManagentActivity extends AppCompatActivity {
    /**
     * Request codes for the screens opened from here; onActivityResult reloads the team only for
     * the member info and member add codes.
     */
    public static final int REQUEST_MEMBER_INFO = 1003;
    public static final int REQUEST_MEMBER_ADD = 1007;
    public static final int REQUEST_TRASH = 1008;

    /**
     * Team being managed, taken from the launching intent; network results are written onto this
     * same object and it is passed on to each screen opened from here.
     */
    TeamItem mTeam;
    LinearLayout member_list, wait_layout, wait_list, settings_layout;
    RadioGroup join_rule_group;
    EditText join_domain_edt, trash_option_edt;
    /**
     * Non-null only while a progress dialog is showing; showProgress and dismissProgress use it as
     * the guard.
     */
    Dialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_managent);
        // Nothing below checks for null, so the launching intent must carry a TeamItem under this
        // key.
        mTeam = (TeamItem) getIntent().getSerializableExtra("TeamItem");

        ((LinearLayout) findViewById(R.id.title_left_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title_tv)).setText(mTeam.getTeamName());
        member_list = (LinearLayout) findViewById(R.id.member_list);
        wait_layout = (LinearLayout) findViewById(R.id.wait_layout);
        wait_list = (LinearLayout) findViewById(R.id.wait_list);
        settings_layout = (LinearLayout) findViewById(R.id.settings_layout);
        join_rule_group = (RadioGroup) findViewById(R.id.join_rule_group);
        join_domain_edt = (EditText) findViewById(R.id.join_domain_edt);
        trash_option_edt = (EditText) findViewById(R.id.trash_option_edt);

        ((TextView) findViewById(R.id.member_add_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamManagentActivity.this, MemberAddActivity.class);
                intent.putExtra("TeamItem", mTeam);
                startActivityForResult(intent, REQUEST_MEMBER_ADD);
            }
        });
        ((TextView) findViewById(R.id.trash_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamManagentActivity.this, TeamTrashListActivity.class);
                intent.putExtra("TeamItem", mTeam);
                startActivityForResult(intent, REQUEST_TRASH);
            }
        });
        ((TextView) findViewById(R.id.settings_save_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        // Views are bound before this call because its result callback fills them.
        getTeamInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, or a cancelled result, leaves both the screen and this activity's
        // own result unchanged.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_MEMBER_INFO || requestCode == REQUEST_MEMBER_ADD)) {
            // Passes the change on to whoever opened this screen.
            setResult(RESULT_OK);
            // A deleted or left team is already gone from the shared list, so this screen closes.
            if (MultiFragment.findTeam(mTeam.getId()) == null) {
                finish();
            } else {
                getTeamInfo();
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_TRASH) {
            // The trash screen changes nothing shown here, so only the result is passed on and
            // nothing is reloaded.
            setResult(RESULT_OK);
        }
    }

    /**
     * Loads the team settings and the waiting join requests, then the member list.
     */
    public void getTeamInfo() {
        showProgress();
        Utils.request(this, this::dismissProgress, () -> JMF_network.getTeamInfo(mTeam.getId()), answer -> {
            Log.i("JMF getTeamInfo", "=>=>" + answer.toString());
            // Only the fields copied below are taken from the reply; the team name and id already
            // on mTeam are kept.
            TeamItem info = new Gson().fromJson(((JsonObject) answer).getAsJsonObject("result"), TeamItem.class);
            mTeam.setTeamLeader(info.getTeamLeader());
            mTeam.setJoinRule(info.getJoinRule());
            mTeam.setJoinProtectDomain(info.getJoinProtectDomain());
            mTeam.setTrashOption(info.getTrashOption());
            // A missing wait list becomes an empty one, so displayWaitList can read its size and
            // loop over it without a null check.
            mTeam.setWaitList(info.getWaitList() != null ? info.getWaitList() : new ArrayList<UserItem>());
            displaySettings();
            displayWaitList();
            // Members are loaded only after this reply, so a failed team info request leaves the
            // member list as it was.
            getMemberList();
        });
    }

    public void getMemberList() {
        showProgress();
        Utils.request(this, this::dismissProgress, () -> JMF_network.getTeamMemberList(mTeam.getId()), answer -> {
            Log.i("JMF getTeamMemberList", "=>=>" + answer.toString());
            // The member rows are read from result.rows of the reply.
            ArrayList<UserItem> users = new Gson().fromJson(((JsonObject) answer).getAsJsonObject("result").getAsJsonArray("rows"),
                    new TypeToken<ArrayList<UserItem>>() {}.getType());
            mTeam.setUserList(users);
            // The shared team list is updated in place, so the storage screen shows
            // the new member count when it resumes, and the team list shows it too.
            TeamItem cached = MultiFragment.findTeam(mTeam.getId());
            if (cached != null) {
                cached.setUserList(users);
                cached.setMemberCount(users.size());
                cached.setWaitList(mTeam.getWaitList());
            }
            displayMemberList();
        });
    }

    /**
     * Rebuilds every row from mTeam's user list, so calling it again after a reload leaves no
     * stale rows.
     */
    public void displayMemberList() {
        member_list.removeAllViews();
        for (UserItem user : mTeam.getUserList()) {
            View view = LayoutInflater.from(this).inflate(R.layout.list_team_member_item, member_list, false);
            ((TextView) view.findViewById(R.id.member_name_tv)).setText(user.getStatus() == 0 ? getString(R.string.team_info_not_sign_up) : user.getName());
            ((TextView) view.findViewById(R.id.member_email_tv)).setText(user.getEmail());
            view.findViewById(R.id.member_leader_tv).setVisibility(user.getLeader() ? View.VISIBLE : View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TeamManagentActivity.this, MemberManageActivity.class);
                    // The member info screen gets the member, the team and the leader flag read by
                    // getTeamInfo; its RESULT_OK triggers a reload in onActivityResult.
                    intent.putExtra("UserItem", user);
                    intent.putExtra("TeamItem", mTeam);
                    intent.putExtra("Leader", mTeam.getTeamLeader());
                    startActivityForResult(intent, REQUEST_MEMBER_INFO);
                }
            });
            member_list.addView(view);
        }
    }

    /**
     * Only the leader sees the join requests, each with a button that accepts it.
     */
    public void displayWaitList() {
        wait_list.removeAllViews();
        // Rows are still built when the section is hidden; e.g. a non-leader with two requests
        // gets two rows inside a hidden layout.
        wait_layout.setVisibility(mTeam.getTeamLeader() && mTeam.getWaitList().size() > 0 ? View.VISIBLE : View.GONE);
        for (UserItem user : mTeam.getWaitList()) {
            View view = LayoutInflater.from(this).inflate(R.layout.list_team_wait_item, wait_list, false);
            ((TextView) view.findViewById(R.id.wait_email_tv)).setText(user.getName() + "(" + user.getEmail() + ")");
            view.findViewById(R.id.wait_confirm_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button carries its own request's member id, captured when the row is
                    // built.
                    confirmWaitMember(user.getMemberID());
                }
            });
            wait_list.addView(view);
        }
    }

    public void confirmWaitMember(String memberId) {
        showProgress();
        Utils.request(this, this::dismissProgress, () -> JMF_network.waitMemberConfirm(mTeam.getId(), memberId), answer -> {
            Toast.makeText(this, getString(R.string.team_manage_wait_confirm_complete), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            // A full reload follows, so the accepted user drops out of the wait list and, after
            // getMemberList, shows among the members.
            getTeamInfo();
        });
    }

    /**
     * Only the leader can change the join rule, the domain of a "protect" team and the number of
     * days the trash keeps its files.
     */
    public void displaySettings() {
        settings_layout.setVisibility(mTeam.getTeamLeader() ? View.VISIBLE : View.GONE);
        // Any join rule other than "public" or "protect", null included, checks the private
        // button.
        if ("public".equals(mTeam.getJoinRule())) {
            join_rule_group.check(R.id.join_rule_public);
        } else if ("protect".equals(mTeam.getJoinRule())) {
            join_rule_group.check(R.id.join_rule_protect);
        } else {
            join_rule_group.check(R.id.join_rule_private);
        }
        join_domain_edt.setText(mTeam.getJoinProtectDomain());
        // Concatenation turns the day count into text, e.g. 30 becomes "30".
        trash_option_edt.setText(mTeam.getTrashOption() + "");
    }

    public void saveSettings() {
        int checkedId = join_rule_group.getCheckedRadioButtonId();
        // Maps the checked button back to the rule string; with no button checked the id is -1,
        // which falls through to "private".
        String joinRule = checkedId == R.id.join_rule_public ? "public" : checkedId == R.id.join_rule_protect ? "protect" : "private";
        String domain = join_domain_edt.getText().toString();
        int trashOption;
        try {
            // ModifyTeamInfo does not send 0, so the team keeps the days it has.
            int days = Integer.parseInt(trash_option_edt.getText().toString());
            // E.g. a team keeping files 30 days and an entered 0 sends 30, and the field is later
            // reset to "30".
            trashOption = days != 0 ? days : mTeam.getTrashOption();
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.team_manage_trash_option_error), Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress();
        Utils.request(this, this::dismissProgress, () -> JMF_network.ModifyTeamInfo(mTeam.getId(), -1, joinRule, domain, null, trashOption), answer -> {
            // Local copies change only after the server accepts, so a failed request leaves mTeam
            // and the shared team as they were.
            mTeam.setJoinRule(joinRule);
            mTeam.setJoinProtectDomain(domain);
            mTeam.setTrashOption(trashOption);
            trash_option_edt.setText(trashOption + "");
            TeamItem cached = MultiFragment.findTeam(mTeam.getId());
            if (cached != null) {
                cached.setJoinRule(joinRule);
                cached.setJoinProtectDomain(domain);
                cached.setTrashOption(trashOption);
            }
            setResult(RESULT_OK);
            Toast.makeText(this, getString(R.string.team_manage_settings_complete), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * A second call while a dialog is showing creates no new one, so one dismissProgress closes
     * it.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = Utils.Progress(this, "", "Loading...", false);
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
