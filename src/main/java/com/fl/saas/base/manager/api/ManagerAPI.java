/*
 * One operation: preload a place with a builder, reporting completion through a
 * PreloadDoneCallback.
 */
package com.fl.saas.base.manager.api;

import com.fl.saas.base.base.BaseBuilder;
import com.fl.saas.base.interfaces.PreloadDoneCallback;
import com.fl.saas.common.saas.bean.AdPlace;

public interface ManagerAPI {
    void preload(BaseBuilder builder, AdPlace adPlace, PreloadDoneCallback callback);
}
