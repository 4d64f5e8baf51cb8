package zenrarex.com.tmfilemanager.fagment;

import android.support.v4.app.Fragment;

/**
 * Host of CategoryStorageAdapter. The adapter reads only the shared action-mode flag from it:
 * while it is set, rows show their check boxes instead of the row menu button.
 */
public class CategoryStorageFragment extends Fragment {

    public static boolean mActionMode = false;
}
