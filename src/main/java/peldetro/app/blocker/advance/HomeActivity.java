/*
 * Shows the home layout and wires each of its five entries to start one screen: the app blocker,
 * the screen block, app hiding, the app grid and the help. The running instance is kept in a
 * static field so another screen can finish it.
 */
package peldetro.app.blocker.advance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import peldetro.app.blocker.advance.appblocker.Main.MainViewImpl;
import peldetro.app.blocker.advance.screenblock.LockActivity;

/**
 * Home screen after the splash: one entry per feature.
 */
public class HomeActivity extends ActionBarActivity {
	/**
	 * The running home screen, so that AllApps can close it.
	 */
	public static Activity fa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Set on every create, so the field points at the newest home screen.
		fa = this;
		open(R.id.homeAppBlocker, MainViewImpl.class);
		open(R.id.homeScreenBlock, LockActivity.class);
		open(R.id.homeHideApps, ManageApps.class);
		open(R.id.homeAppGrid, AllApps.class);
		open(R.id.homeHowToUse, HowToUse.class);
	}

	private void open(int buttonId, final Class<? extends Activity> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, screen));
			}
		});
	}
}
