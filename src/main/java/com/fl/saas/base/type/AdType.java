/*
 * Maps each position number to two method-reference factories: one for the ad manager and one for
 * its default builder. fromPosition scans values() in order and returns null for any number
 * without a constant, such as 0 or 6, so callers must check the result first. Each createManager
 * or createDefaultBuilder call builds a new object; nothing is cached.
 */
package com.fl.saas.base.type;

import android.arch.core.util.Function;
import android.content.Context;

import com.fl.saas.base.base.BaseBuilder;
import com.fl.saas.common.util.feature.Supplier;
import com.fl.saas.ydsdk.YdBanner;
import com.fl.saas.ydsdk.YdFullVideo;
import com.fl.saas.ydsdk.YdInterstitial;
import com.fl.saas.ydsdk.YdSpread;
import com.fl.saas.ydsdk.YdVideo;

/**
 * The ad types by position. The mix native position 10 has its own manager.
 */
public enum AdType {
    SPREAD(1, YdSpread::new, YdSpread.Builder::new),
    BANNER(2, YdBanner::new, YdBanner.Builder::new),
    INTERSTITIAL(3, YdInterstitial::new, YdInterstitial.Builder::new),
    REWARD_VIDEO(4, YdVideo::new, YdVideo.Builder::new),
    FULL_VIDEO(5, YdFullVideo::new, YdFullVideo.Builder::new);

    private final int position;
    private final Supplier<Object> manager;
    private final Function<Context, BaseBuilder> builder;

    AdType(int position, Supplier<Object> manager, Function<Context, BaseBuilder> builder) {
        this.position = position;
        this.manager = manager;
        this.builder = builder;
    }

    public static AdType fromPosition(int position) {
        for (AdType type : values()) {
            if (type.position == position) {
                return type;
            }
        }
        return null;
    }

    public Object createManager() {
        return manager.get();
    }

    public BaseBuilder createDefaultBuilder(Context context) {
        return builder.apply(context);
    }
}
