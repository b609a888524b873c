/*
 * Empty AppCompatActivity subclass that HowToUse extends; it adds nothing.
 */
package peldetro.app.blocker.advance;

import android.support.v7.app.AppCompatActivity;

class ActionBarActivity extends AppCompatActivity {
}
