/*
 * Collects e-mail addresses to add to the team passed in through the intent, lets the user queue
 * and remove them in an on-screen list, and then sends them to the server one request at a time.
 * The add button checks each address in turn: it must not be empty, it must match the e-mail
 * pattern, and it must not already be a team member or already be queued. Each accepted address
 * becomes a row whose view tag holds the address, and these tags are the only record of the queue.
 * The send button copies the tags into a stack, and addMember sends one popped address per
 * request, calling itself again from the success callback until the stack is empty, then shows a
 * completion dialog that closes the screen. The current request subscription is kept so that
 * onDestroy can unsubscribe it.
 */
package zenrarex.com.tmfilemanager.activity.team;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Stack;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.TeamItem;
import zenrarex.com.tmfilemanager.data.UserItem;
import zenrarex.com.tmfilemanager.network.JMF_network;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class MemberAddActivity extends AppCompatActivity {
    /**
     * Team read from the "TeamItem" intent extra; its id goes with every request and its user list
     * is used for the duplicate check.
     */
    TeamItem mTeam;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_add);
        mTeam = (TeamItem)getIntent().getSerializableExtra("TeamItem");
        LinearLayout title_left_btn = (LinearLayout) findViewById(R.id.title_left_btn);
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberAddActivity.this.onBackPressed();
            }
        });
        email_edt = (EditText)findViewById(R.id.email_edt);
        member_add_btn = (TextView)findViewById(R.id.member_add_btn);
        member_add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strEmail = email_edt.getText().toString();
                // The checks stop at the first failure, leaving the text in the field; matching
                // uses exact equals, so addresses that differ only in letter case count as
                // different.
                if(strEmail.length() == 0){
                    Utils.notiAlert(MemberAddActivity.this, getString(R.string.login_input_email));
                    return;
                }
                if(!Utils.emailvalidate(strEmail)){
                    Utils.notiAlert(MemberAddActivity.this, getString(R.string.team_add_member_err_email_pattern));
                    return;
                }
                ArrayList<UserItem> userItems = mTeam.getUserList();
                for(UserItem item:userItems){
                    if(item.getEmail().equals(strEmail)){
                        Utils.notiAlert(MemberAddActivity.this, getString(R.string.team_add_member_email_duplicate_noti));
                        return;
                    }
                }
                // Queued addresses exist only as row tags, so duplicates are found by scanning the
                // list's children.
                int cnt = add_member_contents_list.getChildCount();
                for(int i =0;i<cnt;i++){
                    String email = (String)add_member_contents_list.getChildAt(i).getTag();
                    if(strEmail.equals(email)){
                        Utils.notiAlert(MemberAddActivity.this, getString(R.string.team_add_member_email_duplicate_noti2));
                        return;
                    }
                }
                final View innerView = LayoutInflater.from(MemberAddActivity.this).inflate(R.layout.list_team_member_add_item,null,false);
                TextView email_tv = (TextView)innerView.findViewById(R.id.email_tv);
                ImageView delete_iv = (ImageView)innerView.findViewById(R.id.delete_iv);
                email_tv.setText(strEmail);
                delete_iv.setTag(strEmail);
                // The row tag is what the duplicate check, the delete handler and the send button
                // read; the same address on the delete icon tells the handler which row to remove.
                innerView.setTag(strEmail);
                delete_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is found by matching its tag rather than by a stored index,
                        // because rows shift down whenever a new entry is put on top; the
                        // duplicate check keeps the match unique.
                        int cnt = add_member_contents_list.getChildCount();
                        String email = (String)v.getTag();
                        for(int j = 0;j<cnt;j++){
                            String strEmail = (String)add_member_contents_list.getChildAt(j).getTag();
                            if(strEmail.equals(email)){
                                add_member_contents_list.removeViewAt(j);
                                return;
                            }
                        }
                    }
                });
                email_edt.setText("");
                // Rebuild the list so the new entry appears at the top
                ArrayList<View> viewList = new ArrayList<>();
                // Example: rows A,B (A on top) are collected as B,A, the new row N is appended to
                // give B,A,N, and re-adding from the end yields N,A,B.
                for (int j=add_member_contents_list.getChildCount()-1;j >= 0;j--){
                    View view = add_member_contents_list.getChildAt(j);
                    viewList.add(view);
                }
                viewList.add(innerView);
                add_member_contents_list.removeAllViews();
                for (int j=viewList.size()-1;j >= 0;j--){
                    add_member_contents_list.addView(viewList.get(j));
                }
            }
        });
        // Found here, after the listeners are set, but before any click can reach them; clearing
        // it starts the queue empty.
        add_member_contents_list = (LinearLayout)findViewById(R.id.add_member_contents_list);
        add_member_contents_list.removeAllViews();
        send_email_btn = (RelativeLayout) findViewById(R.id.send_email_btn);
        send_email_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh stack on each press; rows are pushed top to bottom, so with rows N,A,B
                // the stack is N,A,B and B is sent first.
                addUserStack = new Stack<>();
                int cnt = add_member_contents_list.getChildCount();
                if(cnt > 0){
                    for (int i =0;i<cnt;i++){
                        String strEmail = (String)add_member_contents_list.getChildAt(i).getTag();
                        addUserStack.add(strEmail);
                    }
                    addMember();
                }else{
                    Toast.makeText(MemberAddActivity.this,getString(R.string.team_add_member_add_email),Toast.LENGTH_SHORT).show();
                }
            }
        });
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
        // Stops a pending request from calling back into addMember or showing toasts after the
        // screen is gone.
        if(mSubscription != null){
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }
    EditText email_edt;
    TextView member_add_btn;
    LinearLayout add_member_contents_list;
    RelativeLayout send_email_btn;
    Stack<String> addUserStack;
    Dialog progressDialog;
    public void showProgress(){
        // The null check turns the call into a no-op while the dialog is up, so each recursive
        // addMember step reuses the same dialog.
        if(progressDialog == null){
            progressDialog = Utils.Progress(this, "", "Login...", false);
            progressDialog.show();
        }
    }
    public void dismissProgress(){
        if(progressDialog!=null){
            progressDialog.dismiss();
            // Clearing the field lets a later showProgress create a new dialog.
            progressDialog = null;
        }
    }
    // Sends the queued addresses one request at a time, then shows the completion dialog
    public void addMember(){
        try {
            if(addUserStack.size()>0){
                showProgress();
                // Reads the top address, and the pop on the next line removes that same element.
                String email = addUserStack.get(addUserStack.size()-1);
                addUserStack.pop();
                // Each new subscription replaces the previous one here, so onDestroy can reach
                // only the latest request.
                mSubscription = JMF_network.addTeamMember(mTeam.getId(),email).flatMap(data ->
                        Observable.just(data)
                ).doOnError(error -> {
                    dismissProgress();
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
                    // data.first is the success flag and data.second the JSON reply; a true flag
                    // reports RESULT_OK to the caller. The next address is sent whether the flag
                    // is true or false, so only an error emitted by the request ends the chain,
                    // leaving the remaining addresses unsent.
                    if((Boolean)data.first){
                        setResult(RESULT_OK);
                        Log.i("JMF addTeamMember", "=>=>"+((JsonObject)data.second).toString());
                        JsonObject json = ((JsonObject)data.second).getAsJsonObject("result");
                    }
                    addMember();
                }, throwable -> {
                    dismissProgress();
                    throwable.printStackTrace();
                    Toast.makeText(MemberAddActivity.this,"Sever URL Error...",Toast.LENGTH_SHORT).show();
                });
            }else{
                // Reached only after the last queued address has been handled, because the send
                // button calls addMember only when the list has at least one row.
                dismissProgress();
                mDialog = new Dialog(this, R.style.Theme_TransparentBackground);
                final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_base_one_button, null, false);
                TextView title = (TextView) dialogView.findViewById(R.id.title);
                title.setText(getResources().getString(R.string.dialog_notice));
                TextView content = (TextView) dialogView.findViewById(R.id.content);
                content.setText(getString(R.string.team_add_member_complete));
                TextView ok = (TextView) dialogView.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mDialog != null){
                            mDialog.dismiss();
                        }
                        MemberAddActivity.this.finish();
                    }
                });
                // Not cancelable, so OK, which finishes the activity, is the only way out.
                mDialog.setCancelable(false);
                mDialog.setContentView(dialogView);
                mDialog.show();
            }
        }catch (Exception error){
            // Catches exceptions thrown while building the request or the dialog; the subscription
            // callbacks run later and report errors through their own handler.
            dismissProgress();
            error.printStackTrace();
            Toast.makeText(this,"Sever URL Error...",Toast.LENGTH_SHORT).show();
        }
    }
    Dialog mDialog;
    Subscription mSubscription;
}
