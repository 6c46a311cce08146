package com.youth.banner.listener;

/**
 * Stand-in for com.youth.banner 1.4's OnBannerClickListener (not served by any registry): the
 * tapped item's position, counted from 1 as in that version.
 */
public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
