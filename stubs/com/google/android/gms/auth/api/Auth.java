// Stand-in for play-services-auth's Auth entry point (Google sign-in cannot run here):
// GoogleSignInApi.getSignInIntent gives the intent GoogleSignIn answers with the stand-in account.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public interface GoogleSignInApi {
        Intent getSignInIntent(GoogleApiClient client);
    }

    public static final GoogleSignInApi GoogleSignInApi = client -> new Intent(GoogleSignIn.ACTION_SIGN_IN);
}
