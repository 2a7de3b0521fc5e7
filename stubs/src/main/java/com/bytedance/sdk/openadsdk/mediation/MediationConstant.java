// Stand-in for the GroMore host's constants holder: only the readiness status this project's loaders return.
package com.bytedance.sdk.openadsdk.mediation;

public class MediationConstant {

    private MediationConstant() {
    }

    public enum AdIsReadyStatus {
        AD_IS_READY,
        AD_IS_NOT_READY
    }
}
