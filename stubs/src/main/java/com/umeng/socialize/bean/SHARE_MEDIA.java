package com.umeng.socialize.bean;

/**
 * Stand-in for the umeng share SDK's SHARE_MEDIA (not served by any registry): the platforms
 * the app names. The app only signs in with WeChat.
 */
public enum SHARE_MEDIA {
    WEIXIN
}
