/*
 * Extends the shared report fields with an ad material's creative data string and its adv version,
 * both read from an AdMaterialData at construction.
 */
package com.fl.saas.base.bean;

import android.support.annotation.Keep;

import com.fl.saas.base.interfaces.AdMaterial;
import com.fl.saas.common.saas.bean.AdSource;

@Keep
public class MaterialBean extends ReportBaseBean {
    private String creative_str;
    private String adv_version;

    public MaterialBean(AdSource source, AdMaterial.AdMaterialData data) {
        super(source);
        this.creative_str = data.getData();
        this.adv_version = data.getAdvVer();
    }
}
