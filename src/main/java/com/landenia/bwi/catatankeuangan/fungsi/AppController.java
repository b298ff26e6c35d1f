/*
 * Application subclass that stores itself in a static field during onCreate, so getInstance can
 * reach it from anywhere; before that runs, getInstance returns null. getImageLoader builds a
 * single Volley queue and loader on its first call and returns the same loader afterwards.
 */
package com.landenia.bwi.catatankeuangan.fungsi;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

// Application aplikasi: satu RequestQueue dan ImageLoader Volley untuk ikon dari internet
public class AppController extends Application {
    private static AppController instance;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public ImageLoader getImageLoader() {
        // Built lazily, so no queue is created until an image is first needed.
        if (imageLoader == null) {
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            // LruCache's default sizeOf counts entries, so at most 20 bitmaps are kept, keyed by
            // URL, and the least recently used one is dropped first.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
