// Stand-in for the TopOn host's custom reward video adapter base: only the members this project's adapter uses; listener calls are logged.
package com.anythink.rewardvideo.unitgroup.api;

import android.app.Activity;

import com.anythink.core.api.CustomAdapterBase;

public abstract class CustomRewardVideoAdapter extends CustomAdapterBase {

    protected RewardVideoAdEvents mImpressionListener = new RewardVideoAdEvents();

    public abstract boolean isAdReady();

    public abstract void show(Activity activity);
}
