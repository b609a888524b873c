/*
 * Draws what the presenter decides. It forwards tab picks, the lock button, menu taps and
 * lifecycle steps to the presenter. The presenter calls back to swap the section fragment, update
 * the menu, and show the time picker, the lock confirmation, the locked countdown and the
 * usage-access prompt. The current section, the menu and the locked dialog are kept here so later
 * calls can update them in place.
 */
package peldetro.app.blocker.advance.appblocker.Main;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.appblocker.AppSelector.AppSelectorView;
import peldetro.app.blocker.advance.appblocker.AppSelector.AppSelectorViewImpl;
import peldetro.app.blocker.advance.appblocker.GoProActivity;
import peldetro.app.blocker.advance.appblocker.LockScheduler.LockSchedulerViewImpl;
import peldetro.app.blocker.advance.appblocker.Utils;

/**
 * The app blocker's main screen: the app selector or the lock schedule, a lock button, and the
 * dialogs the presenter asks for.
 */
public class MainViewImpl extends AppCompatActivity implements MainView {
    /**
     * Section numbers are also tab positions: onCreate adds the tabs in this order, so loadSection
     * can select tab N and a tab's position can be passed back as a section.
     */
    public static final int SECTION_APPSELECTOR = 0;
    public static final int SECTION_LOCKSCHEDULER = 1;

    private MainPresenter presenter;
    private TabLayout sectionTabs;
    private AppSelectorViewImpl appSelectorFragment;
    /**
     * Stays 0, the app selector, until loadSection sets it; onCreateOptionsMenu reads it to show
     * or hide select-all.
     */
    private int section;
    /**
     * Null until the options menu is first built; setMenuItemText does nothing before then.
     */
    private Menu menu;
    /**
     * Kept because invalidateOptionsMenu rebuilds the menu, and the rebuilt menu must keep the
     * go-pro item hidden.
     */
    private boolean goProHidden = false;
    /**
     * Built on first use and reused, so the countdown text updates the dialog already on screen.
     */
    private AlertDialog lockedDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        presenter = new MainPresenterImpl(this, this);

        sectionTabs = (TabLayout) findViewById(R.id.sectionTabs);
        sectionTabs.addTab(sectionTabs.newTab().setText(R.string.section_apps));
        sectionTabs.addTab(sectionTabs.newTab().setText(R.string.section_schedule));
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onFabClicked();
            }
        });

        // The tab listener is attached only after onViewCreate, so a tab selected by a loadSection
        // call during creation doesn't also call setSection and load the section a second time.
        presenter.onViewCreate();
        sectionTabs.addOnTabSelectedListener(new SectionSelectedListener());
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onViewStart();
    }

    @Override
    protected void onDestroy() {
        presenter.onViewDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        // The title comes from the presenter. The item shows only in the app selector, and
        // loadSection refreshes it through invalidateOptionsMenu.
        menu.findItem(R.id.action_select_all).setTitle(presenter.getSelectAllText())
                .setVisible(section == SECTION_APPSELECTOR);
        menu.findItem(R.id.action_go_pro).setVisible(!goProHidden);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_select_all) {
            presenter.selectAllPressed();
            return true;
        } else if (item.getItemId() == R.id.action_go_pro) {
            startActivity(new Intent(this, GoProActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadSection(int sectionSelected) {
        section = sectionSelected;
        Fragment fragment;
        if (sectionSelected == SECTION_LOCKSCHEDULER) {
            fragment = new LockSchedulerViewImpl();
        } else {
            // Kept for getAppSelectorFragment. Loading the scheduler leaves this field holding the
            // last selector, and it is null before the first selector loads.
            appSelectorFragment = new AppSelectorViewImpl();
            fragment = appSelectorFragment;
        }
        getFragmentManager().beginTransaction().replace(R.id.sectionContainer, fragment).commit();
        // When called from onTabSelected the tab is already selected, so this select goes to
        // onTabReselected, which does nothing, and the load doesn't repeat.
        sectionTabs.getTabAt(sectionSelected).select();
        invalidateOptionsMenu();
    }

    @Override
    public AppSelectorView getAppSelectorFragment() {
        return appSelectorFragment;
    }

    @Override
    public void setMenuItemText(String selectAllText) {
        // Before the menu exists the call is dropped; the title is read from the presenter again
        // when the menu is built.
        if (menu != null) {
            menu.findItem(R.id.action_select_all).setTitle(selectAllText);
        }
    }

    @Override
    public void hideGoProItem() {
        goProHidden = true;
        invalidateOptionsMenu();
    }

    @Override
    public void setTaskDescription() {
        // Sets the recents entry to the app name with no icon and the primary colour.
        setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.app_name), null,
                getResources().getColor(R.color.colorPrimary)));
    }

    @Override
    public void showUserNotProToast() {
        Toast.makeText(this, R.string.main_user_not_pro, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTimePickerDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_timepicker, null);
        final TextView timeTextView = (TextView) view.findViewById(R.id.timeTextView);
        final SeekBar timeSeekBar = (SeekBar) view.findViewById(R.id.timeSeekBar);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the raw progress while the thumb moves.
                timeTextView.setText(presenter.formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // setProgress calls the listener only when the value changes, so the label is set directly
        // next for the case where the saved progress equals the current one.
        timeSeekBar.setProgress(presenter.getSavedProgress());
        timeTextView.setText(presenter.formatTime(timeSeekBar.getProgress()));

        new AlertDialog.Builder(this)
                .setTitle(R.string.time_dialog_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK converts the progress to minutes and hands it over; Cancel
                        // leaves the presenter untouched.
                        presenter.timeSelected(Utils.fromProgressToMinutes(timeSeekBar.getProgress()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void showConfirmDialog() {
        final CheckBox askAgainCheckBox = new CheckBox(this);
        askAgainCheckBox.setText(R.string.confirm_dont_ask_again);
        new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_lock_text)
                .setView(askAgainCheckBox)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The don't-ask-again choice reaches the presenter before the lock starts;
                        // Cancel calls neither.
                        presenter.askAgainSelected(askAgainCheckBox.isChecked());
                        presenter.startLock();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void showLockedDialog() {
        if (lockedDialog == null) {
            // An empty message is set at build time so the dialog gets a message view that
            // setLockedDialogTimeLeft can fill later. Because it isn't cancelable, only
            // hideLockedDialog closes it.
            lockedDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.locked_dialog_title)
                    .setMessage("")
                    .setCancelable(false)
                    .create();
        }
        // Guards against showing the same dialog twice when the presenter repeats the call.
        if (!lockedDialog.isShowing()) {
            lockedDialog.show();
        }
    }

    @Override
    public void hideLockedDialog() {
        if (lockedDialog != null && lockedDialog.isShowing()) {
            lockedDialog.dismiss();
        }
    }

    @Override
    public void setLockedDialogTimeLeft(String timeLeft) {
        if (lockedDialog != null) {
            lockedDialog.setMessage(timeLeft);
        }
    }

    @Override
    public void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_dialog_text)
                .setPositiveButton(R.string.permission_dialog_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system's usage-access list; the dialog has no cancel button
                        // and closes on back.
                        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    }
                })
                .show();
    }

    class SectionSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The presenter learns the new section before the view swaps the fragment.
            presenter.setSection(tab.getPosition());
            loadSection(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }
}
