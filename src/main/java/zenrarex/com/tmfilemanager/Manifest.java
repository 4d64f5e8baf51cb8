package zenrarex.com.tmfilemanager;

/**
 * Permission name constants; C2D_MESSAGE is prefixed with this app's package name.
 */
public final class Manifest {
    
    /** Constants for the permissions declared in the manifest. */
    public static final class permission {
        public static final java.lang.String CLEAR_APP_CACHE = "android.permission.CLEAR_APP_CACHE";
        public static final java.lang.String C2D_MESSAGE = "zenrarex.com.tmfilemanager.permission.C2D_MESSAGE";
    }
}
