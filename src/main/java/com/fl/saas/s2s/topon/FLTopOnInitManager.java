/*
 * Process-wide singleton that initialises the YdConfig SDK from the server's app_id and holds ad
 * objects won in bidding, keyed by bid id. Each object stays here until the matching load takes it
 * out with popBidAdObject. Adapters call initSDK with an InitCallback and continue their load in
 * onFinish.
 */
package com.fl.saas.s2s.topon;

import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.fl.saas.ydsdk.manager.YdConfig;

import java.util.HashMap;
import java.util.Map;

public class FLTopOnInitManager extends ATInitMediation {

    /**
     * putBidAdObject adds an entry after a successful bid, and popBidAdObject is the only code
     * that removes one, so an unclaimed entry stays in the map.
     */
    private HashMap<String, Object> mBidAdObjects = new HashMap<>();
    private static FLTopOnInitManager sInstance;

    private FLTopOnInitManager() {
    }

    public synchronized static FLTopOnInitManager getInstance() {
        if (sInstance == null) {
            sInstance = new FLTopOnInitManager();
        }
        return sInstance;
    }

    @Override
    public void initSDK(Context context, Map<String, Object> serviceExtra, MediationInitCallback callback) {

    }

    /**
     * 使用自己定义的
     */
    private boolean isInit = false;

    /**
     * Once isInit is set, later calls only run the callback. A missing or empty app_id leaves
     * isInit false and calls nothing, so the next call tries again.
     */
    public synchronized void initSDK(Context context, Map<String, Object> serviceExtra, FLTopOnInitManager.InitCallback callback) {
        if (isInit) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }
        String appId = (String) serviceExtra.get("app_id");
        if (!TextUtils.isEmpty(appId)) {
            YdConfig.getInstance().init(context, appId);
            isInit = true;
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    interface InitCallback {
        void onFinish();
    }


    /**
     * 竞价请求成功后，已返回的形式将广告加载事件返回给TopOn
     */

    public void putBidAdObject(String bidId, Object adObject) {
        if (mBidAdObjects != null) {
            mBidAdObjects.put(bidId, adObject);
        }
    }

    /**
     * list 中移除get的对象，保证Key 唯一性
     */
    public synchronized Object popBidAdObject(String bidId) {
        if (mBidAdObjects != null && mBidAdObjects.containsKey(bidId)) {
            return mBidAdObjects.remove(bidId);
        }
        return null;
    }

    /**
     * 三方SDK的名称
     */
    public String getNetworkName() {
        return "FL Custom";
    }

    /**
     * 三方SDK的版本号
     */
    public String getNetworkVersion() {
        return "2.8.4";
    }
}
