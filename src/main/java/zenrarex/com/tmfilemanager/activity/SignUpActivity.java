/*
 * Runs a three-step account registration screen and then signs the new user in. Step 1 sends the
 * email to the server, step 2 sends the email with the code the user typed, and step 3 sends the
 * password, its confirmation and the name. The Next button checks the current step's fields with
 * checkEmpty and then calls the matching doStep method. On success that method advances
 * currentStep and calls setStepLayout, which shows only that step's fields and buttons. After step
 * 3 succeeds, requestLogin and then getUserInfo store the token and user data in LoginActivity's
 * static fields and in preferences, set RESULT_OK and finish.
 */
package zenrarex.com.tmfilemanager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.common.Common;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.UserItem;
import zenrarex.com.tmfilemanager.fagment.MultiFragment;
import zenrarex.com.tmfilemanager.network.JMF_network;
import zenrarex.com.tmfilemanager.utils.PreferenceHelper;
import zenrarex.com.tmfilemanager.utils.Util;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Keeps every view of the sign-up layout in a field so the step methods and setStepLayout can
 * reach them. The boolean extra "LoginActivity" on the starting intent changes what the login
 * button does.
 */
public class SignUpActivity extends AppCompatActivity {

    /**
     * currentStep starts at step 1 and only moves forward: doStep1 sets step 2 and doStep2 sets
     * step 3. It picks the checks in checkEmpty, the request sent by Next, the layout drawn by
     * setStepLayout and the back-button behaviour.
     */
    int currentStep = STEP_1;

    /**
     * These values are compared with == and used as switch cases. Any other value would make
     * checkEmpty pass, make Next send nothing, and skip the styling switch in setStepLayout.
     */
    static final int STEP_1 = 1;
    static final int STEP_2 = 2;
    static final int STEP_3 = 3;

    /**
     * These are the numbered step circles; line1 and line2 join circle 1 to 2 and circle 2 to 3.
     * setStepLayout colours them.
     */
    TextView step1Text;
    TextView step2Text;
    TextView step3Text;
    View line1;
    View line2;
    /**
     * Holds the instruction text for the current step. setStepLayout rewrites it each time.
     */
    TextView stepMessageText;

    /**
     * Each of the five input groups uses the same pattern. The frame is shown or hidden per step,
     * the label is recoloured on focus, the underline shows only while focused, and the X button
     * clears the field.
     */
    FrameLayout emailLayout;
    TextView emailText;
    View emailLine; // 활성화 됐을때 색상
    EditText emailEdit;
    ImageButton emailDelButton; // X Button

    /**
     * This group is visible only in step 2 and holds the code the server asked the user to enter.
     */
    FrameLayout verifyLayout;
    TextView verifyText;
    View verifyLine; // 활성화 됐을때 색상
    EditText verifyEdit;
    ImageButton verifyDelButton; // X Button

    /**
     * The password group, the confirmation group and the name group below are visible only in step
     * 3.
     */
    FrameLayout passwordLayout;
    TextView passwordText;
    View passwordLine; // 활성화 됐을때 색상
    EditText passwordEdit;
    ImageButton passwordDelButton; // X Button

    FrameLayout passwordConfirmLayout;
    TextView passwordConfirmText;
    View passwordConfirmLine; // 활성화 됐을때 색상
    EditText passwordConfirmEdit;
    ImageButton passwordConfirmDelButton; // X Button

    FrameLayout nameLayout;
    TextView nameText;
    View nameLine; // 활성화 됐을때 색상
    EditText nameEdit;
    ImageButton nameDelButton; // X Button

    /**
     * askText is only set in steps 1 and 2, because step 3 hides askLyout.
     */
    TextView askText;

    /**
     * loginButton is shown only in step 1 and reSendButton only in step 2. nextButton is always
     * shown, and its label changes in step 3.
     */
    Button loginButton;
    Button reSendButton;
    Button nextButton;

    LinearLayout askLyout;

    /**
     * Holds whichever dialog was built last: the resend notice, the sign-up success dialog or the
     * leave confirmation. Their OK and cancel handlers dismiss through this field, so each new
     * dialog replaces the reference.
     */
    Dialog mDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_join);

        // The title bar's back arrow always asks for confirmation. onBackPressed skips that
        // question in step 1 when the email is empty.
        findViewById(R.id.title_left_btn).setOnClickListener(v -> {
            joinFinish();
        });

        // initView must run after setContentView, because it finds every view by id in that
        // layout.
        initView();
    }

    private void initView(){

        // Captured so that code inside anonymous classes can pass the activity as a Context; there
        // `this` would mean the inner object.
        final SignUpActivity activity = this;

        step1Text = (TextView) findViewById(R.id.text_step_1);
        step2Text = (TextView) findViewById(R.id.text_step_2);
        step3Text = (TextView) findViewById(R.id.text_step_3);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);

        stepMessageText = (TextView) findViewById(R.id.text_step_message);

        // email 입력 layout
        emailLayout = (FrameLayout) findViewById(R.id.layout_email);
        emailText = (TextView) findViewById(R.id.text_email);
        emailLine = findViewById(R.id.view_email_line); // 활성화 됐을때 색상
        emailEdit = (EditText) findViewById(R.id.edit_email);

        // The lambda reads emailDelButton when focus changes, so it depends on the field being
        // assigned below before any focus event arrives.
        emailEdit.setOnFocusChangeListener((v, hasFocus) -> {
            // A focused field gets the colour R.color.main and an unfocused one gets
            // R.color.main_tm. The underline follows the same state.
            emailText.setTextColor(ContextCompat.getColor(activity, hasFocus ? R.color.main : R.color.main_tm));
            emailLine.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            emailDelButton.setVisibility(hasFocus && !TextUtils.isEmpty(emailEdit.getText().toString()) ? View.VISIBLE : View.GONE);
        });
        // On every edit this shows the X when text remains and hides it when the field is empty.
        // Clearing through the X comes back here and hides the button.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                boolean isEmpty = TextUtils.isEmpty(editable.toString());
                emailDelButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        });

        emailDelButton = (ImageButton) findViewById(R.id.button_email_del);
        emailDelButton.setOnClickListener(view -> {
            if (emailEdit != null) {
                emailEdit.setText("");
            }
        });

        // verify 입력 layout
        verifyLayout = (FrameLayout) findViewById(R.id.layout_verify);
        verifyText = (TextView) findViewById(R.id.text_verify);
        verifyLine = findViewById(R.id.view_verify_line); // 활성화 됐을때 색상
        verifyEdit = (EditText) findViewById(R.id.edit_verify);

        // Same focus, watcher and clear-button wiring as the email group, applied to the code
        // field.
        verifyEdit.setOnFocusChangeListener((v, hasFocus) -> {
            verifyText.setTextColor(ContextCompat.getColor(activity, hasFocus ? R.color.main : R.color.main_tm));
            verifyLine.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            verifyDelButton.setVisibility(hasFocus && !TextUtils.isEmpty(verifyEdit.getText().toString()) ? View.VISIBLE : View.GONE);
        });
        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                boolean isEmpty = TextUtils.isEmpty(editable.toString());
                verifyDelButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        });

        verifyDelButton = (ImageButton) findViewById(R.id.button_verify_del);
        verifyDelButton.setOnClickListener(view -> {
            if (verifyEdit != null) {
                verifyEdit.setText("");
            }
        });

        passwordLayout = (FrameLayout) findViewById(R.id.layout_password);
        passwordText = (TextView) findViewById(R.id.text_password);
        passwordLine = findViewById(R.id.view_password_line); // 활성화 됐을때 색상
        passwordEdit = (EditText) findViewById(R.id.edit_password);

        // Same wiring as the email group, applied to the password field.
        passwordEdit.setOnFocusChangeListener((v, hasFocus) -> {
            passwordText.setTextColor(ContextCompat.getColor(activity, hasFocus ? R.color.main : R.color.main_tm));
            passwordLine.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            passwordDelButton.setVisibility(hasFocus && !TextUtils.isEmpty(passwordEdit.getText().toString()) ? View.VISIBLE : View.GONE);
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                boolean isEmpty = TextUtils.isEmpty(editable.toString());
                passwordDelButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        });

        passwordDelButton = (ImageButton) findViewById(R.id.button_password_del);
        passwordDelButton.setOnClickListener(view -> {
            if (passwordEdit != null) {
                passwordEdit.setText("");
            }
        });

        passwordConfirmLayout = (FrameLayout) findViewById(R.id.layout_password_confirm);
        passwordConfirmText = (TextView) findViewById(R.id.text_password_confirm);
        passwordConfirmLine = findViewById(R.id.view_password_confirm_line); // 활성화 됐을때 색상
        passwordConfirmEdit = (EditText) findViewById(R.id.edit_password_confirm);

        // Same wiring as the email group, applied to the password confirmation field.
        passwordConfirmEdit.setOnFocusChangeListener((v, hasFocus) -> {
            passwordConfirmText.setTextColor(ContextCompat.getColor(activity, hasFocus ? R.color.main : R.color.main_tm));
            passwordConfirmLine.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            passwordConfirmDelButton.setVisibility(hasFocus && !TextUtils.isEmpty(passwordConfirmEdit.getText().toString()) ? View.VISIBLE : View.GONE);
        });
        passwordConfirmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                boolean isEmpty = TextUtils.isEmpty(editable.toString());
                passwordConfirmDelButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        });

        passwordConfirmDelButton = (ImageButton) findViewById(R.id.button_password_confirm_del);
        passwordConfirmDelButton.setOnClickListener(view -> {
            if (passwordConfirmEdit != null) {
                passwordConfirmEdit.setText("");
            }
        });

        nameLayout = (FrameLayout) findViewById(R.id.layout_name);
        nameText = (TextView) findViewById(R.id.text_name);
        nameLine = findViewById(R.id.view_name_line); // 활성화 됐을때 색상
        nameEdit = (EditText) findViewById(R.id.edit_name);

        // Same wiring as the email group, applied to the name field.
        nameEdit.setOnFocusChangeListener((v, hasFocus) -> {
            nameText.setTextColor(ContextCompat.getColor(activity, hasFocus ? R.color.main : R.color.main_tm));
            nameLine.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            nameDelButton.setVisibility(hasFocus && !TextUtils.isEmpty(nameEdit.getText().toString()) ? View.VISIBLE : View.GONE);
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                boolean isEmpty = TextUtils.isEmpty(editable.toString());
                nameDelButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        });

        nameDelButton = (ImageButton) findViewById(R.id.button_name_del);
        nameDelButton.setOnClickListener(view -> {
            if (nameEdit != null) {
                nameEdit.setText("");
            }
        });

        askLyout = (LinearLayout) findViewById(R.id.layout_ask);
        askText = (TextView) findViewById(R.id.text_ask);

        loginButton = (Button) findViewById(R.id.button_login);
        loginButton.setOnClickListener(view -> {
            // A true extra means LoginActivity opened this screen. An empty email then closes it
            // straight away, and typed text first asks through joinFinish.
            boolean LoginAccess = getIntent().getBooleanExtra("LoginActivity",false);
            if(LoginAccess){//LoginActivity -> this
                String strEmail = emailEdit.getText().toString().trim();
                if (strEmail == null || strEmail.length() == 0) {
                    finish();
                }else{
                    joinFinish();
                }
            }else{
                // When not opened from LoginActivity, this opens it with the "SignUpActivity"
                // flag. Request code 1000 is matched in onActivityResult, which passes RESULT_OK
                // on and closes this screen.
                Intent i = new Intent(this, LoginActivity.class);
                i.putExtra("SignUpActivity", true);
                startActivityForResult(i, 1000);
            }
        });

        reSendButton = (Button) findViewById(R.id.button_resend);
        reSendButton.setOnClickListener(view -> {
            try {
                // Reads the email field, which setStepLayout has disabled in step 2 but which
                // still holds the address sent in step 1.
                String strEmail = emailEdit.getText().toString().trim();

                // An empty email shows a toast and sends no request.
                if (strEmail == null || strEmail.length() == 0) {
                    Toast.makeText(activity, getString(R.string.login_input_email), Toast.LENGTH_SHORT).show();
                    return;
                }

                showProgress();

                // flatMap re-emits the response unchanged after hiding the progress dialog, and
                // doOnError hides it on failure. Both run on the emitting thread, before observeOn
                // moves the subscriber to the main thread.
                JMF_network.resendEmail(strEmail)
                        .flatMap(res -> {
                            dismissProgress();
                            return Observable.just(res);
                        })
                        .doOnError(throwable -> {
                            dismissProgress();
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(res -> {
                                    dismissProgress();

                                    // The response's first member is a Boolean success flag. On
                                    // success the second member is a JsonObject; otherwise it is a
                                    // String message that is shown as a toast.
                                    boolean isOk = (Boolean) res.first;
                                    if (isOk) {
                                        JsonObject jsonObject = (JsonObject) res.second;
                                        Log.i("JMF_resendEmail", "=>=>" + jsonObject.toString());

                                        // Builds a notice dialog with the cancel button hidden, so
                                        // OK, which only dismisses, is the one action.
                                        mDialog = new Dialog(activity, R.style.Theme_TransparentBackground);
                                        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_base, null, false);

                                        TextView title = ((TextView) dialogView.findViewById(R.id.title));
                                        title.setText(activity.getResources().getString(R.string.dialog_notice));

                                        TextView content = ((TextView) dialogView.findViewById(R.id.content));
                                        content.setText(activity.getResources().getString(R.string.dialog_sign_up_resend_emailcode));

                                        TextView cancel = ((TextView) dialogView.findViewById(R.id.cancel));
                                        cancel.setVisibility(View.GONE);
                                        TextView ok = ((TextView) dialogView.findViewById(R.id.ok));
                                        ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (mDialog != null) {
                                                    mDialog.dismiss();
                                                }

                                            }
                                        });
                                        mDialog.setContentView(dialogView);
                                        mDialog.show();

                                    } else {
                                        String msg = (String) res.second;
                                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                , throwable -> {
                                    dismissProgress();
                                    throwable.printStackTrace();
                                }
                        );

            } catch (Exception e) {
                e.printStackTrace();
                dismissProgress();
                Toast.makeText(activity, "Sever URL Error...", Toast.LENGTH_SHORT).show();
            }

        });
        nextButton = (Button) findViewById(R.id.button_next);
        nextButton.setOnClickListener(view -> {
            // checkEmpty returns true when a check fails, and it has already shown the toast, so
            // nothing more is done here.
            boolean isInvalid = checkEmpty();
            if (isInvalid) return;

            // Hides the keyboard before a request starts, so the progress dialog and toasts are
            // not covered.
            Util.hideKeyBoard(activity);

            switch (currentStep) {
                case STEP_1:
                    doStep1();
                    break;
                case STEP_2:
                    doStep2();
                    break;
                case STEP_3:
                    doStep3();
                    break;
            }
        });

        // Draws the starting layout for step 1, after every field above has been assigned.
        setStepLayout();
    }

    /**
     * Sends the trimmed email with an empty code. On success it moves to step 2 and toasts the
     * response's "result" string.
     */
    private void doStep1() {
        try {
            String strEmail = emailEdit.getText().toString().trim();
            // Step 1 calls the same network method as step 2 but passes an empty code.
            String strVerifyCode = "";

            showProgress();
            JMF_network.joinAndSendEmailCode(strEmail, strVerifyCode)
                    .flatMap(res -> {
                        dismissProgress();
                        return Observable.just(res);
                    })
                    .doOnError(throwable -> {
                        dismissProgress();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(res -> {
                                dismissProgress();

                                boolean isOk = (Boolean) res.first;
                                if (isOk) {
                                    JsonObject jsonObject = (JsonObject) res.second;
                                    Log.i("JMF_joinAndSendEmail", "=>=>" + jsonObject.toString());

                                    currentStep = STEP_2;
                                    // setStepLayout must run after currentStep changes, because it
                                    // draws whatever step the field holds.
                                    setStepLayout();

                                    String strMsg = jsonObject.get("result").getAsString();
                                    // Inside these lambdas `this` is still the activity, so it can
                                    // be passed as the Context.
                                    Util.showToast(this, strMsg, true);
                                } else {

                                    String msg = (String) res.second;
                                    Util.showToast(this, msg, true);
                                }
                            }
                            , throwable -> {
                                dismissProgress();
                                throwable.printStackTrace();
                            }
                    );
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            Util.showToast(this, "Sever URL Error...", true);
        }
    }

    /**
     * Sends the email again together with the trimmed code. On success it moves to step 3 without
     * a toast; on failure the step stays at 2.
     */
    private void doStep2() {
        try {
            String strEmail = emailEdit.getText().toString().trim();
            String strVerifyCode = verifyEdit.getText().toString().trim();

            showProgress();
            JMF_network.joinAndSendEmailCode(strEmail, strVerifyCode)
                    .flatMap(res -> {
                        dismissProgress();
                        return Observable.just(res);
                    })
                    .doOnError(throwable -> {
                        dismissProgress();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(res -> {
                                dismissProgress();

                                boolean isOk = (Boolean) res.first;
                                if (isOk) {
                                    JsonObject jsonObject = (JsonObject) res.second;
                                    Log.i("JMF_joinAndSendEmail", "=>=>" + jsonObject.toString());
                                    currentStep = STEP_3;
                                    setStepLayout();
                                } else {

                                    String msg = (String) res.second;
                                    Util.showToast(this, msg, true);
                                }
                            }
                            , throwable -> {
                                dismissProgress();
                                throwable.printStackTrace();
                            }
                    );
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            Util.showToast(this, "Sever URL Error...", true);
        }
    }

    /**
     * Sends every trimmed value; note the argument order puts the code before the email. On
     * success it shows a one-button dialog whose OK starts the login.
     */
    private void doStep3() {
        try {
            String strEmail = emailEdit.getText().toString().trim();
            String strVerifyCode = verifyEdit.getText().toString().trim();
            String strPassword = passwordEdit.getText().toString().trim();
            String strPasswordConfirm = passwordConfirmEdit.getText().toString().trim();
            String strName = nameEdit.getText().toString().trim();

            showProgress();
            // Captured for building the dialog; the lambdas below also close over strEmail and
            // strPassword for the login call.
            final SignUpActivity activity = this;
            JMF_network.join(strVerifyCode, strEmail, strPassword, strPasswordConfirm, strName)
                    .flatMap(res -> {
                        dismissProgress();
                        return Observable.just(res);
                    })
                    .doOnError(throwable -> {
                        dismissProgress();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(res -> {
                                dismissProgress();

                                boolean isOk = (Boolean) res.first;
                                if (isOk) {
                                    JsonObject jsonObject = (JsonObject) res.second;
                                    Log.i("JMF_join", "=>=>" + jsonObject.toString());

                                    mDialog = new Dialog(activity, R.style.Theme_TransparentBackground);
                                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_base_one_button, null, false);

                                    TextView title = ((TextView) dialogView.findViewById(R.id.title));
                                    title.setText(activity.getResources().getString(R.string.dialog_notice));

                                    TextView content = ((TextView) dialogView.findViewById(R.id.content));
                                    content.setText(activity.getResources().getString(R.string.dialog_sign_up_success_message));


                                    TextView ok = ((TextView) dialogView.findViewById(R.id.ok));
                                    ok.setOnClickListener(view -> {
                                        if (mDialog != null) {
                                            mDialog.dismiss();
                                        }

                                        // Logs in with the same email and password just
                                        // registered, so the user does not retype them.
                                        requestLogin(strEmail, strPassword);
                                    });
                                    mDialog.setContentView(dialogView);
                                    mDialog.show();

                                } else {
                                    String msg = (String) res.second;
                                    Util.showToast(this, msg, true);
                                }
                            }
                            , throwable -> {
                                dismissProgress();
                                throwable.printStackTrace();
                            }
                    );
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            Util.showToast(this, "Sever URL Error...", true);
        }
    }

    /**
     * Returns true at the first failed check and shows that check's toast. It returns false when
     * every check for the current step passes.
     */
    private boolean checkEmpty() {
        switch (currentStep) {
            case STEP_1:
                if (TextUtils.isEmpty(emailEdit.getText().toString())) {
                    Util.showToast(this, getString(R.string.login_input_email), true);
                    return true;
                }
                // The email is checked for emptiness first, so Util.emailvalidate only sees
                // non-empty text.
                if (!Util.emailvalidate(emailEdit.getText().toString())) { // check Email Pattern
                    Util.showToast(this, getString(R.string.team_add_member_err_email_pattern), true);
                    return true;
                }
                break;
            case STEP_2:
                // Codes shorter than four characters are rejected and longer ones are accepted.
                // For example, "123" fails and "12345" passes.
                if (TextUtils.isEmpty(verifyEdit.getText().toString()) || verifyEdit.getText().toString().length() < 4) {
                    Util.showToast(this, getString(R.string.dialog_sign_up_input_4number_code), true);
                    return true;
                }
                break;
            case STEP_3:

                if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    Util.showToast(this, getString(R.string.dialog_sign_up_input_password), true);
                    return true;
                }

                // A non-empty password shorter than six characters gets the same message as an
                // empty one. For example, "abc12" (5) fails and "abc123" passes.
                if (passwordEdit.getText().toString().length() < 6) {
                    Util.showToast(this, getString(R.string.dialog_sign_up_input_password), true);
                    return true;
                }

                if (TextUtils.isEmpty(passwordConfirmEdit.getText().toString())) {
                    Util.showToast(this, getString(R.string.dialog_sign_up_input_password_confirm), true);
                    return true;
                }

                // The two fields must match character for character, including case.
                if (!passwordEdit.getText().toString().equals(passwordConfirmEdit.getText().toString())) {
                    Util.showToast(this, getString(R.string.dialog_sign_up_password_not_match), true);
                    return true;
                }

                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    Util.showToast(this, getString(R.string.dialog_sign_up_input_name), true);
                    return true;
                }

                break;
        }
        return false;
    }

    /**
     * Redraws the whole screen from currentStep alone, so it can be called again for the same
     * step.
     */
    private void setStepLayout() {

        // The email can be edited only in step 1. Later steps keep the address that the code was
        // sent to.
        emailEdit.setEnabled(currentStep == STEP_1);
        emailEdit.setFocusable(currentStep == STEP_1);

        switch (currentStep) {
            case STEP_1:
                step1Text.setBackgroundResource(R.drawable.text_circle_main);
                step2Text.setBackgroundResource(R.drawable.text_circle_gray);
                step3Text.setBackgroundResource(R.drawable.text_circle_gray);

                step1Text.setTextColor(ContextCompat.getColor(this, R.color.white));
                step2Text.setTextColor(ContextCompat.getColor(this, R.color.gray4_a100));
                step3Text.setTextColor(ContextCompat.getColor(this, R.color.gray4_a100));

                line1.setBackgroundColor(ContextCompat.getColor(this, R.color.gray3_a100));
                line2.setBackgroundColor(ContextCompat.getColor(this, R.color.gray3_a100));

                stepMessageText.setText(getString(R.string.member_join_1_info_input_email));
                askText.setText(getString(R.string.member_join_1_already));

                // Only step 1 moves focus, to the email field; the other steps leave focus where
                // it is.
                emailEdit.requestFocus();
                break;
            case STEP_2:
                step1Text.setBackgroundResource(R.drawable.text_circle_main);
                step2Text.setBackgroundResource(R.drawable.text_circle_main);
                step3Text.setBackgroundResource(R.drawable.text_circle_gray);

                step1Text.setTextColor(ContextCompat.getColor(this, R.color.white));
                step2Text.setTextColor(ContextCompat.getColor(this, R.color.white));
                step3Text.setTextColor(ContextCompat.getColor(this, R.color.gray4_a100));

                line1.setBackgroundColor(ContextCompat.getColor(this, R.color.main));
                line2.setBackgroundColor(ContextCompat.getColor(this, R.color.gray3_a100));

                // The two instruction strings are joined on separate lines.
                stepMessageText.setText(getString(R.string.member_join_2_info) + "\n" + getString(R.string.member_join_2_info_check_email));
                askText.setText(getString(R.string.member_join_2_not_recive));
                break;
            case STEP_3:
                step1Text.setBackgroundResource(R.drawable.text_circle_main);
                step2Text.setBackgroundResource(R.drawable.text_circle_main);
                step3Text.setBackgroundResource(R.drawable.text_circle_main);

                step1Text.setTextColor(ContextCompat.getColor(this, R.color.white));
                step2Text.setTextColor(ContextCompat.getColor(this, R.color.white));
                step3Text.setTextColor(ContextCompat.getColor(this, R.color.white));

                line1.setBackgroundColor(ContextCompat.getColor(this, R.color.main));
                line2.setBackgroundColor(ContextCompat.getColor(this, R.color.main));

                stepMessageText.setText(getString(R.string.member_join_3_info) + "\n" + getString(R.string.member_join_3_info_sub));
                break;
        }

        // The email frame is never hidden, so it stays visible in every step. The code group
        // belongs to step 2, and the password, confirmation and name groups belong to step 3.
        verifyLayout.setVisibility(currentStep == STEP_2 ? View.VISIBLE : View.GONE);
        passwordLayout.setVisibility(currentStep == STEP_3 ? View.VISIBLE : View.GONE);
        passwordConfirmLayout.setVisibility(currentStep == STEP_3 ? View.VISIBLE : View.GONE);
        nameLayout.setVisibility(currentStep == STEP_3 ? View.VISIBLE : View.GONE);

        loginButton.setVisibility(currentStep == STEP_1 ? View.VISIBLE : View.GONE);
        reSendButton.setVisibility(currentStep == STEP_2 ? View.VISIBLE : View.GONE);
        // The ask row is hidden in step 3, which is why askText is not set for that step.
        askLyout.setVisibility(currentStep == STEP_3 ? View.GONE : View.VISIBLE);

        // In step 3 the button reads as the finishing action; in steps 1 and 2 it reads as next.
        nextButton.setText(getString(currentStep == STEP_3 ? R.string.member_join_done : R.string.member_join_next));

    }


    /**
     * Asks before leaving. Cancel only closes the dialog, and OK closes it and finishes without
     * setting a result.
     */
    private void joinFinish() {
        mDialog = new Dialog(SignUpActivity.this, R.style.Theme_TransparentBackground);
        View dialogView = LayoutInflater.from(SignUpActivity.this).inflate(R.layout.dialog_base, null, false);

        TextView title = ((TextView) dialogView.findViewById(R.id.title));
        title.setText(getResources().getString(R.string.dialog_notice));

        TextView content = ((TextView) dialogView.findViewById(R.id.content));
        content.setText(getResources().getString(R.string.dialog_sign_up_finish));

        TextView cancel = ((TextView) dialogView.findViewById(R.id.cancel));
        cancel.setOnClickListener(view -> {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        });

        TextView ok = ((TextView) dialogView.findViewById(R.id.ok));
        ok.setOnClickListener(view -> {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            finish();
        });
        mDialog.setContentView(dialogView);
        mDialog.show();
    }

    /**
     * Leaves at once only in step 1 with an empty email. Any typed email or any later step goes
     * through the confirmation dialog.
     */
    public void onBackPressed(){
        String strEmail = emailEdit.getText().toString().trim();
        if (currentStep == STEP_1 && strEmail != null && strEmail.length() == 0) {
            super.onBackPressed();
        }else{
            joinFinish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the LoginActivity opened by the login button closes this
        // screen. The result is passed on as RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 로그인
    public void requestLogin(String strEmail, String strPassword) {

        // Called from the success dialog. An empty email or password shows a toast and returns
        // before the progress dialog is shown.
        if (strEmail == null || strEmail.length() == 0) {
            Toast.makeText(SignUpActivity.this, getString(R.string.login_input_email), Toast.LENGTH_SHORT).show();
            return;
        } else if (strPassword == null || strPassword.length() == 0) {
            Toast.makeText(SignUpActivity.this, getString(R.string.login_input_password), Toast.LENGTH_SHORT).show();
            return;
        }

        // On a successful login this progress dialog stays up through the getUserInfo request,
        // which dismisses it when that request ends.
        showProgress();
        try {

            final SignUpActivity activity = SignUpActivity.this;

            // Unlike the other requests, this flatMap does not hide the progress dialog, which
            // keeps it open for the follow-up request.
            JMF_network.tokenLogin(strEmail, strPassword)
                    .flatMap(res -> {
                        return Observable.just(res);
                    })
            .doOnError(throwable -> {
                activity.dismissProgress();
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(res -> {
                    boolean isOk = (Boolean) res.first;
                    if (isOk) {
                        JsonObject jsonObject = (JsonObject) res.second;
                        // the response carries the access token, so it is not logged
                        Log.i("JMF_tokenLogin", "=>=> ok");

                        JsonObject resObj = jsonObject.getAsJsonObject("result");
                        // The stored token is "Bearer " followed by access_token; for example,
                        // access_token "abc" gives "Bearer abc".
                        String strToken = "Bearer " + resObj.get("access_token").getAsString();
                        // These static fields on LoginActivity are shared state that other screens
                        // read. The token is saved to preferences only once getUserInfo succeeds.
                        LoginActivity.mLoginToken = strToken;
                        LoginActivity.mUserEmail =  strEmail;
                        PreferenceHelper.putString(Common.PREF_ACCESS_EMAIL, strEmail);

                        getUserInfo();

                    } else {
                        // A failed login hides the progress dialog and closes this screen without
                        // a result, then toasts the server message.
                        activity.dismissProgress();
                        finish();
                        Util.showToast(activity, (String) res.second,true);
                    }
                }
                , throwable -> {
                    activity.dismissProgress();
                    throwable.printStackTrace();
                }
            );
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            Util.showToast(this, "Sever URL Error...", true);
        }
    }

    /**
     * Runs only after requestLogin has set LoginActivity.mLoginToken. It completes the sign-in by
     * filling the user fields and closing this screen with RESULT_OK.
     */
    public void getUserInfo() {
        try {
            final SignUpActivity activity = SignUpActivity.this;

            JMF_network.getUserInfo()
                    .flatMap(res -> Observable.just(res))
                    .doOnError(throwable -> {
                        activity.dismissProgress();
                        // On error the saved "access_token" preference is blanked. The error
                        // handler below also blanks it.
                        PreferenceHelper.putString("access_token","");
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(res -> {
                        activity.dismissProgress();
                        boolean isOk = (Boolean) res.first;
                        if (isOk) {
                            JsonObject jsonObject = (JsonObject) res.second;
                            Log.i("JMF_getUserInfo", "=>=>" + jsonObject.toString());

                            JsonObject resObj = jsonObject.getAsJsonObject("result");
                            // The in-memory token is saved as "access_token" only now, after the
                            // user info request has succeeded.
                            PreferenceHelper.putString("access_token", LoginActivity.mLoginToken);

                            LoginActivity.mUserName = resObj.get("name").getAsString();
                            PreferenceHelper.putString("user_name", LoginActivity.mUserName);

                            UserItem userItem = new UserItem();
                            userItem.setEmail(resObj.get("email").getAsString());
                            userItem.setName(resObj.get("name").getAsString());
                            userItem.setProfile(resObj.get("profile").getAsString());
                            userItem.setProfileThumb(resObj.get("profile_thumb").getAsString());
                            userItem.setGrade(resObj.get("grade").getAsString());
                            userItem.setStatus(resObj.get("status").getAsInt());
                            // regdate goes through Utils.formatDate before it is stored; the other
                            // fields are copied as they arrive.
                            userItem.setRegdate(Utils.formatDate(resObj.get("regdate").getAsString()));


                            LoginActivity.mUserItem = userItem;

                            // MultiFragment's static teamItams is reset to null before the
                            // signed-in user returns.
                            MultiFragment.teamItams = null;

                            // RESULT_OK tells the caller that the user is now signed in.
                            activity.setResult(RESULT_OK);
                            activity.finish();

                        } else {
                            // On failure the in-memory token is cleared but this screen stays
                            // open. The email saved to preferences during login is left as it is.
                            LoginActivity.mLoginToken = "";
                            Toast.makeText(SignUpActivity.this, (String) res.second, Toast.LENGTH_SHORT).show();
                        }
                    }
                            , throwable -> {
                                activity.dismissProgress();
                                PreferenceHelper.putString("access_token","");
                                throwable.printStackTrace();
                            }
                    );
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            Toast.makeText(SignUpActivity.this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each showProgress call replaces this reference, so dismissProgress acts on the latest dialog
     * only.
     */
    Dialog progressDialog;

    public void showProgress() {
        // The same "Login..." label is used for every request on this screen, not only the login.
        progressDialog = Utils.Progress(SignUpActivity.this, "", "Login...", false);
        progressDialog.show();
    }

    public void dismissProgress() {
        // The null check covers a dismiss that happens before any progress dialog has been
        // created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
