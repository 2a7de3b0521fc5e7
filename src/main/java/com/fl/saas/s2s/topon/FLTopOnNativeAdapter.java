/*
 * Loads mixed-native ads from YdSDK for TopOn, either as a client-side bid or as a plain load.
 * Both entry points read slot_id and media_size from the server map and run
 * FLTopOnInitManager.initSDK. startLoad then picks the express size and calls YdSDK.loadMixNative.
 * A bid stores the raw NativeAd in the init manager's bid cache; loadCustomNetworkAd with a
 * payload takes it back instead of loading again and keeps it in nativeAd so destory can release
 * it.
 */
package com.fl.saas.s2s.topon;

import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;
import com.fl.saas.api.AdParams;
import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.api.mixNative.NativeLoadListener;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.ydsdk.api.YdSDK;

import java.util.Map;
import java.util.UUID;

public class FLTopOnNativeAdapter extends CustomNativeAdapter {

    private Context mContext;
    /**
     * Set by each request; getNetworkPlacementId reports the latest value.
     */
    private String slotId;

    /**
     * Set only on the payload path of loadCustomNetworkAd, and only while it is empty; destory
     * clears it.
     */
    private NativeAd nativeAd;



    /**
     * Size rule: media_size 1 gives 690x388 px and 2 gives 228x150 px. Any other value parses
     * key_width and key_height from the local map when each is an Integer or a String. The request
     * only starts when extra is non-null, even for the two fixed sizes.
     */
    private void startLoad(final ATBiddingListener biddingListener, final Map<String, Object> extra, final int mediaSize ) {

        int expressWidth = 0;
        int expressHeight = 0;
        if (extra != null) {
            Object widthObj = null;
            if (extra.containsKey("key_width")) {
                widthObj = extra.get("key_width");
            }
            Object heightObj = null;
            if (extra.containsKey("key_height")) {
                heightObj = extra.get("key_height");
            }
            if (mediaSize == 1) {
                expressWidth = 690;
                expressHeight = 388 ;
            } else if (mediaSize == 2) {
                expressWidth = 228;
                expressHeight = 150;
            } else {
                try {
                    // A value such as "abc" or a Double leaves that side at 0, which the fallback
                    // below then replaces.
                    if (widthObj instanceof Integer || widthObj instanceof String) {
                        expressWidth = Integer.parseInt(widthObj.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (heightObj instanceof Integer || heightObj instanceof String) {
                        expressHeight = Integer.parseInt(heightObj.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int width = DeviceUtil.px2dip(expressWidth);
            int height = DeviceUtil.px2dip(expressHeight);
            // If either side is not positive after px2dip, both are replaced, with the screen
            // width in dp and a fixed height of 80. For example, media_size 0 with key_height
            // missing gives height 0, so the fallback is used even when key_width was valid.
            if (width <= 0 || height <= 0) {
                width = DeviceUtil.px2dip(DeviceUtil.getMobileWidth());
                height = 80;
            }


            AdParams adParams = new AdParams.Builder(slotId).setExpressHeight(height).setExpressWidth(width).build();
            YdSDK.loadMixNative(mContext, adParams, new NativeLoadListener() {
                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    // The wrapper is built for every load, bid or not, and goes to both listeners.
                    FLTopOnMixNativeAd flTopOnMixNativeAd = new FLTopOnMixNativeAd(mContext,ad);
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded(flTopOnMixNativeAd);
                    }
                    if (biddingListener != null) {
                        // The bid id is a random UUID. loadCustomNetworkAd later pops the ad by
                        // this id, received as "payload".
                        String bidId = UUID.randomUUID().toString();
                        FLTopOnInitManager.getInstance().putBidAdObject(bidId, ad);
                        // eCPM is in hundredths: 350 is reported as 3.5 RMB, and 0 as 0.0. The raw
                        // NativeAd is cached, while TopOn gets the wrapper.
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ad.getECPM() == 0 ? 0.0 : ad.getECPM() / 100.0, bidId, null, ATAdConst.CURRENCY.RMB), flTopOnMixNativeAd);
                    }
                }

                @Override
                public void onAdFailed(YdError error) {
                    // A failure reaches both listeners when both are set.
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError("", error.toString());
                    }
                    if (biddingListener != null) {
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(error.toString()), null);
                    }
                }
            });
        }
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, final Map<String, Object> localExtra, final ATBiddingListener biddingListener) {
        mContext = context;
        slotId = (String) serverExtra.get("slot_id");
        int mediaSize = 0;
        try {
            if (serverExtra.containsKey("media_size")) {
                // A missing or non-numeric media_size leaves 0, which selects the size from
                // key_width and key_height.
                mediaSize = Integer.parseInt(serverExtra.get("media_size").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final int finalMediaSize = mediaSize;
        if (TextUtils.isEmpty(slotId)) {
            String msg = "slot_id is empty!";
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", msg);
            }
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(msg), null);
            }
        } else {
            // Loading waits for initSDK's onFinish, so loadMixNative only runs after the SDK is
            // set up.
            FLTopOnInitManager.getInstance().initSDK(context, serverExtra, new FLTopOnInitManager.InitCallback() {
                @Override
                public void onFinish() {
                    startLoad(biddingListener, localExtra, finalMediaSize);
                }
            });

        }

        return true;
    }


    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, final Map<String, Object> localExtra) {
        mContext = context;
        slotId = (String) serverExtra.get("slot_id");
        int mediaSize = 0;
        try {
            if (serverExtra.containsKey("media_size")) {
                mediaSize = Integer.parseInt(serverExtra.get("media_size").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int finalMediaSize = mediaSize;
        if (TextUtils.isEmpty(slotId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "slot_id is empty!");
            }
            return;
        } else {
            // The payload is the bid id put in by startLoad. If nativeAd already holds an ad, the
            // cached one is not stored, but onAdCacheLoaded still fires.
            if (serverExtra.containsKey("payload")) {
                String payload = (String) serverExtra.get("payload");
                if (!TextUtils.isEmpty(payload)) {
                    // Anything but a NativeAd, including null for an unknown id, is reported as an
                    // empty cache.
                    Object bidObject = FLTopOnInitManager.getInstance().popBidAdObject(payload);
                    if (bidObject instanceof NativeAd) {
                        if (nativeAd == null) {
                            nativeAd = (NativeAd) bidObject;
                        }
                        if (mLoadListener != null) {
                            mLoadListener.onAdCacheLoaded();
                        }
                    } else {
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError("", "FL: Bidding Cache is empty.");
                        }
                    }
                }
            } else {
                FLTopOnInitManager.getInstance().initSDK(context, serverExtra, new FLTopOnInitManager.InitCallback() {
                    @Override
                    public void onFinish() {
                        startLoad(null, localExtra, finalMediaSize);
                    }
                });

            }
        }

    }


    @Override
    public void destory() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }


    @Override
    public String getNetworkPlacementId() {
        // The slot_id from the latest request, or null before any request.
        return slotId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return FLTopOnInitManager.getInstance().getNetworkVersion();
    }


    @Override
    public String getNetworkName() {
        return FLTopOnInitManager.getInstance().getNetworkName();
    }

}
