/*
 * Holds the display settings for one ad request, built through the nested Builder. The Builder
 * takes the key in its constructor and collects the other values through chained setters. build()
 * passes the Builder to the private constructor, which copies each value into a final field. Two
 * values are normalised: the width when the object is built, and the height when it is read.
 */
package com.fl.saas.api;

import com.fl.saas.config.utils.DeviceUtil;

public class AdParams {
    private final String key;
    private final float expressWidth;
    private final float expressHeight;
    private final int imageAcceptedWidth;
    private final int imageAcceptedHeight;
    private final boolean expressAutoHeight;
    private final boolean expressFullWidth;
    private final boolean useSurfaceView;

    private AdParams(Builder builder) {
        this.key = builder.key;
        // Builder fields default to 0, so an unset or non-positive width becomes
        // DeviceUtil.px2dip(DeviceUtil.getMobileWidth()). The caller's non-positive value is
        // never kept.
        this.expressWidth = builder.expressWidth <= 0 ? DeviceUtil.px2dip(DeviceUtil.getMobileWidth()): builder.expressWidth;
        // The height is stored exactly as given. A negative value is only clamped when it is read,
        // in getExpressHeight.
        this.expressHeight = builder.expressHeight;
        this.imageAcceptedWidth = builder.imageAcceptedWidth;
        this.imageAcceptedHeight = builder.imageAcceptedHeight;
        this.expressAutoHeight = builder.expressAutoHeight;
        this.expressFullWidth = builder.expressFullWidth;
        this.useSurfaceView = builder.useSurfaceView;
    }

    public String getKey() {
        return key;
    }

    public float getExpressWidth() {
        return expressWidth;
    }

    public float getExpressHeight() {
        // A negative height reads as 0. For example, -2 gives 0. An unset height is already 0,
        // because the Builder field defaults to 0.
        return expressHeight < 0 ? 0 : expressHeight;
    }

    public int getImageAcceptedWidth() {
        return imageAcceptedWidth;
    }

    public int getImageAcceptedHeight() {
        return imageAcceptedHeight;
    }

    public boolean isExpressAutoHeight() {
        return expressAutoHeight;
    }

    public boolean isExpressFullWidth() {
        return expressFullWidth;
    }

    public boolean isUseSurfaceView() {
        return useSurfaceView;
    }

    /**
     * Every field except key starts at its Java default: 0, 0f or false. These defaults apply
     * until a setter changes them.
     */
    public static class Builder{
        private final String key;
        private float expressWidth;
        private float expressHeight;
        private int imageAcceptedWidth;
        private int imageAcceptedHeight;
        private boolean expressAutoHeight;
        private boolean expressFullWidth;
        private boolean useSurfaceView;

        public Builder(String key) {
            this.key = key;
        }

        public Builder setExpressWidth(float expressWidth) {
            this.expressWidth = expressWidth;
            return this;
        }

        public Builder setExpressHeight(float expressHeight) {
            this.expressHeight = expressHeight;
            return this;
        }

        public Builder setImageAcceptedWidth(int imageAcceptedWidth) {
            this.imageAcceptedWidth = imageAcceptedWidth;
            return this;
        }

        public Builder setImageAcceptedHeight(int imageAcceptedHeight) {
            this.imageAcceptedHeight = imageAcceptedHeight;
            return this;
        }

        /**
         * This no-argument form can only turn the flag on. Use setExpressAutoHeight(boolean) to
         * turn it off again.
         */
        public Builder setExpressAutoHeight() {
            this.expressAutoHeight = true;
            return this;
        }

        /**
         * Like setExpressAutoHeight(), this only sets the flag to true. The boolean overload below
         * can clear it.
         */
        public Builder setExpressFullWidth() {
            this.expressFullWidth = true;
            return this;
        }

        public Builder setExpressAutoHeight(boolean expressAutoHeight) {
            this.expressAutoHeight = expressAutoHeight;
            return this;
        }

        public Builder setExpressFullWidth(boolean expressFullWidth) {
            this.expressFullWidth = expressFullWidth;
            return this;
        }

        public Builder setUseSurfaceView(boolean useSurfaceView) {
            this.useSurfaceView = useSurfaceView;
            return this;
        }

        /**
         * Each call creates a new AdParams from the Builder's current values. Later setter calls
         * do not change instances that were already built, because the constructor copies
         * primitives and the String key.
         */
        public AdParams build(){
            return new AdParams(this);
        }
    }
}
