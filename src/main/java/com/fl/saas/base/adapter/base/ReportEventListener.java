package com.fl.saas.base.adapter.base;

/**
 * The events an adapter reports.
 */
public interface ReportEventListener {
    void reportRequestShow();

    void onLoadedEvent();

    void onShowEvent();

    void onClickedEvent();
}
