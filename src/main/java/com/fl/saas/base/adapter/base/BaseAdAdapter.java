/*
 * Base class for ad-platform adapters. It holds the context, a weakly held activity and the
 * AdSource, and passes lifecycle events on to an AdViewAdapter. A caller sets the context, source
 * and manager, then calls load. load stamps one boot-time request time, sends the request message
 * and passes the activity to the subclass's handle. Subclasses report back through onLoadedEvent,
 * disposeError, onShowEvent and onClickedEvent, which filter, time and report before forwarding.
 * The isSelect and isCache flags mark whether a loaded ad was taken for display or parked in a
 * cache.
 */
package com.fl.saas.base.adapter.base;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fl.saas.base.adapter.AdViewAdapter;
import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.bean.MaterialBean;
import com.fl.saas.base.bidding.BiddingResult;
import com.fl.saas.base.interfaces.AdMaterial;
import com.fl.saas.base.interfaces.AdViewListener;
import com.fl.saas.base.manager.loader.AdViewManager;
import com.fl.saas.base.rest.ReportHelper;
import com.fl.saas.base.widget.ErrorInfo;
import com.fl.saas.base.widget.WinAdInfo;
import com.fl.saas.common.rest.AdHttpUtils;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.common.util.CommConstant;
import com.fl.saas.common.util.feature.Optional;
import com.fl.saas.common.util.feature.Supplier;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.http.HttpCallbackStringListener;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

// 广告平台适配器基类
public abstract class BaseAdAdapter<S extends AdViewListener> implements AdapterAPI, ReportEventListener {
    private final String TAG = CommConstant.getObjTag(this);

    /**
     * When setContext receives an Activity, this holds its application context. load fails when
     * this is null.
     */
    private Context mContext; // 必需
    /**
     * Weak, so the adapter does not keep the activity alive. It stays null until setContext
     * receives an Activity, and setCache resets it to null.
     */
    @Nullable
    private WeakReference<Activity> activityRef;

    protected AdSource mAdSource;//自己渠道的参数

    /**
     * Set by setCache and cleared by showAd and clearCache. While it is true, setAdSource ignores
     * new sources.
     */
    private boolean isCache = false; // 缓存状态
    /**
     * Boot time recorded in load, later subtracted in onLoadedEvent to get responseTime.
     */
    private long reqTime; // 请求时间

    //适配的管理器Loader
    @Nullable
    private AdViewAdapter mAdAdapter;
    // 是否被拿走了
    public boolean isSelect = false;

    /***********************************************************************************************/

    private boolean isReportExposure = false;

    /**
     * Filled lazily by getMaterialData and reused afterwards.
     */
    private AdMaterial.AdMaterialData mAdMaterialData;

    /**
     * Creates the AdViewAdapter only when it is absent and copies the current source onto it. Both
     * setAdSource and setAdAdapter call it, so a new AdViewAdapter is rebuilt after setCache
     * dropped the old one.
     */
    private void createAdapter() {
        if (this.mAdAdapter == null) {
            this.mAdAdapter = new AdViewAdapter();
        }

        if (mAdSource != null) {
            this.mAdAdapter.setAdSource(mAdSource);
        }
    }

    /**
     * Create a adapter
     */
    public BaseAdAdapter() {
        // No source is set yet at construction, so only a bare AdViewAdapter is created here.
        createAdapter();
    }

    /**
     * 请求广告每个平台实现自己的处理
     *
     * @param activity top activity
     */
    protected abstract void handle(Activity activity);

    /**
     * 是否必需检查上下文
     */
    protected boolean isCheckActivity() {
        // Subclasses that can load with only a context override this to return false, so load goes
        // on with a null activity.
        return true;
    }

    public abstract String getKey();

    /*
        Throw Ad loading exception
        抛 异常
    */
    public abstract void onAdFailed(YdError error);

    @Override
    public void showAd() {
        // A second call only logs. The first call marks the ad as taken and takes it out of the
        // cache, so setAdSource works on it again.
        if (isSelect) {
            LogcatUtil.d(TAG, "multiple show");
            return;
        }
        isSelect = true;
        isCache = false;
    }

    /**
     * Request original advertising data
     */
    @Override
    public void load() {
        try {
            // The activity from setContext is preferred, and the current top activity is the
            // fallback.
            Activity activity = getActivityOrNull();
            if (activity == null) {
                activity = DeviceUtil.getTopActivity();
            }

            // Fails when there is no context, or when an activity is required and neither source
            // supplied one.
            if (mContext == null || (isCheckActivity() && activity == null)) {
                onAdFailed(YdError.create(20404, "adapter is not ready, context exception"));
                return;
            }

            //所有广告统一的请求时间
            reqTime = DeviceUtil.getBootTime();
            if (mAdSource != null) {
                // Copied onto the source so every report for this request carries the same request
                // time.
                mAdSource.reqTime = reqTime;
            }

            //统一请求广告
            onRequest();
            // onRequest runs first, so the request message is already sent before the platform
            // code in handle can call back.
            handle(activity);

        } catch (Exception e) {
            // Any exception thrown by handle is reported as the same not-ready failure.
            e.printStackTrace();
            onAdFailed(YdError.create(20404, "adapter is not ready, context exception"));
        }
    }

    //*********************************************************************************
    //
    //    获取渠道的广告id,请使用当前AdSource对象
    //
    //*********************************************************************************

    protected String getAppId() {
        return getAdSource().app_id;
    }

    /**
     * @return pos id
     */
    protected String getPosId() {
        return getAdSource().tagid;
    }

    protected boolean isFullScreenInterstitial() {
        return getAdSource().isFullScreenInterstitial();
    }

    protected String getExt() {
        // Reads the field directly, so it needs setAdSource to have been called first.
        return mAdSource.getExt();
    }

    //*********************************************************************************
    //
    // 指定 渠道的参数对象，创建对应的适配器
    //
    //*********************************************************************************

    @Override
    @NonNull
    public AdSource getAdSource() {
        return mAdSource;
    }

    /**
     * 渠道的参数对象 , 创建对应的适配器
     *
     * @param source adv_id and adv_type etc
     * @return AD ADAPTER
     */
    @Override
    public BaseAdAdapter<S> setAdSource(@NonNull AdSource source) {
        // A cached ad keeps the parameters it was loaded with.
        if (isCache) {
            return this;
        }

        this.mAdSource = source;
        //配置adSource
        createAdapter();
        return this;
    }

    /**
     * 广告加载 回调处理器
     */
    @Override
    public BaseAdAdapter<S> setAdAdapter(@NonNull AdViewManager adViewManager) {
        // Rebuilds the AdViewAdapter first, because setCache may have set it to null.
        createAdapter();

        if (this.mAdAdapter != null) {
            this.mAdAdapter.setAdViewManager(adViewManager);
        }
        return this;
    }

    /*********************************************************************************************/

    /**
     * 广告错误回调处理
     */
    protected void disposeError(YdError e) {
        LogcatUtil.d(TAG, "disposeError: " + e);
        // Once the ad has been taken, the error goes straight to onAdFailed and the AdViewAdapter
        // is not told. Otherwise the error is turned into an ErrorInfo carrying the source's
        // adv_id and tagid.
        if (isSelect) {
            onAdFailed(e);
            return;
        }
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.adv_id = mAdSource.adv_id + "";
        errorInfo.tagid = mAdSource.tagid;
        errorInfo.code = e.getCode();
        errorInfo.errorType = e.getErrorType();
        errorInfo.msg = e.getMsg();
        disposeError(errorInfo);
    }


    /**
     * 广告错误回调处理
     */
    protected void disposeError(ErrorInfo errorInfo) {

        LogcatUtil.d(TAG, "disposeError:" + errorInfo);
        if (isSelect) {
            // On this path a taken ad gets onAdFailed and the AdViewAdapter is still notified
            // below.
            onAdFailed(YdError.create(errorInfo.code, errorInfo.errorType, errorInfo.msg));
        }

        //统一处理
        if (this.mAdAdapter != null) {
            this.mAdAdapter.onFailed(this, errorInfo);
        }

    }


    @Override
    public void setCache() {
        // Caching drops the activity and the AdViewAdapter, so a cached ad sends no callbacks
        // until setAdAdapter is called again.
        isCache = true;
        activityRef = null;
        mAdAdapter = null;
    }

    @Override
    public void clearCache() {
        isCache = false;
    }

    /**
     * 缓存代表广告没有被展示
     */
    @Override
    public boolean isCache() {
        return isCache;
    }

    @Override
    public void destroy() {

    }

    //***********************************************************************
    //
    //       事件回调
    //
    //***********************************************************************
    @Override
    public void reportRequestShow() {
        //发送请求上报
        ReportHelper.getInstance().reportRequestShow(mAdSource);
    }

    /**
     * 广告请求回调
     */
    protected void onRequest() {
        if (this.mAdAdapter != null) {
            this.mAdAdapter.sendRequestMsg();
        }
    }

    /**
     * 加载成功
     */
    @Override
    public void onLoadedEvent() {
        if (mAdSource == null) {
            return;
        }

        //c2s竞价广告价格低于底价，按失败处理
        if (mAdSource.isC2SBidAd && mAdSource.isFilterBidFloor() && mAdSource.getPrice() < mAdSource.bidfloor) {
            if (this instanceof BiddingResult) {
                ((BiddingResult) this).biddingResult(false, mAdSource.bidfloor, 0, 0);
            }
            disposeError(new YdError(11000, "Bid below reserve price"));
            return;
        }

        LogcatUtil.d(TAG, "onLoadedEvent");
        //客户端加载广告耗时
        mAdSource.responseTime = DeviceUtil.getBootTime() - reqTime;


        //统一处理
        if (this.mAdAdapter != null) {
            this.mAdAdapter.onSuccess(this);
        }
    }

    /**
     * 广告成功展示上报
     */
    @Override
    public void onShowEvent() {
        // Display is reported once per adapter instance, even if the platform fires show several
        // times.
        if (!isReportExposure) {
            isReportExposure = true;
            LogcatUtil.d(TAG, "onShowEvent");
            ReportHelper.getInstance().reportDisplay(mAdSource);
            reportMaterial();
        }
    }

    private void reportMaterial() {
        //按渠道控制
        if (!DeviceUtil.isContainMaterial(getAdSource().adv_id)) {
            return;
        }

        AdMaterial.AdMaterialData adMaterialData = getMaterialData();
        if (adMaterialData == null) {
            return;
        }
        MaterialBean bean = new MaterialBean(getAdSource(), adMaterialData);
        // Posts the source and the material. On success it stores the returned creative_id on the
        // source, and errors are ignored.
        AdHttpUtils.getInstance().doPost("http://tracker.example/log/creative_collect", AdHttpUtils.reqObjToStr(bean), new HttpCallbackStringListener() {
            @Override
            public void onSuccess(String resp) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    mAdSource.creative_id = jsonObject.optString("creative_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onJump(String url) {

            }
        });
    }

    protected AdMaterial.AdMaterialData getMaterialData() {
        // Only a non-null result is cached, so a null from the subclass is requested again on the
        // next call.
        if (mAdMaterialData != null) return mAdMaterialData;
        if (this instanceof AdMaterial) {
            mAdMaterialData = ((AdMaterial) this).getAdMaterialData();
        }
        return mAdMaterialData;
    }

    /**
     * 广告被点击 上报
     */
    @Override
    public void onClickedEvent() {
        LogcatUtil.d(TAG, "onClickedEvent");
        ReportHelper.getInstance().reportClick(mAdSource);
    }

    //******************************************************************************
    //
    //       ecpm ranking
    //
    //******************************************************************************

    /**
     * 普通 固定ecpm设置
     */
    protected void setECPM(int parsePrice) {
        // Negative prices are clamped, for example −5 becomes 0.
        this.mAdSource.price = Math.max(parsePrice, 0);//低于0取0
    }

    /**
     * c2s竞价，每个广告Ecpm都要进行处理
     */
    protected void bindC2SBidECPM(Supplier<Integer> price) {
        // Ignored for ads that are not C2S. If the supplier throws, the price falls back to 0.
        if (!getAdSource().isC2SBidAd || price == null)
            return;
        int bidPrice = 0;

        try {
            bidPrice = price.get();
        } catch (Exception e) {
            e.printStackTrace();
            LogcatUtil.e(TAG, "bindC2SBidECPM is exception, " + getAdSource());
        }

        //低于0取0
        this.mAdSource.price = Math.max(bidPrice, 0);
    }

    //***********************************************************************
    //
    //      外界传入值
    //
    //***********************************************************************

    /*
        获取上下文
    */
    @NonNull
    public Context getContext() {
        return mContext;
    }

    /*
        设置上下文
    */
    @Override
    public BaseAdAdapter<S> setContext(@NonNull Context context) {
        // An Activity is kept weakly, and only its application context is stored. Any other
        // context is stored as is and leaves activityRef unchanged.
        if (context instanceof Activity) {
            this.activityRef = new WeakReference<>((Activity) context);
            this.mContext = context.getApplicationContext();
        } else {
            this.mContext = context;
        }

        return this;
    }

    /**
     * 获取当前的 上下文对象 Activity
     */
    @Nullable
    protected Activity getActivityOrNull() {
        return this.activityRef == null ? null : this.activityRef.get();
    }

    protected Optional<Activity> getActivityValid() {
        // Empty when there is no reference, when the activity was collected, or when it is
        // finishing.
        return Optional.ofNullable(this.activityRef).map(Reference::get).filter(activity -> !activity.isFinishing());
    }

    //***********************************************************************
    //
    //       重新请求相关
    //
    //***********************************************************************

    /**
     * 更换请求次数
     *
     * @return true是 更换请求次数
     */
    public boolean changeReRequestCount() {
        // Delegates to the AdViewAdapter and returns false when there is none, as after setCache.
        if (this.mAdAdapter != null)
            return this.mAdAdapter.changeReRequestCount();
        return false;
    }

    /**
     * 当前对象是否用于重新请求
     *
     * @return true 重新更换广告数据
     */
    public boolean isReRequest() {
        // Same delegation, returning false without an AdViewAdapter.
        if (this.mAdAdapter != null)
            return this.mAdAdapter.isReRequest();
        return false;
    }

    public WinAdInfo getWinInfo() {
        // Returns null when no AdViewAdapter exists.
        if (this.mAdAdapter != null)
            return this.mAdAdapter.getWinInfo();
        return null;
    }
}
