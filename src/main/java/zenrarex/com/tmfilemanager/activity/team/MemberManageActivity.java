/*
 * Shows one team member's profile and offers the actions that fit who is viewing: deleting the
 * team, removing a member, leaving the team, resending a join email, or, when no member is passed,
 * renaming the logged-in user. onCreate reads the UserItem, TeamItem and Leader extras, fills the
 * views and wires each button to a confirm or input dialog. The dialog then calls a request method
 * that subscribes to a JMF_network observable and handles the result on the main thread. All
 * dialogs share the mDialog field, and all requests share progressDialog. A successful delete,
 * remove or leave edits the static MultiFragment.teamItams list, sets RESULT_OK and closes the
 * screen.
 */
package zenrarex.com.tmfilemanager.activity.team;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.JsonObject;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.LoginActivity;
import zenrarex.com.tmfilemanager.common.AlertCallback;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.data.UserItem;
import zenrarex.com.tmfilemanager.fagment.MultiFragment;
import zenrarex.com.tmfilemanager.network.JMF_network;
import zenrarex.com.tmfilemanager.utils.PreferenceHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * One screen for two cases: a member of a team (UserItem and TeamItem extras present) or the
 * logged-in user's own account (no UserItem extra).
 */
public class MemberManageActivity extends AppCompatActivity {

    TextView user_email_tv, user_name_tv, user_level_tv, member_name_tv, member_regdate_tv, member_remove_tv;
    LinearLayout member_remove_btn, resend_join_email_btn, team_leader_layout;
    boolean leader = false;
    ImageView rename_arrow;
    /**
     * Holds the most recent spinner from showProgress, so dismissProgress can close only that one.
     */
    Dialog progressDialog;
    /**
     * Shared by every dialog method: each call replaces it, and the cancel, ok and create handlers
     * dismiss the dialog through this field.
     */
    Dialog mDialog;
    /**
     * Both are filled from intent extras in onCreate and stay null when the extra is absent; mUser
     * being null is what selects the own-account mode.
     */
    TeamItem mTeam;
    UserItem mUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_manage_info);

        // The null check keeps mUser null, not a failed cast, when the caller sends no member.
        if(getIntent().getSerializableExtra("UserItem") != null) {
            mUser = (UserItem)getIntent().getSerializableExtra("UserItem");
        }
        if(getIntent().getSerializableExtra("TeamItem") != null) {
            mTeam = (TeamItem)getIntent().getSerializableExtra("TeamItem");
        }
        // Defaults to false when the caller omits the extra.
        leader = getIntent().getBooleanExtra("Leader", false);

        LinearLayout title_left_btn = (LinearLayout)findViewById(R.id.title_left_btn);
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        final ImageView profile_iv = (ImageView)findViewById(R.id.profile_iv);
        if(mUser == null || LoginActivity.mUserEmail.equals(mUser.getEmail())) {
            profile_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        // The thumbnail is requested only for a non-empty URL; otherwise the ImageView keeps
        // whatever the layout sets. The placeholder is shown while Glide loads.
        if(mUser != null && mUser.getProfileThumb() != null && mUser.getProfileThumb().length() > 0) {
            Glide.with(this)
                    .load(mUser.getProfileThumb())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.mipmap.user_none)
                    .into(new BitmapImageViewTarget(profile_iv) {
                        // Overriding setResource wraps the centre-cropped bitmap in a circular
                        // drawable, so the avatar appears round rather than square.
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            profile_iv.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }

        user_email_tv = (TextView)findViewById(R.id.user_email_tv);
        // Without a member, the logged-in user's email from LoginActivity is shown instead.
        if(mUser != null) {
            user_email_tv.setText(mUser.getEmail());
        } else {
            user_email_tv.setText(LoginActivity.mUserEmail);
        }
        member_name_tv = (TextView)findViewById(R.id.member_name_tv);
        // Status 0 shows a red "not signed up" label in place of the name; any other status shows
        // the member's name. With no member, the layout's own text stays.
        if(mUser != null && mUser.getStatus() == 0) {
            member_name_tv.setText(getString(R.string.team_info_not_sign_up));
            member_name_tv.setTextColor(getResources().getColorStateList(R.color.main_font_color_red));
        } else if(mUser != null) {
            member_name_tv.setText(mUser.getName());
        }
        member_regdate_tv = (TextView)findViewById(R.id.member_regdate_tv);
        user_name_tv = (TextView)findViewById(R.id.user_name_tv);
        user_level_tv = (TextView)findViewById(R.id.user_level_tv);
        if(mUser != null) {
            // The registration date is shown exactly as the UserItem holds it, with no formatting.
            member_regdate_tv.setText(mUser.getRegdate());
        }
        member_remove_tv = (TextView)findViewById(R.id.member_remove_tv);
        resend_join_email_btn = (LinearLayout)findViewById(R.id.resend_join_email_btn);
        team_leader_layout = (LinearLayout)findViewById(R.id.team_leader_layout);
        member_remove_btn = (LinearLayout)findViewById(R.id.member_remove_btn);
        // Worked decision: if the viewer leads the team (mTeam.getTeamLeader) and views themself,
        // the button deletes the team. If the leader views someone else, it removes that member,
        // and resend appears only for status 0. A non-leader viewing themself gets a leave button,
        // and a non-leader viewing someone else gets no button.
        if(mUser != null) {
            if(mTeam.getTeamLeader()) {
                // The viewer is identified by comparing the static logged-in email with the
                // member's email.
                if(LoginActivity.mUserEmail.equals(mUser.getEmail())) {
                    resend_join_email_btn.setVisibility(View.GONE);
                    member_remove_tv.setText(getString(R.string.member_manage_team_remove));
                    member_remove_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeTeamDialog();
                        }
                    });
                } else {
                    // Only members with status 0 can be sent the join email again; otherwise the
                    // button is hidden.
                    if(mUser.getStatus() == 0) {
                        resend_join_email_btn.setVisibility(View.VISIBLE);
                        resend_join_email_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestResendEmail(mTeam.getId(), mUser.getMemberID());
                            }
                        });
                    } else {
                        resend_join_email_btn.setVisibility(View.GONE);
                    }
                    member_remove_tv.setText(getString(R.string.member_manage_member_remove));
                    member_remove_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeMemberDialog();
                        }
                    });
                }
            } else {
                // Non-leaders can never resend join emails.
                resend_join_email_btn.setVisibility(View.GONE);
                if (LoginActivity.mUserEmail.equals(mUser.getEmail())) {
                    member_remove_tv.setText(getString(R.string.member_manage_member_leave));
                    member_remove_btn.setVisibility(View.VISIBLE);
                    member_remove_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            leaveMemberDialog();
                        }
                    });
                } else {
                    member_remove_btn.setVisibility(View.GONE);
                }
                // The leader badge is set only in this non-leader branch. In the leader branch its
                // visibility is left as the layout defines it.
                if (mUser.getLeader()) {
                    team_leader_layout.setVisibility(View.VISIBLE);
                } else {
                    team_leader_layout.setVisibility(View.GONE);
                }
            }
        } else {
            // This runs only when no UserItem was passed, that is, when the screen is about the
            // logged-in user, who can change the name.
            user_name_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userNameDialog();
                }
            });
            // Loads the name and grade for the own-account view; a tap on the name opens the
            // rename dialog.
            getUserInfo();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for request code 1004 is passed up to this screen's caller, and the screen
        // closes. Any other code, or a non-OK result, just falls through to the superclass.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 1004: {
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the logged-in user's profile. result.first tells success; on success result.second
     * is a JsonObject whose "result" object holds "name" and "grade", and on failure result.second
     * is a message String shown as a toast.
     */
    public void getUserInfo() {
        showProgress();
        // The catch covers exceptions thrown while building the observable; errors emitted later
        // reach the throwable lambda instead.
        try {
            // flatMap with Observable.just passes each result on unchanged, and observeOn moves
            // the subscriber to the main thread, which the view and toast updates need.
            JMF_network.getUserInfo()
                    .flatMap(result -> Observable.just(result))
                    .doOnError(throwable -> dismissProgress())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        dismissProgress();
                        if(result.first) {
                            Log.i("JMF_getUserInfo", "=>=>" + ((JsonObject)(result.second)).toString());
                            // Reads the nested "result" object. The name and grade labels are only
                            // filled here, so they stay empty until this succeeds.
                            JsonObject info = ((JsonObject)(result.second)).getAsJsonObject("result");

                            user_name_tv.setText(info.get("name").getAsString());
                            user_level_tv.setText(info.get("grade").getAsString());
                        } else {
                            Toast.makeText(this, (String)result.second, Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> {
                        dismissProgress();
                        throwable.printStackTrace();
                    });
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            Toast.makeText(MemberManageActivity.this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the new name to the server. On success it updates the label, the static
     * LoginActivity.mUserName and the stored "user_name" preference, so the new name is also kept
     * across restarts.
     */
    public void setUserInfo(String userName) {
        showProgress();
        try {
            JMF_network.modifyUserInfo(userName)
                    .flatMap(result -> Observable.just(result))
                    .doOnError(throwable -> dismissProgress())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        dismissProgress();
                        if(result.first) {
                            Log.i("JMF_modifyUserInfo", "=>=>" + ((JsonObject)(result.second)).toString());
                            user_name_tv.setText(userName);
                            LoginActivity.mUserName = userName;
                            PreferenceHelper.putString("user_name", userName);
                            // Marks the change for the caller but leaves the screen open; the
                            // result is delivered whenever the user goes back.
                            setResult(RESULT_OK);
                        } else {
                            Toast.makeText(this, (String)result.second, Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> {
                        dismissProgress();
                        throwable.printStackTrace();
                    });
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            Toast.makeText(MemberManageActivity.this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for the logged-in user's new name; an empty name is refused.
     */
    public void userNameDialog() {
        // Reuses the new-folder layout as a one-field input form. Its "create" button acts as
        // save.
        mDialog = new Dialog(this, R.style.Theme_TransparentBackground);
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_new_folder, null, false);

        ((TextView)customView.findViewById(R.id.title)).setText(getResources().getString(R.string.member_join_name));
        final EditText edt = (EditText)customView.findViewById(R.id.edt);
        // The field starts with the currently shown name, so the user edits it rather than
        // retyping it.
        edt.setText(user_name_tv.getText());
        ((TextView)customView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDialog != null) mDialog.dismiss();
            }
        });
        ((TextView)customView.findViewById(R.id.create)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a blank entry such as "   " become "", which the length check
                // refuses with a toast. The dialog stays open for another try.
                String userName = edt.getText().toString().trim();
                if(userName.length() == 0) {
                    Toast.makeText(MemberManageActivity.this, getResources().getString(R.string.dialog_sign_up_input_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is closed before the request starts, so the progress spinner is not
                // hidden behind it.
                if(mDialog != null) mDialog.dismiss();
                setUserInfo(userName);
            }
        });
        mDialog.setContentView(customView);
        mDialog.show();
    }

    /**
     * 팀을 삭제하는 팝업을 출력한다
     */
    public void removeTeamDialog() {
        // Confirmation before deleting the whole team; cancel only closes the dialog.
        mDialog = new Dialog(this, R.style.Theme_TransparentBackground);
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_base, null, false);

        ((TextView)customView.findViewById(R.id.title)).setText(getResources().getString(R.string.member_manage_team_remove));
        ((TextView)customView.findViewById(R.id.content)).setText(getResources().getString(R.string.member_manage_team_remove_message));
        ((TextView)customView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDialog != null) mDialog.dismiss();
            }
        });
        ((TextView)customView.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDialog != null) mDialog.dismiss();
                // The team id comes from the TeamItem passed in the intent.
                requestTeamRemove(mTeam.getId());
            }
        });
        mDialog.setContentView(customView);
        mDialog.show();
    }

    /**
     * Deletes the team on the server. On success an alert is shown, and only its ok callback
     * updates the shared list and closes the screen; cancle does nothing, so the screen stays
     * open.
     */
    public void requestTeamRemove(String teamID) {
        showProgress();
        try {
            JMF_network.deleteTeam(teamID)
                    .flatMap(result -> Observable.just(result))
                    .doOnError(throwable -> dismissProgress())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        dismissProgress();
                        if(result.first) {
                            Log.i("JMF deleteTeam", "=>=>" + ((JsonObject)(result.second)).toString());
                            Utils.notiAlert(MemberManageActivity.this, getString(R.string.member_manage_team_remove_complete), new AlertCallback() {
                                @Override
                                public void ok(Object data, Object extra) {
                                    // Removes the first entry with a matching id and stops. For
                                    // example, with teams [A, B, C] and teamID B, index 1 is
                                    // removed, leaving [A, C].
                                    for(int i = 0; i < MultiFragment.teamItams.size(); i++) {
                                        if(teamID.equals(MultiFragment.teamItams.get(i).getId())) {
                                            MultiFragment.teamItams.remove(i);
                                            break;
                                        }
                                    }
                                    // RESULT_OK tells the caller that the shared team list
                                    // changed.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void cancle(Object data) {
                                }
                            });
                        } else {
                            Toast.makeText(this, (String)result.second, Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> {
                        dismissProgress();
                        throwable.printStackTrace();
                    });
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            Toast.makeText(MemberManageActivity.this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 팀에서 회원을 삭제하는 팝업을 출력한다
     */
    public void removeMemberDialog() {
        // Confirmation before removing the shown member from the team, used only by a leader
        // viewing someone else.
        mDialog = new Dialog(this, R.style.Theme_TransparentBackground);
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_base, null, false);

        ((TextView)customView.findViewById(R.id.title)).setText(getResources().getString(R.string.member_manage_member_remove));
        ((TextView)customView.findViewById(R.id.content)).setText(getResources().getString(R.string.member_manage_member_remove_message));
        ((TextView)customView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDialog != null) mDialog.dismiss();
            }
        });
        ((TextView)customView.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDialog != null) mDialog.dismiss();
                // Uses the ids of the team and member passed in the intent.
                requestMemeberRemove(mTeam.getId(), mUser.getMemberID());
            }
        });
        mDialog.setContentView(customView);
        mDialog.show();
    }

    /**
     * Removes one member on the server. After the alert's ok, it removes the member from the
     * matching team's user list in the shared static list, then closes with RESULT_OK.
     */
    public void requestMemeberRemove(String teamID, String memberID) {
        showProgress();
        try {
            JMF_network.deleteTeamMember(teamID, memberID)
                    .flatMap(result -> Observable.just(result))
                    .doOnError(throwable -> dismissProgress())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        dismissProgress();
                        if(result.first) {
                            Log.i("JMF deleteTeamMember", "=>=>" + ((JsonObject)(result.second)).toString());
                            Utils.notiAlert(MemberManageActivity.this, getString(R.string.member_manage_member_remove_complete), new AlertCallback() {
                                @Override
                                public void ok(Object data, Object extra) {
                                    for(int i = 0; i < MultiFragment.teamItams.size(); i++) {
                                        if(mTeam.getId().equals(MultiFragment.teamItams.get(i).getId())) {
                                            // The break right after remove is needed: continuing a
                                            // for-each loop after changing the list would throw
                                            // ConcurrentModificationException.
                                            for(UserItem user : MultiFragment.teamItams.get(i).getUserList()) {
                                                if(user.getMemberID().equals(memberID)) {
                                                    MultiFragment.teamItams.get(i).getUserList().remove(user);
                                                    // mTeam is pointed at the shared list's entry, which
                                                    // now lacks the removed member.
                                                    mTeam = MultiFragment.teamItams.get(i);
                                                    break;
                                                }
                                            }
                                            // Only the first team with a matching id is searched;
                                            // the outer loop stops whether or not a member
                                            // matched.
                                            break;
                                        }
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void cancle(Object data) {
                                }
                            });
                        } else {
                            Toast.makeText(this, (String)result.second, Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> {
                        dismissProgress();
                        throwable.printStackTrace();
                    });
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            Toast.makeText(MemberManageActivity.this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 로그인중인 회원이 자기 자신을 팀에서 나가게 한다.
     */
    public void leaveMemberDialog() {
        // Confirmation for the logged-in member leaving a team they do not lead.
        mDialog = new Dialog(this, R.style.Theme_TransparentBackground);
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_base, null, false);

        ((TextView)customView.findViewById(R.id.title)).setText(getResources().getString(R.string.member_manage_member_leave));
        ((TextView)customView.findViewById(R.id.content)).setText(getResources().getString(R.string.member_manage_member_leave_info));
        ((TextView)customView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDialog != null) mDialog.dismiss();
            }
        });
        ((TextView)customView.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDialog != null) mDialog.dismiss();
                requestMemeberLeave(mTeam.getId(), mUser.getMemberID());
            }
        });
        mDialog.setContentView(customView);
        mDialog.show();
    }

    /**
     * Removes the logged-in member from the team on the server. After the alert's ok, the whole
     * team is dropped from the shared list, since the user no longer belongs to it.
     */
    public void requestMemeberLeave(String teamID, String memberID) {
        showProgress();
        try {
            JMF_network.leaveTeamMember(teamID, memberID)
                    .flatMap(result -> Observable.just(result))
                    .doOnError(throwable -> dismissProgress())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        dismissProgress();
                        if(result.first) {
                            Log.i("JMF requestMemeberLeave", "=>=>" + ((JsonObject)(result.second)).toString());
                            Utils.notiAlert(MemberManageActivity.this, getString(R.string.member_manage_member_leave_complete), new AlertCallback() {
                                @Override
                                public void ok(Object data, Object extra) {
                                    // Matches on mTeam's id, not on the teamID argument; both come
                                    // from the same TeamItem when called from leaveMemberDialog.
                                    for(int i = 0; i < MultiFragment.teamItams.size(); i++) {
                                        if(mTeam.getId().equals(MultiFragment.teamItams.get(i).getId())) {
                                            MultiFragment.teamItams.remove(i);
                                            break;
                                        }
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void cancle(Object data) {
                                }
                            });
                        } else {
                            Toast.makeText(this, (String)result.second, Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> {
                        dismissProgress();
                        throwable.printStackTrace();
                    });
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            Toast.makeText(MemberManageActivity.this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 가입을 하지 않은 사용자에게 이메일을 땅기는 함수
     */
    public void requestResendEmail(String teamID, String memberID) {
        showProgress();
        try {
            // The request needs both the team id and the member id of the status 0 member.
            JMF_network.reSendJoinMail(teamID, memberID)
                    .flatMap(result -> Observable.just(result))
                    .doOnError(throwable -> dismissProgress())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        dismissProgress();
                        if(result.first) {
                            Log.i("JMF reSendJoinMail", "=>=>" + ((JsonObject)(result.second)).toString());
                            // On success only an alert is shown, with no callback. The screen
                            // stays open and the caller's result is not changed.
                            Utils.notiAlert(MemberManageActivity.this, getString(R.string.team_info_resend_joinmail_complete));
                        } else {
                            Toast.makeText(this, (String)result.second, Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> {
                        dismissProgress();
                        throwable.printStackTrace();
                    });
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            Toast.makeText(MemberManageActivity.this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call builds a new dialog and overwrites the field, so every request pairs one
     * showProgress with its own dismissProgress.
     */
    public void showProgress() {
        progressDialog = Utils.Progress(this, "", "Login...", false);
        progressDialog.show();
    }

    public void dismissProgress() {
        // The null check covers a call before any showProgress. Both doOnError and the error
        // lambda call this, so it can run twice for one failure.
        if(progressDialog != null) progressDialog.dismiss();
    }
}
