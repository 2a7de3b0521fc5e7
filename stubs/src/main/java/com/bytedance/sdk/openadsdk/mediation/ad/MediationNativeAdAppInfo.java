// Stand-in for the GroMore host's native ad app info: stores the values this project's native ad sets.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationNativeAdAppInfo {

    private String appName;
    private String authorName;
    private String functionDescUrl;
    private String permissionsUrl;
    private String privacyAgreement;
    private String versionName;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setFunctionDescUrl(String functionDescUrl) {
        this.functionDescUrl = functionDescUrl;
    }

    public void setPermissionsUrl(String permissionsUrl) {
        this.permissionsUrl = permissionsUrl;
    }

    public void setPrivacyAgreement(String privacyAgreement) {
        this.privacyAgreement = privacyAgreement;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        return "{appName=" + appName + ", authorName=" + authorName + ", functionDescUrl=" + functionDescUrl
                + ", permissionsUrl=" + permissionsUrl + ", privacyAgreement=" + privacyAgreement
                + ", versionName=" + versionName + "}";
    }
}
