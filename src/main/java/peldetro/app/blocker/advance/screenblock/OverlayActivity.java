/*
 * Explains why the app needs to draw over other apps and opens that system setting. It checks
 * nothing itself, so LockActivity checks again on the next Start.
 */
package peldetro.app.blocker.advance.screenblock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import peldetro.app.blocker.advance.R;

/**
 * Tells why the screen block needs to draw over other apps and opens that setting.
 */
public class OverlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay);
        findViewById(R.id.openSettingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package: URI opens the setting for this app rather than the list of all
                // apps.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())));
            }
        });
    }
}
