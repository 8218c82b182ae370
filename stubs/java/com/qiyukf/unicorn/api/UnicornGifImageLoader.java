package com.qiyukf.unicorn.api;

import android.widget.ImageView;

/** Stand-in for Qiyu's loader of GIF images in the chat. */
public interface UnicornGifImageLoader {
    void loadGifImage(String url, ImageView imageView, String imgName);
}
