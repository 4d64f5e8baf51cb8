/*
 * Lets the user search for a team by name, shows the server's answer as a single row in
 * team_contents_list, and offers a way to join. For a public team, joining opens a dialog for a
 * message and then sends a join request. For a protect team, it joins directly and confirms with a
 * dialog. Each of the three requests shows the progress dialog and stores its subscription in
 * mSubscription. Each observes results on the main thread before touching views. A new request
 * replaces the stored subscription, so onDestroy cancels only the most recent one.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.LoginActivity;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.network.JMF_network;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SearchTeamActivity extends AppCompatActivity {
	EditText team_edt;
	LinearLayout team_contents_list;
	Dialog progressDialog;
	/**
	 * Shared by the join-message dialog and the join-complete dialog, so it refers to whichever
	 * was created last.
	 */
	Dialog mDialog;
	Subscription mSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_team);

		((LinearLayout) findViewById(R.id.title_left_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		team_edt = (EditText) findViewById(R.id.team_edt);
		// Passes a private option string to the input method; a keyboard that does not recognise
		// it simply ignores it.
		team_edt.setPrivateImeOptions("defaultInputmode=english;");

		team_contents_list = findViewById(R.id.team_contents_list);

		((TextView) findViewById(R.id.team_add)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String team_name = team_edt.getText().toString();

				// An empty field shows the hint toast and sends no request; text made only of
				// spaces still passes this check and is searched.
				if (team_name != null && team_name.length() > 0) {
					searchTeam(team_name);
				} else {
					Toast.makeText(SearchTeamActivity.this, getString(R.string.dialog_make_team_input_teamname_hint), Toast.LENGTH_SHORT).show();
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
		// Unsubscribing stops a pending callback from touching views or dialogs after the activity
		// is gone.
		if (mSubscription != null) {
			mSubscription.unsubscribe();
		}
		super.onDestroy();
	}


	public void showProgress() {
		// A new dialog is built on every call and replaces the reference, so dismissProgress
		// closes only the latest one.
		progressDialog = Utils.Progress(SearchTeamActivity.this, "", "Login...", false);
		progressDialog.show();
	}


	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Runs the search, then rebuilds team_contents_list from the reply: a team row on success, or
	 * a private or no-result row on failure.
	 */
	public void searchTeam(String team_name) {
		try {
			showProgress();

			SearchTeamActivity activity = this;

			// The flatMap re-emits each item unchanged. The progress dialog is dismissed both in
			// doOnError and in the error handler, so it closes even if one path is skipped.
			mSubscription = JMF_network.findTeam(team_name)
					.flatMap(data -> {
						return Observable.just(data);
					})
					.doOnError(throwable -> {
						activity.dismissProgress();    // Server Connect Error => Progress Dismiss
					})
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe((data) -> {

						activity.dismissProgress();

						// The item is a pair: a true first means second is the JSON reply, and
						// false means second is an error code string.
						if ((Boolean) data.first) {
							Log.i("JMF findTeam", "=>=>" + data.second.toString());

							// A missing key here makes a getter return null or throw. RxJava then
							// routes the exception from onNext to the error handler below, which
							// clears the list and shows the toast.
							JsonObject result = ((JsonObject) data.second).getAsJsonObject("result");
							boolean joinable = result.get("joinable").getAsBoolean();

							JsonObject team = result.getAsJsonObject("team");

							String team_id = team.get("team_id").getAsString();
							String team_name_result = team.get("name").getAsString();
							String join_rule = team.get("join_rule").getAsString();
							String join_protect_domain = team.get("join_protect_domain").getAsString();

							JsonObject leader = result.getAsJsonObject("leader");
							String role = leader.get("role").getAsString();

							JsonObject user = leader.getAsJsonObject("User");
							String user_email = user.get("email").getAsString();
							String user_name = user.get("name").getAsString();

							int count = result.get("count").getAsInt();

							boolean is_member = result.get("is_member").getAsBoolean();

							// Clearing first keeps at most one result row on screen across
							// repeated searches.
							team_contents_list.removeAllViews();

							// Only the rules "protect" and "public" produce a row; any other rule
							// leaves the list empty.
							if (join_rule.equals("protect") || join_rule.equals(("public"))) {
								LayoutInflater inflater = LayoutInflater.from(activity);
								View view = inflater.inflate(R.layout.list_team_item, null, false);

								TextView team_name_tv = view.findViewById(R.id.team_name_tv);
								team_name_tv.setText(team_name_result + " " + activity.getString(R.string.search_team_memory));

								TextView team_user_info_tv = view.findViewById(R.id.team_user_info_tv);
								String user_info = (user_name + "(" + user_email + ")");

								// The member count is appended only when positive, e.g. count 5
								// gives "name(email) 5" followed by the person suffix string.
								if (count > 0) {
									user_info += " " + count + activity.getString(R.string.storage_list_top_person);
								}

								team_user_info_tv.setText(user_info);

								TextView request_join_team_btn = (TextView) view.findViewById(R.id.request_join_team_btn);
								TextView signed_up_tv = (TextView) view.findViewById(R.id.signed_up_tv);

								// Joinable teams get an action button; otherwise the button is
								// hidden and a status label shows instead.
								if (joinable) {
									if (join_rule.equals("public")) {
										request_join_team_btn.setText(activity.getString(R.string.search_team_request_join));
									} else {
										request_join_team_btn.setText(activity.getString(R.string.search_team_join));
									}

									request_join_team_btn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											// Public teams go through the message dialog and email
											// request; protect teams are joined immediately with
											// the team name used in the confirmation.
											if (join_rule.equals("public")) {
												activity.requestJoinEmailDialog(team_id);
											} else {
												activity.requestJoin(team_id, team_name_result);
											}
										}
									});

								} else {
									request_join_team_btn.setVisibility(View.GONE);
									signed_up_tv.setVisibility(View.VISIBLE);

									// When not joinable, is_member tells an existing member apart
									// from one whose membership is not yet complete.
									if (is_member) {
										signed_up_tv.setText(activity.getString(R.string.search_team_member));
									} else {
										signed_up_tv.setText(activity.getString(R.string.search_team_member_ready));
									}
								}

								team_contents_list.addView(view);
							}
						} else {
							team_contents_list.removeAllViews();

							String error_code = (String) data.second;

							LayoutInflater inflater = LayoutInflater.from(activity);
							View view = null;

							// Only the code "403" shows the private-team layout; a null code or
							// any other code shows the no-result layout.
							if (error_code != null && error_code.equals("403")) {
								view = inflater.inflate(R.layout.list_team_item_private, null, false);
								team_contents_list.addView(view);
							} else {
								view = inflater.inflate(R.layout.list_team_item_no_result, null, false);
								team_contents_list.addView(view);
							}
						}
					}, throwable -> {
						activity.dismissProgress();
						throwable.printStackTrace();
						team_contents_list.removeAllViews();
						Toast.makeText(SearchTeamActivity.this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
					});
		} catch (Exception e) {
			dismissProgress();
			e.printStackTrace();
			Toast.makeText(SearchTeamActivity.this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends a join request carrying the user's message. On success it reports RESULT_OK and closes
	 * the activity. On failure it shows the returned string as a toast, while a thrown error only
	 * dismisses the progress dialog.
	 */
	public void requestJoinEmail(String team_id, String message) {
		try {
			showProgress();

			SearchTeamActivity activity = this;

			mSubscription = JMF_network.joinTeamSendEmail(team_id, message)
					.flatMap(data -> {
						return Observable.just(data);
					})
					.doOnError(throwable -> {
						activity.dismissProgress();    // Server Connect Error => Progress Dismiss
					})
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe((data) -> {

						activity.dismissProgress();

						if ((Boolean) data.first) {
							Log.i("JMF joinTeamSendEmail", "=>=>" + data.second.toString());

							JsonObject result = ((JsonObject) data.second).getAsJsonObject("result");

							Toast.makeText(SearchTeamActivity.this, activity.getString(R.string.search_team_request_join_complete), Toast.LENGTH_SHORT).show();
							activity.setResult(RESULT_OK);
							activity.finish();
						} else {
							Toast.makeText(SearchTeamActivity.this, (String) data.second, Toast.LENGTH_SHORT).show();
						}
					}, throwable -> {
						activity.dismissProgress();
						throwable.printStackTrace();
					});
		} catch (Exception e) {
			dismissProgress();
			e.printStackTrace();
			Toast.makeText(SearchTeamActivity.this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the message dialog, showing LoginActivity.mUserEmail as the sender. Cancel just
	 * closes it; OK closes it and sends the request.
	 */
	public void requestJoinEmailDialog(String team_id) {
		mDialog = new Dialog(SearchTeamActivity.this, R.style.Theme_TransparentBackground);
		LayoutInflater li = LayoutInflater.from(this);
		View view = null;
		view = li.inflate(R.layout.dialog_reqeust_join_team, null, false);

		TextView sender_email_tv = view.findViewById(R.id.sender_email_tv);
		sender_email_tv.setText(LoginActivity.mUserEmail);

		EditText sender_message_edt = view.findViewById(R.id.sender_message_edt);

		((TextView) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});

		((TextView) view.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
				}

				// The message is sent as typed, so an empty message is allowed.
				requestJoinEmail(team_id, sender_message_edt.getText().toString());
			}
		});
		mDialog.setContentView(view);
		mDialog.show();
	}

	/**
	 * Joins the team directly. On success it shows a one-button notice, and the activity finishes
	 * with RESULT_OK only when that button is pressed.
	 */
	public void requestJoin(String team_id, String team_name) {
		try {
			showProgress();

			SearchTeamActivity activity = this;

			mSubscription = JMF_network.joinTeam(team_id)
					.flatMap(data -> {
						return Observable.just(data);
					})
					.doOnError(throwable -> {
						activity.dismissProgress();    // Server Connect Error => Progress Dismiss
					})
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe((data) -> {

						activity.dismissProgress();

						if ((Boolean) data.first) {
							Log.i("JMF joinTeamSendEmail", "=>=>" + data.second.toString());

							JsonObject result = ((JsonObject) data.second).getAsJsonObject("result");

							// Reuses the mDialog field, replacing any earlier dialog reference.
							activity.mDialog = new Dialog(activity, R.style.Theme_TransparentBackground);
							LayoutInflater li = LayoutInflater.from(activity);
							View view = null;
							view = li.inflate(R.layout.dialog_base_one_button, null, false);

							((TextView) view.findViewById(R.id.title)).setText(activity.getResources().getString(R.string.dialog_notice));
							((TextView) view.findViewById(R.id.content)).setText(team_name + activity.getString(R.string.search_team_join_complete));

							((TextView) view.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (activity.mDialog != null) {
										activity.mDialog.dismiss();
									}

									activity.setResult(RESULT_OK);
									activity.finish();
								}
							});

							// Non-cancelable so back or an outside tap cannot dismiss the notice
							// without also finishing the activity.
							activity.mDialog.setCancelable(false);
							activity.mDialog.setContentView(view);
							activity.mDialog.show();
						} else {
							// The failure branch shows the second value of the pair directly as
							// the toast text.
							Toast.makeText(SearchTeamActivity.this, (String) data.second, Toast.LENGTH_SHORT).show();
						}
					}, throwable -> {
						activity.dismissProgress();
						throwable.printStackTrace();
					});
		} catch (Exception e) {
			dismissProgress();
			e.printStackTrace();
			Toast.makeText(SearchTeamActivity.this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
		}
	}
}
