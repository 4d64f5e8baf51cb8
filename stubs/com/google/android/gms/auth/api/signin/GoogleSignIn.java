// Stand-in for play-services-auth's GoogleSignIn. There is no Google service here: a run sets the
// account that "signs in" with setStandInAccount(...). The sign-in intent's result (any result code)
// then yields that account and makes it the last signed-in one; with no account set it fails with
// ApiException 12501 (cancelled). GoogleSignInClient.signOut forgets the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    static GoogleSignInAccount standInAccount;
    static GoogleSignInAccount signedIn;

    public static void setStandInAccount(GoogleSignInAccount account) {
        standInAccount = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (standInAccount == null)
            return Task.forException(new ApiException(12501));
        signedIn = standInAccount;
        return Task.forResult(signedIn);
    }
}
