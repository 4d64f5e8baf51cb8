// Stand-in for the Facebook SDK's AccessToken (the real SDK cannot sign anyone in here):
// the token of the stand-in account set through LoginManager.setStandInAccount.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
