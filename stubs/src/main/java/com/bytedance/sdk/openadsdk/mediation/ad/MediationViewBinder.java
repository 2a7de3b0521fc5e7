// Stand-in for the GroMore host's view binder: an opaque value the host passes to registerView; this project only forwards it.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationViewBinder {
}
