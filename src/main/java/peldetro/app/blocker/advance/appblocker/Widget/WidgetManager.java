/*
 * Redraws every placed home-screen widget of WidgetProvider to show either an enabled or a
 * disabled lock button. Enabling reads the stored lock length, 60 when none is saved, and makes
 * the button broadcast it to StartServiceReceiver, flagged as coming from the widget. Disabling
 * swaps in an inert broadcast and the disabled background. Both build a fresh layout for each
 * widget id and push it with updateAppWidget.
 */
package peldetro.app.blocker.advance.appblocker.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.appblocker.LockService.StartServiceReceiver;

public class WidgetManager {

    public static void enableWidget(Context context, AppWidgetManager appWidgetManager) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once before the loop, so all widgets get the same value; with no widgets placed,
        // the loop does nothing.
        int currentLength = prefs.getInt("lockLength", 60);
        Log.d("Current length", "" + currentLength);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        for (int widgetId : appWidgetIds) {

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);

            Intent intent = new Intent(context, StartServiceReceiver.class);
            intent.putExtra("lockLength", currentLength);
            intent.putExtra("isWidget", true);

            // Both enable and disable use request code 442 for the button's broadcast; the current
            // lock length replaces the extras of an earlier one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 442, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.mainButton, pendingIntent);

            remoteViews.setInt(R.id.mainButton, "setBackgroundResource", R.drawable.widget_background_enabled);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    /**
     * Convenience form for callers that have no AppWidgetManager at hand.
     */
    public static void enableWidget(Context context){
        enableWidget(context, AppWidgetManager.getInstance(context));
    }

    public static void disableWidget(Context context) {
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : appWidgetIds) {

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);

            // This intent names no component and has an empty action, so it does not match the
            // enable intent and yields a separate PendingIntent even under request code 442.
            Intent intent = new Intent("");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 442, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.mainButton, pendingIntent);

            remoteViews.setInt(R.id.mainButton, "setBackgroundResource", R.drawable.widget_background_disabled);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

}
