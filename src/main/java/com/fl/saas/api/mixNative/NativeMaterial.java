package com.fl.saas.api.mixNative;

import android.graphics.Bitmap;
import android.util.Size;
import android.view.View;

import java.util.List;

/**
 * What a self-rendered native ad is made of.
 */
public interface NativeMaterial {
    String getTitle();

    String getDescription();

    String getIconUrl();

    String getMainImageUrl();

    List<String> getImageUrlList();

    String getCallToAction();

    String getVideoUrl();

    /**
     * In seconds.
     */
    double getVideoDuration();

    /**
     * The video for a video ad, else the main image.
     */
    View getAdMediaView();

    Bitmap getAdLogo();

    Size getSize();

    /**
     * 1 image, 2 image group, 3 video.
     */
    int getAdType();

    NativeAdAppInfo getAdAppInfo();
}
