/*
 * One launcher entry: an intent that starts exactly the given activity, plus a label and icon that
 * AllApps fills in later. Its grid shows the icon and starts the intent on a tap.
 */
package peldetro.app.blocker.advance;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

public class LaunchableAppInfo

{
	Intent intent;
	CharSequence label;
	Drawable icon;

	public LaunchableAppInfo(ComponentName appName) {
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(appName);
	}

	@Override
	public String toString() {
		return "LaunchableAppInfo{" + "intent=" + intent + ", label=" + label + ", icon=" + icon + '}';
	}

}
