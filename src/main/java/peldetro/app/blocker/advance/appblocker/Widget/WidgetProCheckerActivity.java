/*
 * Lets the activity complete successfully only for a pro user: the result starts as canceled and
 * becomes OK only when the pro check reports a pro user, after which the activity finishes.
 */
package peldetro.app.blocker.advance.appblocker.Widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.appblocker.GoProActivity;
import peldetro.app.blocker.advance.appblocker.IsUserProManager;

public class WidgetProCheckerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so the caller sees a cancel if the activity ends before, or without, a
        // positive check.
        setResult(RESULT_CANCELED);

        new IsUserProManager(this, new ProStatusListener());

    }

    class ProStatusListener implements IsUserProManager.isUserProListener{

        @Override
        public void onUserIsProLoaded(boolean isPro) {
            if(isPro) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), R.string.widget_checker_user_not_pro, Toast.LENGTH_LONG).show();
                startActivity(new Intent(getApplicationContext(), GoProActivity.class));
            }
        }
    }

}
