package telekom.kliksportnew;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of the cropped competition backgrounds, keyed by competition id plus "W" or "H".
 */
public class BitmapCache {

    private static LruCache<String, Bitmap> mMemoryCache;

    public static void InitializeCache() {
        // An eighth of the memory the VM may use, counted in kilobytes.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public static Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
}
