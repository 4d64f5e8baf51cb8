package zenrarex.com.tmfilemanager.common;

/**
 * Preference keys of the login state and the JSON keys of the OAuth login body.
 * The preference keys take the values that the screens also write as literals.
 */
public class Common {

    // preferences
    public static final String PREF_AUTO_LOGIN = "auto_login";
    public static final String PREF_ACCESS_TOKEN = "access_token";
    public static final String PREF_ACCESS_EMAIL = "access_email";
    public static final String PREF_ACCESS_PROVIDER_TYPE = "access_provider_type";
    public static final String PREF_ACCESS_PASSWORD = "access_password";
    public static final String PREF_USER_NAME = "user_name";

    // login providers
    public static final String PROVIDER_TM = "tm";
    public static final String PROVIDER_fb = "facebook";
    public static final String PROVIDER_g = "google";

    // POST oauth body
    public static final String PARAM_PROVIDER = "provider";
    public static final String PARAM_DATA = "data";
    public static final String PARAM_U_NAME = "name";
    public static final String PARAM_U_EMAIL = "email";
    public static final String PARAM_U_ID = "id";
    public static final String PARAM_ACCESS_TOKEN = "access_token";
}
