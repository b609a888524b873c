package peldetro.app.blocker.advance.appblocker.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The one-tap lock widget; each update gives every placed widget its enabled button.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetManager.enableWidget(context, appWidgetManager);
    }
}
