package com.huantansheng.easyphotos.models.sticker;

import com.huantansheng.easyphotos.models.sticker.entity.TextStickerData;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for EasyPhotos' sticker model (the library is not served): the text stickers added. */
public class StickerModel {
    public static List<TextStickerData> textDataList = new ArrayList<>();
}
