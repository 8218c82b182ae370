package com.youth.banner.listener;

/** Stand-in for the 1.x banner library's click listener. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
