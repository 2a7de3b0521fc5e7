// Stand-in for the GroMore host's ad request slot: a plain holder the host fills with the values this project's loaders read.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private float expressViewAcceptedWidth;
    private float expressViewAcceptedHeight;
    private String userID;
    private String userData;

    public AdSlot setExpressViewAcceptedSize(float width, float height) {
        this.expressViewAcceptedWidth = width;
        this.expressViewAcceptedHeight = height;
        return this;
    }

    public AdSlot setUserID(String userID) {
        this.userID = userID;
        return this;
    }

    public AdSlot setUserData(String userData) {
        this.userData = userData;
        return this;
    }

    public float getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserData() {
        return userData;
    }
}
