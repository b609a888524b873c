/*
 * Screen for creating or editing a blocking schedule. It collects a name, a recurring switch with
 * seven day toggles, a start date, a start time and a duration, and leaves loading, parsing and
 * storing to the presenter. The presenter gets this activity as both its view and its context, and
 * pushes values back through the setter methods; on save it receives everything as plain values.
 * The duration is kept as a seek-bar progress value in the duration text view's tag, which both
 * the duration dialog and save read back. The date and time pickers hand the chosen values to the
 * presenter instead of writing the text views themselves.
 */
package peldetro.app.blocker.advance.appblocker.NewSchedule;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.appblocker.DayButton;
import peldetro.app.blocker.advance.appblocker.Utils;

@SuppressLint({"ResourceType,NewApi", "AppCompatCustomView"})
public class NewScheduleViewImpl extends AppCompatActivity implements NewScheduleView {

    // Created in onCreate before any listener is attached, so every handler below can call it.
    private NewSchedulePresenter presenter;

    private EditText nameEditText;
    private Switch recurringSwitch;
    private LinearLayout daysLayout;
    // Seven toggles indexed 0 to 6 from Monday to Sunday; selectDay, setDayLabels and save all
    // rely on this order.
    private DayButton[] dayButtons;
    private TextView startDateTextView, startTimeTextView, durationTextView;
    private View divider;
    private Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_schedule);

        presenter = new NewSchedulePresenterImpl(NewScheduleViewImpl.this, this);

        Intent intent = getIntent();
        // The id is handed over before onViewCreate so it is already set when the presenter
        // starts; without the extra, setId is never called.
        if( intent.hasExtra("sessionId") ) {
            presenter.setId(intent.getIntExtra("sessionId", -1));
        }

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_close);

        nameEditText = (EditText)findViewById(R.id.nameEditText);
        recurringSwitch = (Switch)findViewById(R.id.recurringSwitch);
        daysLayout = (LinearLayout)findViewById(R.id.daysLayout);
        DayButton day1 = (DayButton)findViewById(R.id.mondayButton);
        DayButton day2 = (DayButton)findViewById(R.id.tuesdayButton);
        DayButton day3 = (DayButton)findViewById(R.id.wednesdayButton);
        DayButton day4 = (DayButton)findViewById(R.id.thursdayButton);
        DayButton day5 = (DayButton)findViewById(R.id.fridayButton);
        DayButton day6 = (DayButton)findViewById(R.id.saturdayButton);
        DayButton day7 = (DayButton)findViewById(R.id.sundayButton);
        dayButtons = new DayButton[]{day1, day2, day3, day4, day5, day6, day7};
        startDateTextView = (TextView)findViewById(R.id.startDateTextView);
        startTimeTextView = (TextView)findViewById(R.id.startTimeTextView);
        durationTextView = (TextView)findViewById(R.id.durationTextView);
        divider = findViewById(R.id.divider);
        deleteButton = (Button)findViewById(R.id.deleteButton);

        // Listeners are attached before presenter.onViewCreate, so a value pushed in by the
        // presenter, such as setRepeating(true), already fires RecurringCheckedListener and shows
        // the days row.
        recurringSwitch.setOnCheckedChangeListener(new RecurringCheckedListener());
        startDateTextView.setOnClickListener(new StartDateClickListener());
        startTimeTextView.setOnClickListener(new StartTimeClickListener());
        durationTextView.setOnClickListener(new DurationClickListener());
        deleteButton.setOnClickListener(new DeleteClickListener());

        presenter.onViewCreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_schedule, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_save) {
            String name = nameEditText.getText().toString();
            boolean isRecurring = recurringSwitch.isChecked();
            // One flag per day button, in Monday-to-Sunday order.
            boolean[] days = new boolean[7];
            for( int i = 0; i < 7; i ++)
                days[i] = dayButtons[i].isSelected();
            String startDate = (String) startDateTextView.getText();
            String startTime = (String) startTimeTextView.getText();
            // The tag holds seek-bar progress, not minutes; it is converted to minutes and then to
            // milliseconds, so a progress that maps to 30 minutes gives 30 * 60 * 1000 =
            // 1,800,000.
            int length = Utils.fromProgressToMinutes((int)durationTextView.getTag()) * 60 * 1000;
            presenter.saveNewSchedule(name, isRecurring, days, startDate, startTime, length);
            // The screen closes right after handing over the values; date and time go to the
            // presenter as the displayed text, so parsing happens there.
            finish();

        } else if(id == android.R.id.home) {
            // The close icon set in onCreate acts as Up and returns to the parent activity without
            // saving.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setDate( String date ) {
        startDateTextView.setText(date);
    }

    @Override
    public void setName(String name) {
        nameEditText.setText(name);
    }

    @Override
    public void setRepeating(boolean isRepeating) {
        recurringSwitch.setChecked(isRepeating);
    }

    @Override
    public void setTime(String time) {
        startTimeTextView.setText(time);
    }

    @Override
    public void selectDay(int dayIndex) {
        // dayIndex is 0..6 in the displayed order of the dayButtons.
        dayButtons[dayIndex].setSelected(true);
    }

    @Override
    public void setDayLabels(String[] dayLabels) {
        // Expects at least seven labels, one per button in Monday-to-Sunday order.
        for (int i = 0; i < 7; i ++)
            dayButtons[i].setText(dayLabels[i]);
    }

    @Override
    public void setDuration(String duration, int progress) {
        durationTextView.setText(duration);
        // The progress goes into the tag so save and the duration dialog can recover the seek-bar
        // position; the text is for display only.
        durationTextView.setTag(progress);
    }

    @Override
    public void showDeleteButton() {
        divider.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    // Lets the user pick a duration on a seek bar, and writes the formatted text and the progress
    // back to the duration view only when the positive button is pressed; cancel leaves both
    // unchanged.
    private void showTimePickerDialog() {
        AlertDialog dialog = new AlertDialog.Builder(NewScheduleViewImpl.this)
                .setTitle(R.string.time_dialog_title)
                .setView(getLayoutInflater().inflate(R.layout.dialog_timepicker, null))
                .setPositiveButton(R.string.new_schedule_set_duration, null)
                .setNegativeButton(getResources().getString(android.R.string.cancel), null)
                .create();
        // The dialog must be shown before its content views and buttons can be looked up;
        // findViewById and getButton return null before that.
        dialog.show();

        final TextView timeTextView = (TextView)dialog.findViewById(R.id.timeTextView);
        final SeekBar timeSeekBar = (SeekBar)dialog.findViewById(R.id.timeSeekBar);

        // Restore the saved progress on a later pass of the main loop
        Handler handler = new Handler();
        // The posted task runs after this method returns, so the saved progress from the tag
        // overrides the setProgress(5) below and the dialog opens at the current duration.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int progress = (Integer)durationTextView.getTag();
                timeSeekBar.setProgress(progress);
            }
        });


        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the dialog's label in step with the bar, including when setProgress is
                // called from code.
                timeTextView.setText(Utils.formatMinutes(getApplicationContext(), Utils.fromProgressToMinutes(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Set after the listener is attached so the label is filled at once; the posted task later
        // moves the bar to the stored value.
        timeSeekBar.setProgress(5);

        // Replacing the positive button's listener after show means the dialog no longer dismisses
        // itself, so dismiss is called explicitly.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                durationTextView.setText(Utils.formatMinutes(getApplicationContext(), Utils.fromProgressToMinutes(timeSeekBar.getProgress())));
                durationTextView.setTag(timeSeekBar.getProgress());

                dialog.dismiss();
            }
        });
    }


    class RecurringCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The day toggles are visible only for a recurring schedule; hidden days keep their
            // selection and are still read on save.
            if( isChecked )
                daysLayout.setVisibility(View.VISIBLE);
            else
                daysLayout.setVisibility(View.GONE);
        }

    }

    class StartDateClickListener implements View.OnClickListener {

        class StartDateSetListener implements DatePickerDialog.OnDateSetListener {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The month arrives 0-based, as DatePicker gives it; formatting and display are
                // left to the presenter.
                presenter.onStartDateSet(year, monthOfYear, dayOfMonth);
            }
        }

        @Override
        public void onClick(View v) {
            StartDateSetListener listener = new StartDateSetListener();
            // The presenter parses the shown text into year, month and day, in the order the
            // DatePickerDialog constructor takes them, so the picker opens on the current date.
            int[] date = presenter.getDate(startDateTextView.getText().toString());
            DatePickerDialog dialog = new DatePickerDialog(NewScheduleViewImpl.this, listener, date[0], date[1], date[2]);
            dialog.show();
        }

    }

    class StartTimeClickListener implements View.OnClickListener {

        class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {

            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                presenter.onStartTimeSet(hourOfDay, minute);
            }
        }

        @Override
        public void onClick(View v) {
            StartTimeSetListener listener = new StartTimeSetListener();
            // Parsed into hour and minute; the picker uses 24-hour mode only when the system
            // setting asks for it.
            int[] time = presenter.getTime(startTimeTextView.getText().toString());
            TimePickerDialog dialog = new TimePickerDialog(NewScheduleViewImpl.this, listener, time[0], time[1], DateFormat.is24HourFormat(getApplicationContext()));
            dialog.show();
        }

    }

    class DurationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showTimePickerDialog();
        }
    }

    class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Asks for confirmation first; cancel does nothing.
            new AlertDialog.Builder(NewScheduleViewImpl.this)
                    .setTitle("Are you sure you want to delete this session?")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton("Delete it", new ConfirmDeleteListener())
                    .show();
        }

        class ConfirmDeleteListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The session is deleted before the screen closes.
                presenter.deleteSession();
                finish();
            }
        }
    }


}
