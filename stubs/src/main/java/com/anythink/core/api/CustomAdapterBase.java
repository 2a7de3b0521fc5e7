// Stand-in for the part the TopOn host's custom adapter bases share: only the members this project's adapters use.
package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

public abstract class CustomAdapterBase {

    protected AdLoadEvents mLoadListener = new AdLoadEvents();

    public abstract boolean startBiddingRequest(Context context, Map<String, Object> serverExtra,
                                                Map<String, Object> localExtra, ATBiddingListener biddingListener);

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra);

    public abstract void destory();

    public abstract String getNetworkPlacementId();

    public abstract String getNetworkSDKVersion();

    public abstract String getNetworkName();
}
