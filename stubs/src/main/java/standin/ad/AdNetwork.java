/*
 * Stand-in for a third-party ad network SDK (an ad plugin wraps one; none is in the tree and no
 * registry serves one to use here): a plain ad network whose ads load, and then show, after the
 * delay it is given (setDelay, by a test), on the main looper. A load that would take longer than the caller's timeout
 * fails with TIMEOUT once the timeout has passed. A shown ad is rewarded when it plays to the end.
 */
package standin.ad;

import android.os.Handler;
import android.os.Looper;

public class AdNetwork {
    public static final String TIMEOUT = "timeout";

    public interface LoadListener {
        void onLoaded();

        void onFailed(String error);
    }

    public interface ShowListener {
        void onClosed(boolean rewarded);
    }

    private static long delayMs = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean destroyed;

    public static void setDelay(long ms) {
        delayMs = ms;
    }

    public void load(long timeoutMs, LoadListener listener) {
        if (delayMs > timeoutMs) {
            handler.postDelayed(() -> listener.onFailed(TIMEOUT), timeoutMs);
        } else {
            handler.postDelayed(() -> {
                if (destroyed) {
                    listener.onFailed("destroyed");
                    return;
                }
                loaded = true;
                listener.onLoaded();
            }, delayMs);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(ShowListener listener) {
        loaded = false;
        handler.postDelayed(() -> listener.onClosed(true), delayMs);
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
