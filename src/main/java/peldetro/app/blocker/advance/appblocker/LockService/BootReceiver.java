/*
 * On every broadcast it receives, builds a NewScheduleInteractorImpl from the context and calls
 * renewAllAlarms on it. It does not look at the intent.
 */
package peldetro.app.blocker.advance.appblocker.LockService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import peldetro.app.blocker.advance.appblocker.NewSchedule.NewScheduleInteractorImpl;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        NewScheduleInteractorImpl interactor = new NewScheduleInteractorImpl(context);
        interactor.renewAllAlarms();
    }
}
