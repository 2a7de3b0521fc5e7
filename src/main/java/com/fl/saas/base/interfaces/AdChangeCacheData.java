/*
 * Implemented by ads that accept a track id together with an AdSource.
 */
package com.fl.saas.base.interfaces;

import com.fl.saas.common.saas.bean.AdSource;

public interface AdChangeCacheData {
    void setCacheData(String trackId, AdSource adSource);
}
