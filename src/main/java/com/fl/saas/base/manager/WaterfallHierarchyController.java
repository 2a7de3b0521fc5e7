package com.fl.saas.base.manager;

import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.common.saas.bean.AdSource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The state of one waterfall layer. Layer 0 is the top one.
 */
public class WaterfallHierarchyController {
    public int hierarchy;
    public int adNum;
    public int finishNum;
    public int failNum;
    public Map<AdSource, AdapterAPI> successAds = new ConcurrentHashMap<>();
    private boolean timeOut;
    private boolean reqNext;

    public void setSuccessAd(AdSource source, AdapterAPI adapter) {
        successAds.put(source, adapter);
    }

    /**
     * A layer is done when it timed out or all of its sources answered.
     */
    public boolean isDone() {
        return timeOut || finishNum + failNum >= adNum;
    }

    public boolean isHasAd() {
        return !successAds.isEmpty();
    }

    public void setTimeOut(boolean timeOut) {
        this.timeOut = timeOut;
    }

    public boolean isReqNext() {
        return reqNext;
    }

    public void setReqNext(boolean reqNext) {
        this.reqNext = reqNext;
    }
}
