/*
 * Starts the SDK from each host against the test's server. GroMore's custom init sends a
 * newInitialization report and applies the answer to DeviceUtil and AdCacheManager. TopOn's init
 * manager calls back only once it is given a non-empty app id. Both tests wait for
 * DeviceUtil.appList to be filled, so setUp clears it first.
 */
package com.fl.saas.s2s.topon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.fl.saas.TestSupport;
import com.fl.saas.base.cache.AdCacheManager;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.s2s.gromore.FLGromoreCustomInit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's start from each host, against the stand-in server.
 */
public class SdkInitTest extends TestSupport {

    @Before
    public void setUp() throws Exception {
        // appList is static and filled by the init answer; clearing it keeps a value left by an
        // earlier test from ending the wait at once.
        DeviceUtil.setMaterialAdv(new ArrayList<>());
        DeviceUtil.appList = null;
    }


    @Test
    public void gromoreInitReportsAndAppliesTheAnswer() throws Exception {
        new FLGromoreCustomInit().initializeADN(activity, new MediationCustomInitConfig("app_1"), new HashMap<>());
        // The init answer arrives later, so wait for both the host's success callback and the
        // filled app list.
        waitUntil(() -> logged("GroMore", "callInitSuccess") && DeviceUtil.appList != null);

        // The first init report is a JSON body that carries the host's app id under app.app_id,
        // along with the version.
        JSONObject report = new JSONObject(server.reports("newInitialization").get(0));
        assertEquals("app_1", report.getJSONObject("app").getString("app_id"));
        assertEquals("2.8.4", report.getString("version"));
        // These values come from the server's init answer, so they hold only for its fixed reply.
        assertEquals("com.example.demo", DeviceUtil.appList.getString(0));
        assertTrue(DeviceUtil.isContainMaterial(12));
        assertFalse(DeviceUtil.isContainMaterial(7));
        AdCacheManager cache = AdCacheManager.getInstance();
        assertTrue(cache.isGlobalCache(5));
        assertTrue(cache.isHasPublicCache(3));
        assertTrue(cache.isHasPublicCache(10));
        assertEquals(2, cache.getMaxCacheCount(3));
        assertEquals(activity, DeviceUtil.getTopActivity());
    }

    @Test
    public void toponInitCallsBackOnceItHasAnAppId() throws Exception {
        AtomicInteger finished = new AtomicInteger();
        FLTopOnInitManager manager = FLTopOnInitManager.getInstance();
        // With an empty app id the callback does not run.
        manager.initSDK(activity, Collections.singletonMap("app_id", ""), finished::incrementAndGet);
        assertEquals(0, finished.get());

        // With app_2 the callback runs at once, before any wait, making one call in all; the
        // report and the answer follow later.
        manager.initSDK(activity, Collections.singletonMap("app_id", "app_2"), finished::incrementAndGet);
        assertEquals(1, finished.get());
        waitUntil(() -> !server.reports("newInitialization").isEmpty() && DeviceUtil.appList != null);
        assertEquals("app_2", DeviceUtil.getAppId());
    }
}
