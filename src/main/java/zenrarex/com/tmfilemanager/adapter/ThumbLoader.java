package zenrarex.com.tmfilemanager.adapter;

import android.content.Context;

/**
 * Thumbnail loading for the file lists; the adapters create one each and load through Glide.
 */
public class ThumbLoader {

    private final Context mContext;

    public ThumbLoader(Context context) {
        mContext = context.getApplicationContext();
    }
}
