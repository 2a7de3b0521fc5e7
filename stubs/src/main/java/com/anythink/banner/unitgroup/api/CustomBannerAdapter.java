// Stand-in for the TopOn host's custom banner adapter base: only the members this project's adapter uses; listener calls are logged.
package com.anythink.banner.unitgroup.api;

import android.view.View;

import com.anythink.core.api.CustomAdapterBase;

public abstract class CustomBannerAdapter extends CustomAdapterBase {

    protected BannerAdEvents mImpressionEventListener = new BannerAdEvents();

    /**
     * The host takes the loaded banner from here to show it.
     */
    public abstract View getBannerView();
}
