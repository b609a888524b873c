/*
 * Relays the "state" extra from an incoming broadcast into an in-process broadcast with a fixed
 * action, sent through LocalBroadcastManager so local receivers registered for that action get the
 * same string.
 */
package peldetro.app.blocker.advance.screenblock.Misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Get extra data included in the Intent
        String message = intent.getStringExtra("state");

        Intent local = new Intent("forinnovation.phoneaddition.phonelistener");
        // The value is forwarded unchanged, including null when the source intent has no such
        // extra.
        local.putExtra("state", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(local);
    }
}
