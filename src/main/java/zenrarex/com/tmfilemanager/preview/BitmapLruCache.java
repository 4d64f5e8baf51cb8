package zenrarex.com.tmfilemanager.preview;

import android.graphics.Bitmap;
import android.util.LruCache;

//	lru bitmap cache, sized in kilobytes
public final class BitmapLruCache<T> extends LruCache<T,Bitmap> {

	public BitmapLruCache() {
		// Capacity is 512 * 1024 KB, which is 512 MB, because sizeOf counts kilobytes.
		super(512 * 1024);
	}

	@Override protected int sizeOf(T key,Bitmap bitmap) {
		return bitmap.getByteCount() / 1024;
	}

}
