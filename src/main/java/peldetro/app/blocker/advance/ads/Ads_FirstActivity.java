/*
 * Shows the ad layout and, when Continue is tapped, starts the home screen and finishes itself.
 */
package peldetro.app.blocker.advance.ads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import peldetro.app.blocker.advance.HomeActivity;
import peldetro.app.blocker.advance.R;

/**
 * The ad screen; it leads on to the home screen.
 */
public class Ads_FirstActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_activity_first);
        findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Ads_FirstActivity.this, HomeActivity.class));
                // Finishing takes the ad screen off the back stack, so back from home doesn't
                // return to it.
                finish();
            }
        });
    }
}
