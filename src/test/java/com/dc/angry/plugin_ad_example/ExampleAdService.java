/*
 * The README's minimal ad plugin: an ad service on BaseAdService whose helper wraps one ad of an
 * ad network (here the stand-in standin.ad.AdNetwork), one helper per placement and type.
 */
package com.dc.angry.plugin_ad_example;

import com.dc.angry.abstraction.ad.BaseAdService;
import com.dc.angry.abstraction.ad.IDCAdHelp;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import standin.ad.AdNetwork;

/**
 * Each placement and type gets a new helper bound to a new AdNetwork; only the load timeout given
 * to the constructor is shared between them.
 */
public class ExampleAdService extends BaseAdService {
    private final long loadTimeoutMs;

    public ExampleAdService(long loadTimeoutMs) {
        this.loadTimeoutMs = loadTimeoutMs;
    }

    @Override
    public boolean isSingerAdHelp() {
        return true;
    }

    @Override
    public IDCAdHelp crateAdHelp(String placementId, String adType) {
        // placementId and adType are not used, so two helpers never share an ad object.
        return new AdHelp(new AdNetwork(), loadTimeoutMs);
    }

    @Override
    public void setRegulationsStatus(boolean isCOPPA, boolean isGDPR, boolean isCCPA) { }

    @Override
    public void setEvent(String key, Map<String, Object> params) { }

    public static class AdHelp implements IDCAdHelp {
        public final AdNetwork ad;
        private final long timeoutMs;

        AdHelp(AdNetwork ad, long timeoutMs) {
            this.ad = ad;
            this.timeoutMs = timeoutMs;
        }

        @Override
        public boolean getStatus() {
            return ad.isLoaded();
        }

        @Override
        public void destroy() {
            ad.destroy();
        }

        @Override
        public void show(Function1<? super Integer, Unit> callback, String ref) {
            // The network's rewarded flag becomes the callback's code: 7 when rewarded, 4
            // otherwise; ref is not used.
            ad.show(rewarded -> callback.invoke(rewarded ? 7 : 4));
        }

        @Override
        public void load(String ref, Function0<Unit> onReady, Function0<Unit> onTimeout, Function1<? super Throwable, Unit> onFinish) {
            // timeoutMs is handed to the network's load, and the listener maps its two outcomes
            // onto the three callbacks.
            ad.load(timeoutMs, new AdNetwork.LoadListener() {
                @Override
                public void onLoaded() {
                    onReady.invoke();
                }

                @Override
                public void onFailed(String error) {
                    // An error equal to AdNetwork.TIMEOUT fires onTimeout and then still fires
                    // onFinish, so a timeout runs both; any other error runs only onFinish, with
                    // an IllegalStateException carrying the error text; onLoaded runs only
                    // onReady.
                    if (AdNetwork.TIMEOUT.equals(error)) onTimeout.invoke();
                    onFinish.invoke(new IllegalStateException(error));
                }
            });
        }
    }
}
