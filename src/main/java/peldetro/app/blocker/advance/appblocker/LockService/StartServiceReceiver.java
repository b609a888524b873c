/*
 * Starts a lock from a broadcast. It disables the widget for widget starts, saves the requested
 * length, starts LockService, and for alarm starts renews that alarm by its id. Without a
 * lockLength extra, only the widget step runs.
 */
package peldetro.app.blocker.advance.appblocker.LockService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import peldetro.app.blocker.advance.appblocker.Main.MainInteractor;
import peldetro.app.blocker.advance.appblocker.Main.MainInteractorImpl;
import peldetro.app.blocker.advance.appblocker.NewSchedule.NewScheduleInteractorImpl;
import peldetro.app.blocker.advance.appblocker.Widget.WidgetManager;

public class StartServiceReceiver extends BroadcastReceiver {
    public StartServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isWidget = intent.getBooleanExtra("isWidget", false);
        if (isWidget) {
            WidgetManager.disableWidget(context);
        }

        if (intent.hasExtra("lockLength")) {
            MainInteractor interactor = new MainInteractorImpl(context, null);
            // The interactor gets a null listener, so no local receiver is registered. apply()
            // updates the in-memory preferences at once, so the service started next reads this
            // length.
            interactor.saveTime(intent.getIntExtra("lockLength", 25));
            Intent service = new Intent(context, LockService.class);
            service.putExtra("isWidget", intent.getBooleanExtra("isWidget", false));
            context.startService(service);

            boolean isAlarm = intent.getBooleanExtra("isAlarm", false);
            if (isAlarm) {
                NewScheduleInteractorImpl scheduleInteractor = new NewScheduleInteractorImpl(context);
                // The intent's data must read as a plain integer; for example, data "7" renews
                // alarm 7, and any other form makes parseInt throw.
                scheduleInteractor.renewAlarm(Integer.parseInt(intent.getData().toString()));
            }
        }

    }
}
