package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Stand-in for the 1.x banner library's image loader: shows one banner image in a view. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
