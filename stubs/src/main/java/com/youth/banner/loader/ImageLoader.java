package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for com.youth.banner 1.4's ImageLoader (not served by any registry): the app's
 * subclass puts one banner item (path) into the ImageView that Banner made for it.
 */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
