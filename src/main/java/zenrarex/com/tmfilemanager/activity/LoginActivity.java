/*
 * Signs the user in with an email and password or through Facebook or Google, trading each for a
 * server access token through JMF_network, then loads the user profile and finishes with
 * RESULT_OK. Both paths set the static mLoginToken first and then call getUserInfo, which stores
 * the token, fills the static user fields and mUserItem, and closes the screen. PreferenceHelper
 * keeps the last email and provider type, plus an encoded password or provider token when
 * auto-login is checked. Results from Google sign-in, Facebook and the sign-up screen all come
 * back through onActivityResult.
 */
package zenrarex.com.tmfilemanager.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;

import java.util.Arrays;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.common.AES256Chiper;
import zenrarex.com.tmfilemanager.common.Common;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.UserItem;
import zenrarex.com.tmfilemanager.network.JMF_network;
import zenrarex.com.tmfilemanager.utils.LogUtil;
import zenrarex.com.tmfilemanager.utils.PreferenceHelper;
import zenrarex.com.tmfilemanager.utils.Util;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Login results live in public static fields, so their values outlive this instance after
 * finish().
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener{
    /**
     * Each input has a label, an underline and a delete button; its focus and text listeners keep
     * these in step with the field.
     */
    ImageButton emailDelButton, passwordDelButton;
    TextView emailText, passwordText;
    View emailLine, passwordLine;


    Button login_btn;
    Button sign_up_btn;
    EditText edt_email,edt_password;
    CheckBox auto_login_cb;
    /**
     * Set only in getUserInfo, after a successful profile response.
     */
    public static UserItem mUserItem;

    /**
     * Holds the dialog made by the latest showProgress call; it is null until then, which is why
     * dismissProgress checks it.
     */
    Dialog progressDialog;

    /**
     * Holds "Bearer " plus the server access token once tokenLogin or joinByOAuth succeeds; it is
     * reset to "" when a later profile request reports failure.
     */
    public static String mLoginToken = "";
    public static String mUserName = "";
    public static String mUserEmail = "";


    /**
     * Request code that routes the Google sign-in result in onActivityResult; sign-up uses the
     * literal 1002, so the two must stay different.
     */
    private final static int RC_SIGN_IN = 100;


    /**
     * fLoginButton is a custom layout that forwards its clicks to the framework fbLoginButton;
     * gLoginButton starts Google sign-in itself.
     */
    RelativeLayout fLoginButton, gLoginButton;
    CallbackManager fbCallbackManager;
    LoginButton fbLoginButton;

    /**
     * Both clients are built from the same GoogleSignInOptions: googleApiClient only builds the
     * sign-in intent, and googleSignInClient handles sign-out and revoke.
     */
    GoogleSignInClient googleSignInClient;
    GoogleApiClient googleApiClient;
    Button googleLogoutButton;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paints the status bar white with dark icons; background drawing must be on and
        // translucency off for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT > 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }


        // Must run before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_login);

        emailText = findViewById(R.id.text_email);
        emailLine = findViewById(R.id.view_email_line);
        emailDelButton = findViewById(R.id.button_email_del);
        // The lambda reads edt_email only when clicked, after onCreate has returned, so assigning
        // it a few lines later is fine.
        emailDelButton.setOnClickListener(view -> {
            edt_email.setText("");
        });
        edt_email = findViewById(R.id.edt_email);
        // Focus turns the label to the main color and shows the underline; the delete button shows
        // only if the field has text, so focusing an empty field hides it.
        edt_email.setOnFocusChangeListener((view, isfocused) -> {
            emailText.setTextColor(ContextCompat.getColor(this, isfocused ? R.color.main : R.color.gray6_100));
            emailLine.setVisibility(isfocused ? View.VISIBLE : View.GONE);
            emailDelButton.setVisibility(!TextUtils.isEmpty(edt_email.getText().toString()) ? View.VISIBLE : View.GONE);
        });
        edt_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the delete button whenever the field has text, whether or not it has
                // focus.
                boolean isEmpty = TextUtils.isEmpty(editable.toString());
                emailDelButton
                        .setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        });
        // The email is prefilled only when the last login used email and password, and the
        // provider type falls back to PROVIDER_TM when nothing is stored; after a Facebook or
        // Google login the field starts blank.
        String access_email = PreferenceHelper.getString(Common.PREF_ACCESS_EMAIL,"");
        String access_type = PreferenceHelper.getString(Common.PREF_ACCESS_PROVIDER_TYPE,Common.PROVIDER_TM);
        if(access_type.equalsIgnoreCase(Common.PROVIDER_TM))
            edt_email.setText(access_email);
        else
            edt_email.setText("");



        passwordText = findViewById(R.id.text_password);
        passwordLine = findViewById(R.id.view_password_line);
        passwordDelButton = findViewById(R.id.button_password_del);
        passwordDelButton.setOnClickListener(view -> {
            // Guards the click in case the field lookup below failed.
            if (edt_password != null) {
                edt_password.setText("");
            }
        });

        edt_password = findViewById(R.id.edt_password);
        edt_password.setOnFocusChangeListener((view, isfocused) -> {
            passwordText.setTextColor(ContextCompat.getColor(this, isfocused ? R.color.main : R.color.gray6_100));
            passwordLine.setVisibility(isfocused ? View.VISIBLE : View.GONE);
            passwordDelButton.setVisibility(!TextUtils.isEmpty(edt_password.getText().toString()) ? View.VISIBLE : View.GONE);
        });
        edt_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean isEmpty = TextUtils.isEmpty(editable.toString());
                passwordDelButton
                        .setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        });


        // The checkbox starts checked when the preference has never been written; otherwise it
        // mirrors the stored boolean.
        auto_login_cb = findViewById(R.id.auto_login_cb);
        if (PreferenceHelper.contains(Common.PREF_AUTO_LOGIN)) {
            if (PreferenceHelper.getBoolean(Common.PREF_AUTO_LOGIN, false))
                auto_login_cb.setChecked(true);
            else
                auto_login_cb.setChecked(false);
        } else
            auto_login_cb.setChecked(true);


        login_btn = findViewById(R.id.login_btn);
        // Flow: validate, show progress, call tokenLogin, save the email and provider on success,
        // optionally save the encoded password, then getUserInfo, which dismisses progress and
        // finishes.
        login_btn.setOnClickListener(view -> {

            String email = edt_email.getText().toString().trim();
            String password = edt_password.getText().toString().trim();

            // The email is trimmed first, so input of only spaces counts as empty and shows the
            // prompt toast.
            if (email == null || email.length()==0 ) {
                Toast.makeText(this,getString(R.string.login_input_email),Toast.LENGTH_SHORT).show();
                return;
            }

            // This check uses the field's own length, not the trimmed password.
            if (edt_password == null || edt_password.length() == 0) {
                Toast.makeText(this,getString(R.string.login_input_password),Toast.LENGTH_SHORT).show();
                return;
            }
            showProgress();

            try {
                // The flatMap passes each pair through unchanged, doOnError dismisses the dialog
                // before the error reaches the subscriber, and observeOn moves delivery to the
                // main thread so the subscriber can touch views and show toasts.
                Observable<Pair<Boolean, Object>> network = JMF_network.tokenLogin(email,password)
                        .flatMap(pair -> Observable.just(pair))
                        .doOnError(throwable -> dismissProgress())
                        .observeOn(AndroidSchedulers.mainThread());

                Subscription subs = network.subscribe(pair -> {
                    // pair.first is the success flag: on success pair.second is a JsonObject
                    // holding result.access_token, and on failure it is a String message. For
                    // example, access_token "abc" gives mLoginToken "Bearer abc".
                    if(pair.first){
                        Log.i("JMF_tokenLogin","=>=> success");
                        JsonObject result = ((JsonObject) pair.second);
                        String token = "Bearer "+result.getAsJsonObject("result").get("access_token").getAsString();
                        mLoginToken = token;

                        // These are written before the profile fetch, so they stay even if
                        // getUserInfo later fails.
                        PreferenceHelper.putString(Common.PREF_ACCESS_EMAIL, email);
                        PreferenceHelper.putString(Common.PREF_ACCESS_PROVIDER_TYPE, Common.PROVIDER_TM);
                        // When auto-login is checked, the value from AES256Chiper.AES_Encode is
                        // stored; if encoding throws, an empty string is stored instead.
                        if (auto_login_cb.isChecked()) {
                            String cPass ="";
                            try {
                                cPass = AES256Chiper.AES_Encode(password);
                            } catch (Exception e) {
                                LogUtil.log(e.getMessage());
                            }

                            PreferenceHelper.putString(Common.PREF_ACCESS_PASSWORD, cPass);
                        }

                        // The progress dialog stays open here; getUserInfo dismisses it when its
                        // response arrives.
                        getUserInfo();
                    }
                    else{
                        dismissProgress();

                        String msg = (String) pair.second;
                        Util.showToast(this, msg , false);
                    }

                }, throwable -> {
                    // Runs for network errors and for exceptions thrown inside the success
                    // handler, such as a missing result key.
                    dismissProgress();
                    throwable.printStackTrace();
                });



            } catch (Exception e) {
                // Catches exceptions thrown while the request is being built, before anything is
                // subscribed, and reports them as a server URL error.
                e.printStackTrace();
                dismissProgress();
                Util.showToast(this, "Sever URL Error..." , false);
            }
        });


        // Sign-up starts for a result with code 1002; onActivityResult also closes this screen
        // when sign-up returns RESULT_OK.
        sign_up_btn = findViewById(R.id.sign_up_btn);
        sign_up_btn.setOnClickListener(view -> {
            Intent intent = new Intent(this, SignUpActivity.class);
            intent.putExtra("LoginActivity",true);
            startActivityForResult(intent , 1002);
        });

        // When this screen was started with the SignUpActivity extra set to true, the sign-up
        // button is hidden.
        boolean fSignUp = getIntent().getBooleanExtra("SignUpActivity", false);
        if(fSignUp){
            sign_up_btn.setVisibility(View.GONE);
        }

        // Both init methods look up views, so they must run after setContentView;
        // fbCallbackManager must exist before onActivityResult can be called.
        fbInitView();
        googleInitView();
    }


    /**
     * Called once mLoginToken is set. On success it stores the token under "access_token" and the
     * auto-login flag, fills the static name, email and mUserItem, and finishes with RESULT_OK. A
     * failure flag clears mLoginToken and shows the server message; a stream error clears the
     * stored "access_token".
     */
    public void getUserInfo(){
        try {
            Observable<Pair<Boolean, Object>> network = JMF_network.getUserInfo()
                    .flatMap(pair -> Observable.just(pair))
                    .doOnError(throwable -> {
                        dismissProgress();
                        PreferenceHelper.putString("access_token", "");
                    })
                    .observeOn(AndroidSchedulers.mainThread());

            Subscription subs = network.subscribe(pair -> {
                dismissProgress();
                if(pair.first){
                    Log.i("JMF_getUserInfo","=>=>" + ((JsonObject) pair.second).toString());

                    JsonObject result = ((JsonObject) pair.second).getAsJsonObject("result");

                    // The token is saved here, only after the profile request succeeds.
                    PreferenceHelper.putString("access_token", mLoginToken);
                    PreferenceHelper.putBoolean("auto_login", auto_login_cb.isChecked());
                    mUserEmail = result.get("email").getAsString();
                    mUserName = result.get("name").getAsString();
                    PreferenceHelper.putString(Common.PREF_USER_NAME, mUserName);

                    UserItem data = new UserItem();
                    data.setEmail(result.get("email").getAsString());
                    data.setName(result.get("name").getAsString());
                    data.setProfile(result.get("profile").getAsString());
                    // profile_thumb is optional and copied only when the key is present; the other
                    // keys are read with no such check.
                    if(result.get("profile_thumb") != null)
                        data.setProfileThumb(result.get("profile_thumb").getAsString());
                    data.setGrade(result.get("grade").getAsString());
                    data.setStatus(result.get("status").getAsInt());
                    // regdate is passed through Utils.formatDate before it is stored on the item.
                    String regdate = Utils.formatDate(result.get("regdate").getAsString());
                    data.setRegdate(regdate);
                    mUserItem = data;

                    // RESULT_OK tells the launching screen that login finished and the static user
                    // fields are filled.
                    setResult(RESULT_OK);
                    finish();
                }
                else{
                    mLoginToken = "";
                    String msg = (String) pair.second;
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            }, throwable -> {
                dismissProgress();
                PreferenceHelper.putString("access_token", "");
                throwable.printStackTrace();
            });

        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            Toast.makeText(this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * On a success flag it stores mLoginToken under "access_token", sets mUserEmail from
     * result.email, and finishes with RESULT_OK; a failure flag clears mLoginToken and shows the
     * server message.
     */
    private void checkToken(){
        try {
            Observable<Pair<Boolean, Object>> network = JMF_network.checkToken()
                    .flatMap(pair -> {
                        dismissProgress();
                        PreferenceHelper.putString("access_token", "");
                        return Observable.just(pair);
                    })
                    .doOnError(throwable -> {
                        dismissProgress();
                        PreferenceHelper.putString("access_token", "");
                    })
                    .observeOn(AndroidSchedulers.mainThread());

            Subscription subs = network.subscribe(pair -> {
                dismissProgress();
                if(pair.first){
                    Log.i("JMF_checkToken","=>=>" + ((JsonObject) pair.second).toString());

                    JsonObject result = ((JsonObject) pair.second).getAsJsonObject("result");

                    PreferenceHelper.putString("access_token", mLoginToken);
                    mUserEmail = result.get("email").getAsString();


                    setResult(RESULT_OK);
                    finish();
                }
                else{
                    mLoginToken = "";
                    String msg = (String) pair.second;
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            }, throwable -> {
                dismissProgress();
                PreferenceHelper.putString("access_token", "");
                throwable.printStackTrace();
            });

        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            Toast.makeText(this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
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

    /**
     * Makes a new dialog with the "Login..." message on every call and replaces the stored
     * reference.
     */
    public void showProgress() {
        progressDialog = Utils.Progress(this, "", "Login...", false);
        progressDialog.show();

    }

    /**
     * Null-safe, so error paths may call it even before any dialog was shown.
     */
    public void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Every result goes to fbCallbackManager first, which handles Facebook's own request code.
     * RC_SIGN_IN passes the Google result to requestGoogleInfo, and a successful sign-up (1002)
     * closes this screen with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            requestGoogleInfo(task);
        }

        if(resultCode == RESULT_OK && requestCode == 1002){
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The callback manager is created before registerCallback uses it, and the public_profile and
     * email permissions cover the fields that requestFacebookInfo reads. Success hands the token
     * on; cancel and error do nothing.
     */
    private void fbInitView() {
        fLoginButton = findViewById(R.id.layout_login_fb);
        fLoginButton.setOnClickListener(v -> {
            fbLoginButton.performClick();
        });

        fbCallbackManager = CallbackManager.Factory.create();
        fbLoginButton = findViewById(R.id.button_login_fb);
        fbLoginButton.setReadPermissions(Arrays.asList("public_profile", "email" ));
        fbLoginButton.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                requestFacebookInfo(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }
    /**
     * The options request an ID token for the server client id plus the email; requestGoogleInfo
     * sends that ID token as the access token. A click with an account already signed in only
     * signs out, so a second tap is needed to start sign-in.
     */
    private void googleInitView() {
        gLoginButton = findViewById(R.id.layout_login_google);
        gLoginButton.setOnClickListener(v -> {
            // Google Login Click: sign out if already signed in, otherwise start sign-in
            GoogleSignInAccount alreadyloggedAccount = GoogleSignIn.getLastSignedInAccount(this);
            if(alreadyloggedAccount != null) {
                googleSignOut();
            } else {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_server_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        googleLogoutButton = findViewById(R.id.button_logout_google);
        googleLogoutButton.setOnClickListener(v -> googleSignOut());
    }

    /**
     * Clears the stored provider type and email, signs out of the provider named by type (any
     * other value signs out of nothing), and dismisses progress.
     */
    private void failOAuthLogin(String type){
        PreferenceHelper.putString(Common.PREF_ACCESS_PROVIDER_TYPE, "");
        PreferenceHelper.putString(Common.PREF_ACCESS_EMAIL, "");

        if(type.equalsIgnoreCase(Common.PROVIDER_g))
            googleSignOut();
        else if(type.equalsIgnoreCase(Common.PROVIDER_fb))
            LoginManager.getInstance().logOut();

        dismissProgress();
    }
    /**
     * Sign-out runs asynchronously, and its completion is ignored.
     */
    private void googleSignOut() {
        googleSignInClient.signOut()
                .addOnCompleteListener(this, task -> {
                });
    }
    /**
     * Revokes the app's Google grant; the completion listener is empty.
     */
    private void googleRevokeAccess() {
        googleSignInClient.revokeAccess()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    /**
     * Sends a body shaped {provider, data:{name, email, id, access_token}}, built with the
     * Common.PARAM_* keys, to joinByOAuth. Success sets mLoginToken and calls getUserInfo; a
     * failure flag or an error first reaches failOAuthLogin, which signs out of the provider.
     */
    private void startOAuthLogin(String type, JsonObject reqData) {
        showProgress();
        try {
            Observable<Pair<Boolean, Object>> network = JMF_network.joinByOAuth(reqData)
                    .flatMap(pair -> Observable.just(pair))
                    .doOnError(throwable -> failOAuthLogin(type))
                    .observeOn(AndroidSchedulers.mainThread());

            Subscription subs = network.subscribe(pair -> {
                if(pair.first){
                    // The dialog is dismissed before getUserInfo, so the profile fetch runs with
                    // no progress shown.
                    dismissProgress();
                    Log.i("JMF_tokenLogin","=>=> success");
                    JsonObject result = ((JsonObject) pair.second);
                    String token = "Bearer "+result.getAsJsonObject("result").get("access_token").getAsString();
                    mLoginToken = token;

                    getUserInfo();
                }
                else{
                    failOAuthLogin(type);

                    String msg = (String) pair.second;
                    Util.showToast(this, msg , false);
                }

            }, throwable -> {
                dismissProgress();
                throwable.printStackTrace();
            });



        } catch (Exception e) {
            e.printStackTrace();
            failOAuthLogin(type);
            Util.showToast(this, "Sever URL Error..." , false);
        }
    }

    /**
     * Requests the Facebook profile asynchronously, then builds the OAuth body, stores the
     * provider and email, optionally stores the encoded Facebook token, and calls startOAuthLogin.
     * A missing field, such as an ungranted email, makes getString throw; the catch logs out of
     * Facebook and shows a toast.
     */
    public void requestFacebookInfo(AccessToken accessToken) {
        GraphRequest request = GraphRequest
                .newMeRequest(accessToken, (json, response) -> {
                    Log.e("result", json.toString());
                    try {
                        String name = json.getString("name");
                        String email = json.getString("email");
                        String userId = json.getString("id");

                        JsonObject jobj = new JsonObject();

                        jobj.addProperty(Common.PARAM_PROVIDER, Common.PROVIDER_fb);

                        JsonObject datajobj = new JsonObject();
                        datajobj.addProperty(Common.PARAM_U_NAME, name);
                        datajobj.addProperty(Common.PARAM_U_EMAIL, email);
                        datajobj.addProperty(Common.PARAM_U_ID, userId);
                        datajobj.addProperty(Common.PARAM_ACCESS_TOKEN, accessToken.getToken());

                        jobj.add(Common.PARAM_DATA, datajobj);

                        PreferenceHelper.putString(Common.PREF_ACCESS_PROVIDER_TYPE, Common.PROVIDER_fb);
                        PreferenceHelper.putString(Common.PREF_ACCESS_EMAIL, email);
                        if (auto_login_cb.isChecked()) {
                            String cPass ="";
                            try {
                                cPass = AES256Chiper.AES_Encode(accessToken.getToken());
                            } catch (Exception e) {
                                LogUtil.log(e.getMessage());
                            }

                            PreferenceHelper.putString(Common.PREF_ACCESS_PASSWORD, cPass);
                        }
                        startOAuthLogin(Common.PROVIDER_fb, jobj);


                    } catch (Exception e) {
                        e.printStackTrace();
                        failOAuthLogin(Common.PROVIDER_fb);
                        Util.showToast(this, "Facebook Login failed ....", false);
                    }
                });
        // This fields list limits the response to the three values read with getString above, so
        // the two must match.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled, which leads to
     * failOAuthLogin and a toast. On success the Google ID token goes in the access_token slot of
     * a body shaped like Facebook's.
     */
    private void requestGoogleInfo(Task<GoogleSignInAccount> task){
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);

            String email = account.getEmail();
            String idToken = account.getIdToken();
            String userId = account.getId();
            String name = account.getDisplayName();


            JsonObject jobj = new JsonObject();

            jobj.addProperty(Common.PARAM_PROVIDER, Common.PROVIDER_g);

            JsonObject datajobj = new JsonObject();
            datajobj.addProperty(Common.PARAM_U_NAME, name);
            datajobj.addProperty(Common.PARAM_U_EMAIL, email);
            datajobj.addProperty(Common.PARAM_U_ID, userId);
            datajobj.addProperty(Common.PARAM_ACCESS_TOKEN, idToken);

            jobj.add(Common.PARAM_DATA, datajobj);

            PreferenceHelper.putString(Common.PREF_ACCESS_PROVIDER_TYPE, Common.PROVIDER_g);
            PreferenceHelper.putString(Common.PREF_ACCESS_EMAIL, email);
            // For Google logins the password preference holds the encoded ID token, so what it
            // contains depends on the stored provider type.
            if (auto_login_cb.isChecked()) {
                String cPass ="";
                try {
                    cPass = AES256Chiper.AES_Encode(idToken);
                } catch (Exception e) {
                    LogUtil.log(e.getMessage());
                }

                PreferenceHelper.putString(Common.PREF_ACCESS_PASSWORD, cPass);
            }

            startOAuthLogin(Common.PROVIDER_g, jobj);


        } catch (ApiException e) {
            e.printStackTrace();
            failOAuthLogin(Common.PROVIDER_g);
            Util.showToast(this, "Google Login failed ....", false);
        }
    }

    /**
     * The handler is empty, so connection failures reported here cause no action.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
