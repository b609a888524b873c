package peldetro.app.blocker.advance.appblocker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingStandIn;

/**
 * Asks billing whether the pro item was bought and tells the listener on the main thread.
 */
public class IsUserProManager {
    public static final String SKU_PRO = "pro";

    public interface isUserProListener {
        void onUserIsProLoaded(boolean isPro);
    }

    public IsUserProManager(Context context, final isUserProListener listener) {
        final boolean isPro = BillingStandIn.isPurchased(SKU_PRO);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUserIsProLoaded(isPro);
            }
        });
    }
}
