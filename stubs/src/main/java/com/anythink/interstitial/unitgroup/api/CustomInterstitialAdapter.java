// Stand-in for the TopOn host's custom interstitial adapter base: only the members this project's adapter uses; listener calls are logged.
package com.anythink.interstitial.unitgroup.api;

import android.app.Activity;

import com.anythink.core.api.CustomAdapterBase;

public abstract class CustomInterstitialAdapter extends CustomAdapterBase {

    protected InterstitialAdEvents mImpressListener = new InterstitialAdEvents();

    public abstract boolean isAdReady();

    public abstract void show(Activity activity);
}
