package com.umeng.socialize;

/**
 * Stand-in for the umeng share SDK's UMShareConfig (not served by any registry): the sign-in
 * options. The stand-in's identity comes from the device and needs no authorization step, so
 * the option changes nothing.
 */
public class UMShareConfig {

    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
