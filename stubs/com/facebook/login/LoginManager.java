// Stand-in for the Facebook SDK's LoginManager. There is no Facebook service here: a run sets the
// account that "signs in" with setStandInAccount(id, name, email, token); without one, a login is
// cancelled. logOut() ends the stand-in session (the account stays set for the next login).
package com.facebook.login;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private String[] account;
    private boolean loggedIn;

    public static LoginManager getInstance() {
        return instance;
    }

    public static void setStandInAccount(String id, String name, String email, String token) {
        instance.account = id == null ? null : new String[]{id, name, email, token};
    }

    /** id, name, email, token of the stand-in account, or null. */
    public String[] getAccount() {
        return account;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void logOut() {
        loggedIn = false;
    }
}
