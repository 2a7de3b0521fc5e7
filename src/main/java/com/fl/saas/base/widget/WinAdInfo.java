package com.fl.saas.base.widget;

/**
 * What an adapter may tell about the winning ad.
 */
public class WinAdInfo {
}
