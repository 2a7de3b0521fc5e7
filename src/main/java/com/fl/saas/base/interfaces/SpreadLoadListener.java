package com.fl.saas.base.interfaces;

import android.view.ViewGroup;

public interface SpreadLoadListener {
    void onSpreadLoaded(SpreadAd spreadAd);

    /**
     * A loaded splash ad, shown into a container.
     */
    interface SpreadAd {
        void show(ViewGroup container);
    }
}
