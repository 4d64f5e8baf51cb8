// Stand-in for play-services-auth's GoogleSignInAccount: the account a run sets with
// GoogleSignIn.setStandInAccount.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id, email, displayName, idToken;

    /**
     * Public so a run can build the account; the library class has no public constructor.
     */
    public GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}
