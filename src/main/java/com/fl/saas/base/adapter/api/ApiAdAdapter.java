package com.fl.saas.base.adapter.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fl.saas.base.BuildConfig;
import com.fl.saas.base.adapter.base.BaseAdAdapter;
import com.fl.saas.base.base.BaseAPI;
import com.fl.saas.base.bidding.BiddingResult;
import com.fl.saas.base.interfaces.AdMaterial;
import com.fl.saas.base.interfaces.AdViewListener;
import com.fl.saas.common.rest.AdHttpUtils;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.http.HttpCallbackStringListener;
import com.fl.saas.config.http.NetDataUtils;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.config.utils.net.ThreadPoolManager;

import org.json.JSONObject;


/**
 * The SDK's own network: the creative for a source's tagid comes from the ad server. One
 * subclass per ad type hands the loaded ad to its manager's listener and shows it.
 */
public abstract class ApiAdAdapter<S extends AdViewListener> extends BaseAdAdapter<S> implements AdMaterial, BiddingResult {
    protected BaseAPI<S> api;
    protected JSONObject creative;

    /**
     * The manager whose listener gets this ad; a cached ad is bound again to the one that takes it.
     */
    public void bind(BaseAPI<S> api) {
        this.api = api;
    }

    protected S getListener() {
        return api == null ? null : api.getListener();
    }

    /**
     * The Activity the ad was requested with, else the stored context: what its views are built on.
     */
    protected Context viewContext() {
        Activity activity = getActivityOrNull();
        return activity != null ? activity : getContext();
    }

    /**
     * Hands the filled ad to the listener.
     */
    protected abstract void onReady();

    @Override
    public String getKey() {
        return "api";
    }

    /**
     * Loading a creative needs no Activity; showing one does.
     */
    @Override
    protected boolean isCheckActivity() {
        return false;
    }

    @Override
    protected void handle(Activity activity) {
        AdSource source = getAdSource();
        String url = BuildConfig.HOST_CONFIG + "ad?tagid=" + Uri.encode(getPosId()) + "&place_id="
                + Uri.encode(source.place_id) + "&req_id=" + Uri.encode(source.req_id);
        AdHttpUtils.getInstance().doGet(url, new HttpCallbackStringListener() {
            @Override
            public void onSuccess(String data) {
                JSONObject json = NetDataUtils.parseResponseNew(data);
                if (json == null) {
                    disposeError(new YdError(20401, "api ad no fill"));
                } else {
                    onCreative(json);
                }
            }

            @Override
            public void onJump(String url) {
                disposeError(new YdError(20401, "api ad no fill"));
            }

            @Override
            public void onError(Exception e) {
                disposeError(new YdError(20401, "api ad request failed: " + e.getMessage()));
            }
        });
    }

    private void onCreative(JSONObject json) {
        creative = json;
        int price = json.optInt("price");
        AdSource source = getAdSource();
        if (source.isC2SBidAd) {
            bindC2SBidECPM(() -> price);
        } else {
            setECPM(price);
        }
        if (source.isApiBidAd) {
            source.bidfloor = price;
        }
        source.isApiAd = true;
        source.ctype = json.optString("ctype");
        source.title = json.optString("title");
        source.desc = json.optString("desc");
        onLoadedEvent();
    }

    @Override
    public void showAd() {
        boolean isFirst = !isSelect;
        super.showAd();
        if (isFirst) {
            onReady();
        }
    }

    @Override
    public void onAdFailed(YdError error) {
        if (isSelect) {
            S listener = getListener();
            if (listener != null) {
                listener.onAdFailed(error);
            }
        } else {
            disposeError(error);
        }
    }

    @Override
    public AdMaterialData getAdMaterialData() {
        return creative == null ? null : new AdMaterialData(creative.toString(), creative.optString("adv_ver"));
    }

    /**
     * Calls the creative's win or loss url with the prices.
     */
    @Override
    public void biddingResult(boolean isWin, int price, int secondPrice, int secondAdvId) {
        String url = str(isWin ? "nurl" : "lurl");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        url += (url.contains("?") ? "&" : "?") + "price=" + price + "&second_price=" + secondPrice
                + "&second_adv_id=" + secondAdvId;
        AdHttpUtils.getInstance().doGet(url, null);
    }

    protected String str(String name) {
        return creative == null ? "" : creative.optString(name);
    }

    /**
     * The ad is on screen: the impression is reported once.
     */
    protected void onAdShown() {
        onShowEvent();
        if (getAdSource().isApiBidAd) {
            reportRequestShow();
        }
    }

    /**
     * The ad was tapped: the click is reported and the landing page opened.
     */
    protected void onAdClicked(Context context) {
        onClickedEvent();
        String url = str("click_url");
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            LogcatUtil.d("YdSDK-Api", "open click url failed:" + e);
        }
    }

    /**
     * Downloads an image off the main thread and sets it on the view.
     */
    protected static void loadImage(ImageView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ThreadPoolManager.getInstance().addTask(() -> {
            try {
                byte[] data = AdHttpUtils.fetch(url);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    DeviceUtil.postUI(() -> view.setImageBitmap(bitmap));
                }
            } catch (Exception e) {
                LogcatUtil.d("YdSDK-Api", "image load failed:" + e);
            }
        });
    }
}
