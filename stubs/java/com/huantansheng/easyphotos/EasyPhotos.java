/*
 * isShowCamera is ignored; EasyPhotos would put a camera tile in the album.
 */
package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.setting.Setting;
import com.huantansheng.easyphotos.builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * Stand-in for EasyPhotos (the library is not served): an album that lists the pictures on the
 * device storage and hands the chosen one to the callback.
 */
public class EasyPhotos {
    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, ImageEngine imageEngine) {
        Setting.imageEngine = imageEngine;
        return new AlbumBuilder(activity);
    }
}
