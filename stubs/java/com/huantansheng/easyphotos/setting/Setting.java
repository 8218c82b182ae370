package com.huantansheng.easyphotos.setting;

import com.huantansheng.easyphotos.engine.ImageEngine;

/** Stand-in for EasyPhotos' settings (the library is not served): the album's current options. */
public class Setting {
    public static boolean showGif = false;
    public static boolean showVideo = false;
    public static ImageEngine imageEngine;
}
