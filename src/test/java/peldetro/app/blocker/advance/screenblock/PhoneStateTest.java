/*
 * Checks that a system PHONE_STATE_CHANGED broadcast for each call state is relayed through
 * LocalBroadcastManager under the action "forinnovation.phoneaddition.phonelistener" to
 * LocalReceiver instances. The listener of each receiver is then called once per state, in the
 * order the states were sent.
 */
package peldetro.app.blocker.advance.screenblock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import peldetro.app.blocker.advance.screenblock.Misc.LocalReceiver;
import peldetro.app.blocker.advance.screenblock.Misc.LocalReceiverListener;

/** The receiver the manifest declares for PHONE_STATE relays each call state to in-app LocalReceivers. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateTest {

    @Test
    public void callStatesReachTheLocalListenerInOrder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        // Only this receiver has a listener, so the calls list records exactly what reached it.
        LocalReceiver heard = new LocalReceiver();
        heard.listener = new LocalReceiverListener() {
            public void onPhoneRinging() { calls.add("ringing"); }
            public void onPhoneIdle() { calls.add("idle"); }
            public void onPhoneOffHook() { calls.add("offhook"); }
        };
        // Registered with no listener set; the test passing shows that such a receiver takes the
        // relayed broadcasts without failing the delivery to the other one.
        LocalReceiver unheard = new LocalReceiver();
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(app);
        IntentFilter filter = new IntentFilter("forinnovation.phoneaddition.phonelistener");
        local.registerReceiver(heard, filter);
        local.registerReceiver(unheard, filter);
        try {
            for (String state : new String[] {TelephonyManager.EXTRA_STATE_RINGING,
                    TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
                Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                        .putExtra(TelephonyManager.EXTRA_STATE, state);
                // The broadcast and the local relay both run on the main looper, so idling after
                // each send delivers that state fully before the next is sent, which keeps the
                // order fixed.
                app.sendBroadcast(call);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Unregistering in finally keeps both receivers out of later broadcasts even when a
            // send fails.
            local.unregisterReceiver(heard);
            local.unregisterReceiver(unheard);
        }
        // The expected order is the send order: ringing, then off-hook, then idle.
        assertEquals(List.of("ringing", "offhook", "idle"), calls);
    }
}
