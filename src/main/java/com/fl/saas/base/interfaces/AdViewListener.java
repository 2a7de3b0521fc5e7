/*
 * Base of every ad listener: the failure callback with its YdError.
 */
package com.fl.saas.base.interfaces;

import com.fl.saas.config.exception.YdError;

public interface AdViewListener {
    void onAdFailed(YdError error);
}
