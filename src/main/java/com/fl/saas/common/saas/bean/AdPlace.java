package com.fl.saas.common.saas.bean;

import com.fl.saas.base.rest.ConfigHelper;

import org.json.JSONObject;

import java.util.List;

/**
 * An ad place as the server sends it (keys are the field names). A request consumes ad_sources,
 * so a kept place hands out copies through cloneObject.
 */
public class AdPlace {
    public String place_id;
    public String req_id;
    public String group_id;
    public String test_id;
    public String track_id;

    public List<AdSource> ad_sources;
    public List<AdSource> bottom_ad_sources;
    public List<AdSource> c2s_bid_ad_sources;
    public List<AdSource> bid_ad_sources;
    public List<Integer> advCacheabledList;

    public int request_num;
    public int request_logic;
    public long requestInterval;
    public long timeout;
    public long all_time;
    public long client_timeout;
    public long api_timeout;
    public boolean has_api_bid;
    public int bid_notice_type;
    public double floatingRatio;

    public boolean isOpenCache;
    public int enhanceTarget;
    public int is_place_cache;
    public int use_public_adplace;
    public int cache_queue_length;
    public long cacheValidTime;
    public int refresh_num;

    public int is_cycle;
    public int lbjg;
    public int refresh;
    public int refresh_time;

    public int impress_freq_day;
    public int impress_freq_hour;
    public int impress_interval;

    private transient String sourceStr;

    public void setSourceStr(String sourceStr) {
        this.sourceStr = sourceStr;
    }

    /**
     * A fresh copy parsed again from the place's own JSON.
     */
    public AdPlace cloneObject() {
        try {
            AdPlace copy = ConfigHelper.getInstance().handleData(new JSONObject(sourceStr), req_id, place_id);
            if (copy != null) {
                copy.setSourceStr(sourceStr);
                return copy;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Cache mode 1: a cached ad is shown at once.
     */
    public boolean isCachedSpeedFirst() {
        return isOpenCache && enhanceTarget == 1;
    }

    /**
     * Cache mode 2: cached ads compete with the fresh ones.
     */
    public boolean isCachedECPMFirst() {
        return isOpenCache && enhanceTarget == 2;
    }

    public boolean isOpenPlaceCache() {
        return is_place_cache == 1;
    }

    public boolean isOpenCycle() {
        return is_cycle == 1;
    }

    public boolean isBidding() {
        return bid_ad_sources != null && !bid_ad_sources.isEmpty();
    }
}
