/*
 * Starts one download task per URI on AGPHelper2's thread pool as soon as the adapter is built,
 * before any page exists. Each task decodes its bitmap and posts it to the main thread. There it
 * fills the matching ImageCache slot, and it also sets the bitmap on that position's ImageView
 * when the page is currently instantiated. Pages built later read their slot when they are
 * created, so a page shows its image whichever comes first. imageViews is the shared record of
 * which positions are live: instantiateItem fills it and destroyItem clears it.
 */
package com.norlavex.platform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlavex.platform.components.AGPHelper2;
import com.norlavex.platform.components.DebugLog;

import java.io.InputStream;
import java.net.URL;

/**
 * Pages one ImageView per image URI. Each bitmap is loaded off the main thread into the image
 * cache, and shown once it arrives.
 */
public class AGPSimpleUriPagerAdapter extends PagerAdapter {
    private Context context;
    private String[] imageUris;
    private ImageView[] imageViews;
    private ImageCache imageCache;
    /**
     * Bound to the main looper, so cache slots and imageViews are only written on the UI thread,
     * where the pager also creates and destroys pages.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public AGPSimpleUriPagerAdapter(Context context, String[] imageUris) {
        this.context = context;
        this.imageUris = imageUris;
        this.imageViews = new ImageView[imageUris.length];
        this.imageCache = new ImageCache(imageUris.length);
        // Every URI is fetched at once, not just the visible page; with an empty array nothing
        // starts and getCount is 0.
        for (int i = 0; i < imageUris.length; i++) {
            load(i);
        }
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    @Override
    public int getCount() {
        return imageUris.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The slot is still null while the download runs, so the page starts blank.
        imageView.setImageBitmap(imageCache.bitmaps[position]);
        imageViews[position] = imageView;
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clearing the entry keeps a late download from touching a removed view; its bitmap still
        // lands in the cache.
        imageViews[position] = null;
    }

    private void load(final int position) {
        AGPHelper2.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(imageUris[position]).openStream();
                    // decodeStream gives null for data it cannot decode, and that null is what
                    // gets stored.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageCache.bitmaps[position] = bitmap;
                            if (imageViews[position] != null) {
                                imageViews[position].setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A bad URI or a failed read only logs, and only when debug is on; the slot
                    // stays null and the page stays blank.
                    DebugLog.log("AGPSimpleUriPagerAdapter -> load failed: " + imageUris[position]);
                }
            }
        });
    }

    /**
     * One bitmap slot per URI, null until that image has loaded.
     */
    public static class ImageCache {
        private Bitmap[] bitmaps;

        ImageCache(int size) {
            bitmaps = new Bitmap[size];
        }

        public Bitmap[] getBitmaps() {
            return bitmaps;
        }
    }
}
