/*
 * Lets the user pick a block of 1 to 240 minutes and press Start. Without overlay permission it
 * sends them to the permission screen; with it, it saves the end time, marks the timer active and
 * starts the overlay service.
 */
package peldetro.app.blocker.advance.screenblock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.appblocker.Utils;
import peldetro.app.blocker.advance.screenblock.Misc.Functions;

/**
 * Where a screen block starts: the user picks how many minutes and taps Start.
 */
public class LockActivity extends AppCompatActivity {
    private static final int MAX_MINUTES = 240;
    private SeekBar timeSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        final TextView timeTextView = (TextView) findViewById(R.id.timeTextView);
        timeSeekBar = (SeekBar) findViewById(R.id.timeSeekBar);
        // One step a minute, from 1 minute on.
        timeSeekBar.setMax(MAX_MINUTES - 1);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is zero-based, so progress 0 shows 1 minute and the maximum, 239, shows
                // 240.
                timeTextView.setText(Utils.formatMinutes(LockActivity.this, progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The listener runs only on a change, so the first label is set here, showing progress 0
        // as 1 minute.
        timeTextView.setText(Utils.formatMinutes(this, timeSeekBar.getProgress() + 1));

        findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBlock();
            }
        });
    }

    private void startBlock() {
        // Without overlay permission nothing is saved or started; the user returns and taps Start
        // again.
        if (!Functions.overlaysAccepted(this)) {
            startActivity(new Intent(this, OverlayActivity.class));
            return;
        }
        Data data = Data.newInstance(this);
        // For example, progress 29 means 30 minutes, so the end is now plus 1,800,000 ms; 1000L
        // keeps the product in long arithmetic.
        data.setEndMilliseconds(System.currentTimeMillis() + (timeSeekBar.getProgress() + 1) * 60 * 1000L);
        // Both values are written before the service starts so it can read them; apply updates the
        // in-memory preferences at once.
        data.setTimerActive(true);
        startService(new Intent(this, OverlayService.class));
    }
}
