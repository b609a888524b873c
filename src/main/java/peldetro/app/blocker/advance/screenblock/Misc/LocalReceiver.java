/*
 * Turns a phone-state broadcast into listener calls: onReceive reads the intent's "state" extra
 * and compares it with the TelephonyManager idle, ringing and off-hook constants. It calls the one
 * listener method that matches. The listener is a public field that the owner assigns after
 * creating the receiver.
 */
package peldetro.app.blocker.advance.screenblock.Misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class LocalReceiver extends BroadcastReceiver {

    Console console = new Console(LocalReceiver.class.toString());
    /**
     * While this is null, incoming states are still read but no callback runs, so events that
     * arrive before assignment are lost.
     */
    public LocalReceiverListener listener;

    // Called when this receiver gets an Intent.
    @Override
    public void onReceive(Context context, Intent intent) {

        // Get extra data included in the Intent

        String state = intent.getStringExtra("state");
        // The extra must be present, because equals is called on it directly; a value that matches
        // none of the three constants triggers no callback.
        if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            if (listener != null)
                listener.onPhoneIdle();
        } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            if (listener != null)
                listener.onPhoneRinging();
        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            if (listener != null)
                listener.onPhoneOffHook();
        }
    }
}
