package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the bytedance ad SDK's TTAppDownloadListener (not served by any registry): the
 * progress of an app download started by an ad. The stand-in ads download nothing, so no
 * callback is ever made.
 */
public interface TTAppDownloadListener {

    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
