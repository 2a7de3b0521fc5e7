package com.fl.saas.common.saas.bean;

import android.arch.core.util.Function;

/**
 * One ad source of a place, parsed from the place JSON (keys are the field names). Sources are
 * map keys in the engine, so equals and hashCode stay those of the object.
 */
public class AdSource {
    public int adv_id;
    public String tagid;
    public String app_id;
    public String ext;
    public int bidfloor;
    public int price;
    public int sequence;
    public int is_black;
    public int floating_value;
    public int full_screen;
    public int filter_bid_floor;

    public String req_id;
    public String place_id;
    public String group_id;
    public String test_id;
    public String track_id;
    public String global_place_id;
    public String global_group_id;
    public String global_test_id;
    public String adPool;
    public String creative_id;
    public String nurl;
    public String lurl;

    public long reqTime;
    public long responseTime;
    public long cost_time;

    public boolean isApiBidAd;
    public boolean isSDKBidAd;
    public boolean isC2SBidAd;
    public boolean isBottomAd;
    public boolean isApiAd;
    public boolean isCacheAd;
    public boolean isPopCacheAd;
    public boolean isTop;
    public boolean isPreload;

    public int sumNum;
    public int c2sSumNum;
    public int adHierarchy;
    public int c2sSecondPrice;
    public int c2sSecondAdvId;
    public int refresh;
    public int refresh_time;

    public String ctype;
    public String title;
    public String desc;

    private transient Function<Integer, Integer> priorityStrategy;

    /**
     * The reports' rule: the price when there is one, else the floor.
     */
    public int getAdvPrice() {
        return price > 0 ? price : bidfloor;
    }

    public int getPrice() {
        return price;
    }

    public int getAdv_id() {
        return adv_id;
    }

    /**
     * When the ad finished loading, on the boot clock.
     */
    public long getCatchTime() {
        return reqTime + responseTime;
    }

    public String getPreLoadStr() {
        return isPreload ? "1" : "0";
    }

    public boolean isFullScreenInterstitial() {
        return full_screen == 1;
    }

    public String getExt() {
        return ext;
    }

    public boolean isFilterBidFloor() {
        return filter_bid_floor == 1;
    }

    public String getCtype() {
        return ctype;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public Function<Integer, Integer> getPriorityStrategy() {
        return priorityStrategy;
    }

    @Override
    public String toString() {
        return "AdSource{adv_id=" + adv_id + ", tagid=" + tagid + ", bidfloor=" + bidfloor + ", price=" + price + "}";
    }
}
