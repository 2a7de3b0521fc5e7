/*
 * Implemented by ads that can report their winning ad's info as a WinAdInfo.
 */
package com.fl.saas.base.interfaces;

import com.fl.saas.base.widget.WinAdInfo;

public interface AdGetWinInfo {
    WinAdInfo getWinAdInfo();
}
