package com.huantansheng.easyphotos.builder;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

/**
 * Stand-in for EasyPhotos' AlbumBuilder (the library is not served): the album's options, and
 * start() opens it. It has no puzzle menu; the "original" menu's state comes back in the result.
 */
public class AlbumBuilder {
    private final Activity activity;
    private boolean original;

    public AlbumBuilder(Activity activity) {
        this.activity = activity;
    }

    public AlbumBuilder setPuzzleMenu(boolean show) {
        return this;
    }

    /**
     * Only usable && isChecked is kept, and the hint that EasyPhotos shows when an unusable
     * original menu is tapped is dropped.
     */
    public AlbumBuilder setOriginalMenu(boolean isChecked, boolean usable, String unusableHint) {
        original = usable && isChecked;
        return this;
    }

    public void start(SelectCallback callback) {
        EasyPhotosActivity.callback = callback;
        activity.startActivity(new Intent(activity, EasyPhotosActivity.class)
                .putExtra(EasyPhotosActivity.EXTRA_ORIGINAL, original));
    }
}
