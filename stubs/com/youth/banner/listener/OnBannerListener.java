// Stand-in for the youth Banner library (a small working replacement): told which page of the
// banner was tapped (0-based).
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
