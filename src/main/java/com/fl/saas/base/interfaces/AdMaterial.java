/*
 * Lets an adapter expose its creative as AdMaterialData. AdMaterialData is an immutable pair of a
 * data string and an advVer string, both stored as given.
 */
package com.fl.saas.base.interfaces;

/**
 * An adapter whose creative can be collected.
 */
public interface AdMaterial {
    AdMaterialData getAdMaterialData();

    class AdMaterialData {
        private final String data;
        private final String advVer;

        public AdMaterialData(String data, String advVer) {
            this.data = data;
            this.advVer = advVer;
        }

        public String getData() {
            return data;
        }

        public String getAdvVer() {
            return advVer;
        }
    }
}
