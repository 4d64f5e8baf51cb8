package zenrarex.com.tmfilemanager.utils;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtils {

    private DisplayUtils() {
    }

    /** The height of the system navigation bar in pixels, 0 when the device has none. */
    public static int getNavBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
