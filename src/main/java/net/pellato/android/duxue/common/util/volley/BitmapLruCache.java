/*
 * Gives Volley's image loader an in-memory bitmap cache keyed by URL, evicting the least recently
 * used entries once their total size passes maxSize.
 */
package net.pellato.android.duxue.common.util.volley;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    /**
     * maxSize counts bytes, since sizeOf measures each entry in bytes.
     */
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        //返回每个bitmap占用的字节
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return super.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        super.put(url, bitmap);
    }
}
