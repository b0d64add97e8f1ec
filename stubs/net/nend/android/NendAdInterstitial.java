// Stand-in for nend's interstitial ad SDK: no ad server is reached. Each load completes with
// SUCCESS on the main looper, and showing an ad only logs it.
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * loadAd ignores its context, key and spot ID, unlike the nend SDK, which requests an ad for that
 * spot, and every load reports SUCCESS to the one shared listener.
 */
public final class NendAdInterstitial {
    private static OnCompletionListener listener;

    public enum NendAdInterstitialStatusCode { SUCCESS }

    public interface OnCompletionListener {
        void onCompletion(NendAdInterstitialStatusCode status);
    }

    /** The completion goes to the listener that is set when it runs, as loadAd returns first. */
    public static void loadAd(Context context, String apiKey, int spotId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCompletion(NendAdInterstitialStatusCode.SUCCESS);
                }
            }
        });
    }

    public static void setListener(OnCompletionListener completionListener) {
        listener = completionListener;
    }

    public static void showAd(Activity activity) {
        Log.i("NendAdInterstitial", "ad shown on " + activity.getClass().getSimpleName());
    }
}
