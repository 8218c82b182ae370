package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for Umeng share's image: a remote URL or a drawable resource of the app. */
public class UMImage {
    public final String url;
    public final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }
}
