package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

/** Stand-in for EasyPhotos' Photo (the library is not served): one picture of the album. */
public class Photo {
    public String path;
    public String type;
    public Uri uri;
    public long duration;

    public Photo(String path, String type, Uri uri, long duration) {
        this.path = path;
        this.type = type;
        this.uri = uri;
        this.duration = duration;
    }
}
