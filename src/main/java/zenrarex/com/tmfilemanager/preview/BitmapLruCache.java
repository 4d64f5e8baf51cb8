package zenrarex.com.tmfilemanager.preview;

import android.graphics.Bitmap;
import android.util.LruCache;

//	lru bitmap cache, sized in kilobytes
public final class BitmapLruCache<T> extends LruCache<T,Bitmap> {

	public BitmapLruCache() {
		// Capacity is an eighth of the app's heap, in KB, because sizeOf counts kilobytes.
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	@Override protected int sizeOf(T key,Bitmap bitmap) {
		return bitmap.getByteCount() / 1024;
	}

}
