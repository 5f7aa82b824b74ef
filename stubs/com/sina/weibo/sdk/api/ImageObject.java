// Stand-in for the Weibo SDK's image share object (outside SDK, not rebuilt).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public String title;
    public String description;
    public String actionUrl;
    public String imagePath;
    public Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }
}
