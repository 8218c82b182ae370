package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

/** Stand-in for EasyPhotos' SelectCallback (the library is not served): receives the chosen photos. */
public interface SelectCallback {
    void onResult(ArrayList<Photo> photos, boolean isOriginal);
}
