/*
 * Splash screen shown before MainActivity. It clears this app's notifications, may start the file
 * observer service, and then takes one of two paths. If a "path" extra is present and every
 * permission is held, it forwards straight to MainActivity. Otherwise it plays a Lottie animation
 * while the saved login token is checked with the server. Two shared flags link the network
 * callbacks to the animation listener: while repeat is set the animation replays, and once a
 * callback clears it, the next animation end sets introFinish and reveals the start button. The
 * button runs requestPermission, which asks for one missing permission per call and is re-entered
 * from the result callbacks.
 */
package zenrarex.com.tmfilemanager.activity;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.Random;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.common.Common;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.UserItem;
import zenrarex.com.tmfilemanager.fagment.MultiFragment;
import zenrarex.com.tmfilemanager.network.JMF_network;
import zenrarex.com.tmfilemanager.service.FileObserverService;
import zenrarex.com.tmfilemanager.settings.MyFileSettings;
import zenrarex.com.tmfilemanager.utils.PreferenceHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class IntroActivity extends Activity {
    /**
     * Request codes passed to requestPermissions or startActivityForResult.
     * onRequestPermissionsResult and onActivityResult match on them to resume the permission
     * chain, so they only need to be distinct.
     */
    private final int MY_PERMISSIONS_REQUEST_GET_ACCOUNT                    = 9999;
    private final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE                  = 9998;
    private final int MY_PERMISSIONS_REQUEST_WRITE_SETTING                  = 9997;
    private final int MY_PERMISSIONS_REQUEST_KILL_BACKGROUND_PROCESSES      = 9996;
    private final int MY_PERMISSIONS_REQUEST_GET_PACKAGE_SIZE               = 9995;
    private final int MY_PERMISSIONS_REQUEST_CLEAR_APP_CACHE                = 9994;
    private final int MY_PERMISSIONS_REQUEST_NOTIFICATION                   = 9993;
    private final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION           = 9992;

    /**
     * Possible intro lengths in milliseconds. onCreate picks one at random into intro_time, and
     * mIntroHandler measures progress against it.
     */
    private final int INTRO_TIME_2 = 1000;
    private final int INTRO_TIME_3 = 1500;
    private final int INTRO_TIME_4 = 2000;
    /**
     * Milliseconds between progress-bar updates, and also the amount progress_time grows on each
     * update.
     */
    private final int PROGRESS_TIME = 50;
    Button startButton;

    LottieAnimationView lottie;

    private ProgressBar intro_bar;
    private ImageView filemanager_splash_iv;
    private String path;
    /**
     * Set while the user-info request is outstanding. The animation listener keeps replaying the
     * Lottie animation as long as it stays true.
     */
    boolean repeat = false;
    /**
     * progress_time starts at one step, so the first tick already shows progress. For example,
     * with intro_time 1000 the first tick shows 50*100/1000 = 5 percent.
     */
    private int progress_time = PROGRESS_TIME,intro_time;
    /**
     * Gate for the start button. It is set when the animation ends without repeat, when a network
     * callback finishes, or when the progress handler runs out.
     */
    boolean introFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, so opening the intro dismisses
        // them.
        notificationManager.cancelAll();

        // An intent carrying NO_ACTION true only serves to clear notifications; the activity
        // closes before any layout, setting or service is touched.
        if(getIntent().getBooleanExtra("NO_ACTION",false)) {
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_intro_baner);
        MyFileSettings.updatePreferences(this);

        // The path extra is stored in MainActivity's static field, where MainActivity reads it
        // after launch. It is null when the extra is absent.
        MainActivity.path = getIntent().getStringExtra("path");

        // The service starts only when the new-files setting is on. updatePreferences above must
        // run first so this reads the current value.
        if(MyFileSettings.getNewFilesAlram())
            startService(new Intent(IntroActivity.this, FileObserverService.class));

        // Fast path that skips the intro when a non-empty path was passed and all permissions are
        // held. requestPermission is evaluated first, so even without a path it may launch a
        // permission request before the intro shows.
        if(requestPermission() && (MainActivity.path != null && MainActivity.path.length() > 0)) {
            final Activity activity = this;

            // Posting with zero delay defers the launch until onCreate has returned.
            new Handler().postDelayed(() -> {
                Intent intent = new Intent(activity, MainActivity.class);
                if(MainActivity.path != null && MainActivity.path.length() > 0)
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }, 0);

            return;
        }

        final Activity activity = this;
        startButton = (Button) findViewById(R.id.button_start);
        startButton.setOnClickListener((view) -> {
            // A tap does nothing until the intro has finished. If a permission is still missing,
            // requestPermission starts that request and the user must tap again after granting it.
            if (introFinish && requestPermission()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, MainActivity.class);
                        if(MainActivity.path != null && MainActivity.path.length() > 0)
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Clears MultiFragment's static teamItams before MainActivity starts.
                        MultiFragment.teamItams = null;
                        startActivity(intent);
                        finish();
                    }
                }, 0);
            }
        });
        // Stays hidden until the animation listener or the progress handler makes it visible.
        startButton.setVisibility(View.GONE);

        lottie = (LottieAnimationView) findViewById(R.id.lottie_intro);
        lottie.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                startButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Keep looping while the login check is still running
                if(repeat)
                    lottie.postDelayed(() -> lottie.playAnimation(), 50);
                else {
                    // Once repeat is clear, this pass is the last one: the gate opens and the
                    // button fades in over 1000 ms.
                    introFinish = true;
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(1000);
                    startButton.setAnimation(anim);
                    startButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        intro_bar = (ProgressBar) findViewById(R.id.intro_bar);
        intro_bar.setProgress(0);

        // nextInt(3) returns 0, 1 or 2, giving intro_time 1000, 1500 or 2000. The default branch
        // cannot be reached but keeps intro_time assigned.
        Random r = new Random();
        switch(r.nextInt(3)) {
            case 0: intro_time = INTRO_TIME_2;break;
            case 1: intro_time = INTRO_TIME_3;break;
            case 2: intro_time = INTRO_TIME_4;break;
            default: intro_time = INTRO_TIME_3;break;
        }

        // With auto-login on, the saved token is reused. Otherwise the in-memory token, the saved
        // token and the saved user name are all wiped, so nothing from an earlier session is used.
        if(PreferenceHelper.getBoolean(Common.PREF_AUTO_LOGIN, false))
            LoginActivity.mLoginToken = PreferenceHelper.getString(Common.PARAM_ACCESS_TOKEN, "");
        else {
            LoginActivity.mLoginToken = "";
            PreferenceHelper.putString(Common.PARAM_ACCESS_TOKEN, "");
            PreferenceHelper.putString("user_name", "");

        }

        // With a token, repeat is set before the request and the animation starts at once, so the
        // replay loop covers the wait. Without a token, the animation plays once after 50 ms and
        // then reveals the button.
        if(LoginActivity.mLoginToken != null && LoginActivity.mLoginToken.length() > 0) {
            repeat = true;
            getUserInfo();
            lottie.playAnimation();
        } else
            new Handler().postDelayed(() -> lottie.playAnimation(), 50);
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
     * Validates the stored token with the server. response.first is a Boolean success flag;
     * response.second holds the JSON body on success or a message string on failure. On success,
     * the email from "result" and the saved user name are copied into LoginActivity. On failure,
     * the token is cleared in memory and in preferences, and the message is shown.
     */
    private void checkToken() {
        try {
            Activity activity = this;

            JMF_network.checkToken().flatMap(result -> Observable.just(result))
                    .doOnError(throwable -> {
                        introFinish = true;
                        repeat = false;
                        LoginActivity.mLoginToken = "";
                        PreferenceHelper.putString(Common.PARAM_ACCESS_TOKEN, "");
                    })
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
                if((Boolean) response.first) {
                    introFinish = true;
                    repeat = false;
                    LoginActivity.mUserEmail = ((JsonObject) response.second).getAsJsonObject("result").get("email").getAsString();
                    LoginActivity.mUserName = PreferenceHelper.getString("user_name", "");
                } else {
                    LoginActivity.mLoginToken = "";
                    PreferenceHelper.putString(Common.PARAM_ACCESS_TOKEN, "");
                    Toast.makeText(activity, (String) response.second, Toast.LENGTH_SHORT).show();
                }

            }, error -> {
                introFinish = true;
                repeat = false;
                LoginActivity.mLoginToken = "";
                PreferenceHelper.putString(Common.PARAM_ACCESS_TOKEN, "");
                error.printStackTrace();
            });

        } catch (Exception e) {
            // Only exceptions thrown while building the request reach this catch; failures of the
            // request itself arrive in the error callback above.
            e.printStackTrace();
            Toast.makeText(this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the profile for the current token during launch. On success it fills LoginActivity's
     * email and name and builds a UserItem from the result fields email, name, profile,
     * profile_thumb, grade, status and regdate, with regdate passed through Utils.formatDate. On
     * failure it clears the token and shows the server's message.
     */
    private void getUserInfo() {
        try {
            Activity activity = this;

            JMF_network.getUserInfo().flatMap(result -> Observable.just(result))
                    .doOnError(throwable -> {
                        introFinish = true;
                        repeat = false;
                        LoginActivity.mLoginToken = "";
                        PreferenceHelper.putString(Common.PREF_ACCESS_TOKEN, "");
                    })
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
                        if((Boolean) response.first) {
                            JsonObject result = ((JsonObject) response.second).getAsJsonObject("result");
                            LoginActivity.mUserEmail = result.get("email").getAsString();
                            LoginActivity.mUserName = PreferenceHelper.getString("user_name", "");

                            UserItem user = new UserItem();
                            user.setEmail(result.get("email").getAsString());
                            user.setName(result.get("name").getAsString());
                            user.setProfile(result.get("profile").getAsString());
                            user.setProfileThumb(result.get("profile_thumb").getAsString());
                            user.setGrade(result.get("grade").getAsString());
                            user.setStatus(result.get("status").getAsInt());
                            user.setRegdate(Utils.formatDate(result.get("regdate").getAsString()));

                            LoginActivity.mUserItem = user;

                        } else {
                            LoginActivity.mLoginToken = "";
                            PreferenceHelper.putString(Common.PARAM_ACCESS_TOKEN, "");
                            Toast.makeText(activity, (String) response.second, Toast.LENGTH_SHORT).show();
                        }

                        // Both branches clear repeat, so the animation finishes its current pass,
                        // stops looping and reveals the button.
                        introFinish = true;
                        repeat = false;

            }, error -> {
                // Request errors also end the intro, and the token is cleared from memory and
                // preferences so the user continues logged out.
                introFinish = true;
                repeat = false;
                LoginActivity.mLoginToken = "";
                PreferenceHelper.putString(Common.PARAM_ACCESS_TOKEN, "");
                error.printStackTrace();
            });

        } catch (Exception e) {
            // Only repeat is cleared here. The looping animation then stops, and its end handler
            // sets introFinish.
            repeat = false;
            e.printStackTrace();
            Toast.makeText(this, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Below Android 6.0, permissions are granted at install, so this returns true at once.
     * Otherwise it checks, in fixed order, storage, accounts, fine location and notification
     * policy. It requests only the first one missing and returns false; the result callbacks call
     * it again to move on to the next.
     */
    private boolean requestPermission() {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        if(!isWriteStorageAllowed()){
            requestWriteStoragePermission();
            return false;
        } else if (!isGetAccounted()) {
            requestGetAccountPermission();
            return false;
        } else if (!isGetAccesFineLocation()) {
            requestGetAccesFineLocation();
            return false;
        } else if (!isNotification()) {
            requestNotificationPermission();
            return false;
        } else {
            return true;
        }
    }

    private boolean isWriteStorageAllowed() {
        // Each is-check compares checkSelfPermission's result with PERMISSION_GRANTED and returns
        // true only on a match.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    private boolean isGetAccounted() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    private boolean isGetAccesFineLocation() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    private boolean isNotification() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    private boolean isWriteSetting() {
        // Settings.System.canWrite exists from API 23. Below that, writing system settings needs
        // no runtime grant, so the method returns true.
        if(android.os.Build.VERSION.SDK_INT >= 23) {
            if(Settings.System.canWrite(this))
                return true;
            return false;
        }
        return true;
    }

    private boolean isKillBackgroundProcesses() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.KILL_BACKGROUND_PROCESSES);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    private boolean isGetPackage_Size() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_PACKAGE_SIZE);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    private boolean isClearAppCache() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CLEAR_APP_CACHE);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    private void requestWriteStoragePermission(){
        // The rationale answer is discarded, and the system request dialog is shown directly.
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
    }

    private void requestGetAccountPermission(){
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, MY_PERMISSIONS_REQUEST_GET_ACCOUNT);
    }

    private void requestGetAccesFineLocation(){
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
    }

    private void requestNotificationPermission(){
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        // The notification-policy access screen is opened with startActivityForResult instead of a
        // permission dialog, so its outcome arrives in onActivityResult, not
        // onRequestPermissionsResult.
        startActivityForResult(new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), MY_PERMISSIONS_REQUEST_NOTIFICATION);
    }

    /**
     * Opens the system screen where the user lets this package modify system settings. A device
     * without that screen shows the exception text in a toast.
     */
    private void requestWriteSettingPermission(){
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivityForResult(intent, MY_PERMISSIONS_REQUEST_WRITE_SETTING);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void requestKillBackgroundProcessesPermission(){
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.KILL_BACKGROUND_PROCESSES);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.KILL_BACKGROUND_PROCESSES}, MY_PERMISSIONS_REQUEST_KILL_BACKGROUND_PROCESSES);
    }

    private void requestGetPackage_SizePermission(){
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_PACKAGE_SIZE);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_PACKAGE_SIZE}, MY_PERMISSIONS_REQUEST_GET_PACKAGE_SIZE);
    }

    private void requestClearAppCachePermission(){
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CLEAR_APP_CACHE);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CLEAR_APP_CACHE}, MY_PERMISSIONS_REQUEST_CLEAR_APP_CACHE);
    }

    /**
     * For each known code, the chain resumes only when the first result is granted. A denial stops
     * the chain until the next tap on the start button asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode==MY_PERMISSIONS_REQUEST_WRITE_STORAGE){
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                requestPermission();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_GET_ACCOUNT) {
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                requestPermission();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_NOTIFICATION) {
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                requestPermission();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_SETTING) {
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                requestPermission();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_KILL_BACKGROUND_PROCESSES) {
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                requestPermission();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_GET_PACKAGE_SIZE) {
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                requestPermission();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_CLEAR_APP_CACHE) {
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                requestPermission();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                requestPermission();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK returned from the write-settings screen resumes the permission chain.
        if(requestCode == MY_PERMISSIONS_REQUEST_WRITE_SETTING && resultCode == RESULT_OK)
            requestPermission();
    }

    /**
     * Computes a SHA digest of each signing certificate and logs it Base64-encoded with default
     * flags. Any failure, such as the package not being found, is logged instead.
     */
    private void getAppKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("Hash key", new String(Base64.encode(md.digest(), 0)));
            }

        }catch (Exception e){
            Log.e("name not found", e.toString());
        }
    }

    // Advances the intro progress bar every PROGRESS_TIME ms until intro_time is reached
    Handler mIntroHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Integer percent of the intro elapsed, truncated. For example, with intro_time 1500
            // and progress_time 50 this gives 5000/1500 = 3.
            int progress_value = (progress_time * 100) / intro_time;

            intro_bar.setProgress(progress_value);
            progress_time = progress_time + PROGRESS_TIME;
            // With intro_time 1000, the tick at progress_time 1000 shows 100, then progress_time
            // becomes 1050. That exceeds 1000, so the button is shown and no further message is
            // queued.
            if(progress_time > intro_time) {
                introFinish = true;
                startButton.setVisibility(View.VISIBLE);
            } else {
                // The message's what value is the current progress_time; handleMessage ignores it
                // and only uses the delay.
                sendEmptyMessageDelayed(progress_time, PROGRESS_TIME);
            }

            super.handleMessage(msg);
        }
    };

}
