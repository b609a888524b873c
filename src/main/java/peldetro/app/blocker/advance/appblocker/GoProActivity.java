/*
 * Shows a screen with an upgrade button and binds to the in-app billing service in the store
 * package named on the intent. The button is made visible only from onServiceConnected, so it
 * keeps whatever visibility the layout gives it until the bind succeeds.
 */
package peldetro.app.blocker.advance.appblocker;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import peldetro.app.blocker.advance.R;

@SuppressLint({"ResourceType,NewApi", "AppCompatCustomView"})
public class GoProActivity extends AppCompatActivity {
    Button goProButton;
    ServiceConnection mServiceConn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_pro);
        // The button is looked up before binding because the connection callback uses it.
        goProButton = (Button) findViewById(R.id.goProButton);
        mServiceConn = new BillingServiceConnection();
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        goProButton.setOnClickListener(new GoProClickListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class GoProClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }

    class BillingServiceConnection implements ServiceConnection {
        /**
         * A disconnect leaves the button at whatever visibility it has.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            goProButton.setVisibility(View.VISIBLE);
        }
    }
}
