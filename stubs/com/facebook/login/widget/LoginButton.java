// Stand-in for the Facebook SDK's LoginButton: a click "signs in" with the stand-in account of
// LoginManager and reports it to the registered callback (onCancel when no account is set).
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Facebook");
        setOnClickListener(v -> login());
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void login() {
        if (callback == null)
            return;
        String[] account = LoginManager.getInstance().getAccount();
        if (account == null) {
            callback.onCancel();
            return;
        }
        LoginManager.getInstance().setLoggedIn(true);
        callback.onSuccess(new LoginResult(new AccessToken(account[3])));
    }
}
