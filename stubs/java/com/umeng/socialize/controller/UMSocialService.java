/*
 * Stand-in for the Umeng social SDK's share service, which no registry serves: the share panel and
 * the social platforms are not rebuilt. It keeps the content it is given and, on openShare, records
 * it as the last share.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {

    private static UMSocialService sLastShared;

    private final String mDescriptor;
    private String mTitle;
    private String mContent;
    private String mTargetUrl;
    private UMImage mMedia;

    UMSocialService(String descriptor) {
        mDescriptor = descriptor;
    }

    public void setShareContent(String title, String content, String targetUrl) {
        mTitle = title;
        mContent = content;
        mTargetUrl = targetUrl;
    }

    public void setShareMedia(UMImage media) {
        mMedia = media;
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Log.d("UMSocialService", mDescriptor + " share: " + mTitle + " " + mContent + " " + mTargetUrl);
        sLastShared = this;
    }

    public static UMSocialService getLastShared() {
        return sLastShared;
    }

    public String getTitle() {
        return mTitle;
    }

    public UMImage getMedia() {
        return mMedia;
    }
}
