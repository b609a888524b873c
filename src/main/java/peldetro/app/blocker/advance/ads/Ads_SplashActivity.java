/*
 * Shows a splash screen while a background POST fetches ad-network IDs into the shared constants,
 * then waits a fixed delay before opening either the ad screen or the home screen. The fetch's
 * completion is what starts the countdown, so navigation always follows the request whether it
 * succeeded or failed. On the first launch only, a second background POST reports a download.
 * Tapping the screen starts a confetti animation, independent of the rest of the flow.
 */
package peldetro.app.blocker.advance.ads;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import peldetro.app.blocker.advance.HomeActivity;
import peldetro.app.blocker.advance.R;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Ads_SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds counted from when the fetch finishes, so the splash lasts the request
     * time plus five seconds.
     */
    private static int SPLASH_TIME_OUT = 5000;
    private DilatingDotsProgressBar mDilatingDotsProgressBar;
    /**
     * Preference key marking that a launch has already happened on this install.
     */
    private static String INSTALL_PREF = "install_pref_infius";
    /**
     * Set from the server's "success" field; only the value 1 makes the fetch copy the IDs into
     * the constants.
     */
    private int success;
    /**
     * Written by updateDownloadCounter on a background thread; the fetch task uses its own local
     * result instead.
     */
    String result = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_activity_splash);

        // Started before the views are set up; its onPostExecute is the only caller of
        // nextActivity.
        new AdIDExitFetch().execute();

                mDilatingDotsProgressBar = (DilatingDotsProgressBar) findViewById(R.id.progress);
            mDilatingDotsProgressBar.showNow();

             final KonfettiView konfettiView = (KonfettiView) findViewById(R.id.konfettiView);
            konfettiView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap streams 300 particles per second for 5000 ms from a strip 50 px
                    // above the top edge and 50 px wider than the view on each side.
                    konfettiView.build()
                            .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                            .setDirection(0.0, 359.0)
                            .setSpeed(1f, 5f)
                            .setFadeOutEnabled(true)
                            .setTimeToLive(2000L)
                            .addShapes(Shape.RECT, Shape.CIRCLE)
                            .addSizes(new Size(12, 5f))
                            .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f)
                            .streamFor(300, 5000L);
                }
            });

        // First launch: the flag is absent, so checkNewInstall returns false and the counter runs;
        // later launches read true and skip it.
        if (!checkNewInstall()) {
            new UpdateDownloadCounter().execute();
        }
    }

    /**
     * Returns the stored flag as it was before this call, writing true when it was missing, so it
     * reports false exactly once per install's preferences.
     */
    private boolean checkNewInstall() {
        SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        boolean install_pref = preferences.getBoolean(INSTALL_PREF, false);
        if (!install_pref) {
            preferences.edit().putBoolean(INSTALL_PREF, true).commit();
        }
        return install_pref;
    }

    public void nextActivity() {
        // Created in onPostExecute on the main thread, so the runnable also runs there and may
        // start activities.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                if (Peldetro_Const.AD_SCREEN_VISIBLE.equals("YES")) {
                    // Only the exact string "YES" from the server leads here; the empty default
                    // after a failed fetch goes to the home screen.
                    Intent i = new Intent(Ads_SplashActivity.this, Ads_FirstActivity.class);
                    startActivity(i);
                    // close this activity
                    finish();
                } else {
                    Intent i = new Intent(Ads_SplashActivity.this, HomeActivity.class);
                    startActivity(i);
                    // close this activity
                    finish();
                }

            }
        }, SPLASH_TIME_OUT);
    }


    /**
     * Posts the package name, and on success copies every returned ID into Peldetro_Const before
     * the delayed navigation begins.
     */
    public class AdIDExitFetch extends
            AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String adurl = Peldetro_Const.HOST_URL + "getalladswithadid.php";

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(adurl);
            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<>(3);
                nameValuePairs.add(new BasicNameValuePair("packagename", getPackageName()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());

                Log.i("getAdDataExit:", "" + getPackageName());
                Log.i("Response AdPopup: ", "" + result);

                // A body such as {"success":1,"ad_data":{...},"is_ad_screen_active":"YES"} passes
                // the check below; any other success value leaves the constants unchanged.
                JSONObject jsonObject = new JSONObject(result);
                success = jsonObject.getInt("success");

                if (success == 1) {
                    JSONObject ad_id = jsonObject.getJSONObject("ad_data");
                    Peldetro_Const.FB_NATIVE_PUB_ID_1 = ad_id.getString("f_native_ad_id1");
                    Peldetro_Const.FB_NATIVE_PUB_ID_2 = ad_id.getString("f_native_ad_id2");
                    Peldetro_Const.FB_INTERSTITIAL_AD_PUB_ID_1 = ad_id.getString("f_interstial_ad_id1");
                    Peldetro_Const.FB_INTERSTITIAL_AD_PUB_ID_2 = ad_id.getString("f_interstial_ad_id2");
                    Peldetro_Const.FB_BANNER_PUB_ID = ad_id.getString("f_banner_ad_id");
                    Peldetro_Const.REWARD_VIDEO = ad_id.getString("g_reward_ad_id");
                    Peldetro_Const.AD_MOB_NATIVE_PUB_ID_1 = ad_id.getString("g_native_ad_id1");
                    Peldetro_Const.AD_MOB_NATIVE_PUB_ID_2 = ad_id.getString("g_native_ad_id2");
                    Peldetro_Const.AD_MOB_INTERSTITIAL_AD_PUB_ID_1 = ad_id.getString("g_interstial_ad_id1");
                    Peldetro_Const.AD_MOB_INTERSTITIAL_AD_PUB_ID_2 = ad_id.getString("g_interstial_ad_id2");
                    Peldetro_Const.AD_MOB_BANNER_AD_PUB_ID = ad_id.getString("g_banner_ad_id");
                    // Read from the top level of the response, not from ad_data like the other
                    // values.
                    Peldetro_Const.AD_SCREEN_VISIBLE = jsonObject.getString("is_ad_screen_active");
                    Peldetro_Const.START_APP_ID = ad_id.getString("start_app_id");

                    // Initialised only after START_APP_ID has been filled in from the response.
                    StartAppSDK.init(Ads_SplashActivity.this, "" + Peldetro_Const.START_APP_ID, true);

                }


            } catch (ClientProtocolException ignored) {
            } catch (IOException | JSONException ignored) {
            }

            // Network and JSON errors are caught above without action, so execution still reaches
            // this return and navigation proceeds with whatever values the constants held.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground returns, whatever its outcome.
            nextActivity();
        }
    }


    /**
     * Blocking POST of the package name to the download-count script; it must be called off the
     * main thread, hence the task below.
     */
    private void updateDownloadCounter() {
        String adurl = Peldetro_Const.HOST_URL + "updatedownloadcount.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("packagename", getPackageName()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            result = EntityUtils.toString(response.getEntity());
            Log.i("updateDownloadCounter: ", "" + getPackageName());
        } catch (ClientProtocolException ignored) {
        } catch (IOException ignored) {
        }
    }

    /**
     * Exists only to run updateDownloadCounter in the background; nothing waits on its completion.
     */
    private class UpdateDownloadCounter extends
            AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            updateDownloadCounter();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
