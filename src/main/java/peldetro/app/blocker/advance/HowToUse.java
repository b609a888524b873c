/*
 * Shows the howtouse layout; everything else comes from ActionBarActivity.
 */
package peldetro.app.blocker.advance;

import android.os.Bundle;

public class HowToUse extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howtouse);
	}

}
