package com.umeng.socialize.media;

/** Stand-in for Umeng share's web page: link, title and thumbnail. */
public class UMWeb {
    public final String url;
    private String title;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
