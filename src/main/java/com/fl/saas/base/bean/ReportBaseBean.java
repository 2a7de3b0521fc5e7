/*
 * Holds the common fields of a report record, copied once at construction from an AdSource
 * together with fresh app and device info snapshots. All fields are final, so the values reflect
 * the moment the subclass was built. The Keep annotation stops code shrinking from removing or
 * renaming these fields.
 */
package com.fl.saas.base.bean;

import android.support.annotation.Keep;

import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.utils.DeviceUtil;

import org.json.JSONObject;

@Keep
public abstract class ReportBaseBean {

    /**
     * 版本号
     */
    private static final String version = "2.8.4";

    private final AppInfo app;
    private final DeviceInfo device;
    private final String place_id;
    private final String group_id;
    private final String tagid;
    private final int price;
    private final String test_id;
    private final String track_id;
    private final String id;
    private final int adv_id;

    /**
     * 用户自定义map 参数转成String集合
     */
    private final String user_defined;

    public ReportBaseBean(AdSource adSource) {
        this.id = adSource.req_id;
        this.place_id = adSource.place_id;
        this.group_id = adSource.group_id;
        this.tagid = adSource.tagid;
        this.price = adSource.getPrice();
        this.test_id = adSource.test_id;
        this.track_id = adSource.track_id;
        this.adv_id = adSource.adv_id;
        this.app = AppInfo.create();
        this.device = DeviceInfo.create();
        // When DeviceUtil.customMap is null, user_defined becomes an empty string rather than
        // null; otherwise the map is serialized to a JSON object string as it stands at
        // construction time.
        if (null != DeviceUtil.customMap) {
            this.user_defined = new JSONObject(DeviceUtil.customMap).toString();
        } else {
            this.user_defined = "";
        }
    }
}
