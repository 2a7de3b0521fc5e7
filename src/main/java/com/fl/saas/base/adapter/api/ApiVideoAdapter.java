/*
 * Turns the dialog player's hooks from ApiVideoDialogAdapter into AdViewVideoListener events for a
 * reward video. When playback ends, the ad is marked completed and the reward is granted. If the
 * YdVideo has no user id, the reward is granted at once. Otherwise it is granted only after the
 * server's reward endpoint returns a response that NetDataUtils accepts, and the returned trans_id
 * goes to the check listener before the reward. On close, the completed flag tells a skip from a
 * full view.
 */
package com.fl.saas.base.adapter.api;

import android.net.Uri;
import android.text.TextUtils;

import com.fl.saas.base.BuildConfig;
import com.fl.saas.base.interfaces.AdViewVideoCheckListener;
import com.fl.saas.base.interfaces.AdViewVideoListener;
import com.fl.saas.common.rest.AdHttpUtils;
import com.fl.saas.config.http.HttpCallbackStringListener;
import com.fl.saas.config.http.NetDataUtils;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.ydsdk.YdVideo;

import org.json.JSONObject;

/**
 * The reward video. With a user id the reward is checked by the server first.
 */
public class ApiVideoAdapter extends ApiVideoDialogAdapter<AdViewVideoListener> {
    /**
     * Set only when the video plays to its end. onClose reads it to decide whether onSkipVideo is
     * reported before onAdClose.
     */
    private boolean completed;

    /**
     * Assumes the bound api is a YdVideo whenever it is set; callers check for null.
     */
    private YdVideo video() {
        return (YdVideo) api;
    }

    @Override
    protected void onReady() {
        AdViewVideoListener listener = getListener();
        if (listener != null) {
            listener.onVideoPrepared();
        }
    }

    @Override
    protected boolean isMute() {
        // With no api bound, the video plays with sound.
        return video() != null && video().isMute();
    }

    @Override
    protected void onPlayStart() {
        AdViewVideoListener listener = getListener();
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    protected void onVideoClick() {
        AdViewVideoListener listener = getListener();
        if (listener != null) {
            listener.onAdClick(str("click_url"));
        }
    }

    @Override
    protected void onVideoEnd() {
        completed = true;
        AdViewVideoListener listener = getListener();
        if (listener != null) {
            listener.onVideoCompleted();
        }
        String userId = video() == null ? null : video().getUserId();
        if (TextUtils.isEmpty(userId)) {
            reward();
            return;
        }
        String customData = video().getCustomData();
        // Each value is URL-encoded, and missing custom data is sent as an empty parameter, for
        // example tagid=123&user_id=u1&custom_data=.
        String url = BuildConfig.HOST_CONFIG + "reward?tagid=" + Uri.encode(getPosId()) + "&user_id=" + Uri.encode(userId)
                + "&custom_data=" + (customData == null ? "" : Uri.encode(customData));
        AdHttpUtils.getInstance().doGet(url, new HttpCallbackStringListener() {
            @Override
            public void onSuccess(String data) {
                JSONObject json = NetDataUtils.parseResponseNew(data);
                // A response the parser rejects counts as a refusal, so neither the check listener
                // nor the reward is called.
                if (json == null) {
                    LogcatUtil.d("YdSDK-Api", "reward check refused");
                    return;
                }
                AdViewVideoCheckListener check = video() == null ? null : video().getCheckListener();
                if (check != null) {
                    check.onVideoCheckReward(json.optString("trans_id"));
                }
                reward();
            }

            @Override
            public void onJump(String url) {
            }

            @Override
            public void onError(Exception e) {
                // A network failure is only logged, so the user gets no reward event.
                LogcatUtil.d("YdSDK-Api", "reward check failed:" + e);
            }
        });
    }

    private void reward() {
        AdViewVideoListener listener = getListener();
        if (listener != null) {
            // The reward value is the source's price from getAdvPrice.
            listener.onVideoReward(getAdSource().getAdvPrice());
        }
    }

    @Override
    protected void onClose() {
        AdViewVideoListener listener = getListener();
        if (listener == null) {
            return;
        }
        // A close before the end counts as a skip, reported ahead of the close.
        if (!completed) {
            listener.onSkipVideo();
        }
        listener.onAdClose();
    }
}
