package com.huantansheng.easyphotos.models.sticker.entity;

/** Stand-in for EasyPhotos' text sticker (the library is not served): a name and its text. */
public class TextStickerData {
    public String stickerName;
    public String stickerValue;

    public TextStickerData(String stickerName, String stickerValue) {
        this.stickerName = stickerName;
        this.stickerValue = stickerValue;
    }
}
