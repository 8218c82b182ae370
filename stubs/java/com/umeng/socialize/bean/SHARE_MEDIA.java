/*
 * Only these two of Umeng's many platforms exist here.
 */
package com.umeng.socialize.bean;

/** Stand-in for Umeng share's platforms: the ones the app shares to. */
public enum SHARE_MEDIA {
    WEIXIN_CIRCLE, SINA
}
