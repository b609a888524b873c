/*
 * Exercises MainViewImpl's app list through its views. setUp adds a usage stats entry for this
 * app, so the permission dialog stays closed, and installs four launcher apps whose labels are
 * given in mixed case and out of order. open() builds the activity and polls until the list shows
 * rows, since the rows are filled in off the main thread. restart() destroys that activity and
 * reopens it, so persisted state can be checked. rows() encodes each row as its label plus markers
 * for checked and struck through, and find() locates views by their visible text.
 */
package peldetro.app.blocker.advance.appblocker.Main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import peldetro.app.blocker.advance.ProcessStatics;
import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.appblocker.LockService.LockService;
import peldetro.app.blocker.advance.appblocker.Utils;

/** The app blocker's main screen with usage stats present and four launchable apps, two of them default blocks. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept between open() and restart() so that restart() can tear down the exact activity that
     * open() built.
     */
    private ActivityController<MainViewImpl> controller;

    @Before
    public void setUp() throws Exception {
        ProcessStatics.reset();
        // Without this entry the screen shows the permission dialog, as the test that resets usage
        // stats shows.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName())
                        .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).build());
        install("com.whatsapp", "WhatsApp");
        install("org.zeta.atlas", "atlas");
        install("net.beta.zebra", "Zebra");
        install("com.android.chrome", "Chrome");
    }

    @Test
    public void firstStartListsAppsByLabelWithDefaultsBlockedAndUndo() throws Exception {
        MainViewImpl a = open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Sorting ignores case, which puts lowercase atlas first. Chrome and WhatsApp start
        // checked and struck through, being the default blocks.
        assertEquals(List.of("atlas", "Chrome x -", "WhatsApp x -", "Zebra"), rows(a));
        assertNotNull(find(a, a.getString(R.string.app_selector_snackbar_text)));
        // Undo on the first-start snackbar clears the default blocks again.
        click(find(a, "Undo"));
        assertEquals(List.of("atlas", "Chrome", "WhatsApp", "Zebra"), rows(a));
    }

    @Test
    public void checkedAndUncheckedAppsPersistAcrossRestart() throws Exception {
        MainViewImpl a = open();
        // Row 0 (atlas) gets checked and row 1 (Chrome) unchecked, and restart() then shows both
        // changes were saved.
        click(checkBox(a, 0));
        click(checkBox(a, 1));
        assertEquals(List.of("atlas x -", "Chrome", "WhatsApp x -", "Zebra"), rows(restart()));
    }

    @Test
    public void selectAllChecksEveryAppThenDeselectAllClearsThem() throws Exception {
        MainViewImpl a = open();
        click(find(a, "Select all"));
        assertEquals(List.of("atlas x -", "Chrome x -", "WhatsApp x -", "Zebra x -"), rows(a));
        // The same button toggles its label between Select all and Deselect all.
        click(find(a, "Deselect all"));
        assertEquals(List.of("atlas", "Chrome", "WhatsApp", "Zebra"), rows(a));
        assertNotNull(find(a, "Select all"));
    }

    @Test
    public void dontAskAgainStartsTheNextLockWithoutConfirming() throws Exception {
        MainViewImpl a = open();
        chooseTime(a, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Ticks the checkbox inside the confirm dialog before confirming, so the next lock skips
        // this dialog.
        click(find(confirm.getWindow().getDecorView(), "Don't ask again"));
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildService(LockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Ten minutes are expected to outlast the lock chosen at dial position 0, so the lock
        // dialog has closed by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(locked.isShowing());
        chooseTime(a, 0);
        assertNotNull(shadowOf(app).getNextStartedService());
        // No new confirm dialog appears: the service starts at once, and the same lock dialog
        // instance is shown again.
        assertSame(locked, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(locked.isShowing());
    }

    @Test
    public void lockStartedAfterReopeningShowsOnlyTheOpenScreensDialog() throws Exception {
        open();
        MainViewImpl a = restart();
        chooseTime(a, 0);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Robolectric.buildService(LockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();
        // The activity destroyed by restart() must not show its own lock dialog, so only one
        // dialog is showing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void recycledRowShowsNoIconOfTheAppItShowedBefore() throws Exception {
        RecyclerView list = open().findViewById(R.id.appsList);
        // Removes Zebra's cached icon file so that its load yields nothing, while atlas's icon can
        // still load.
        new File(app.getDir("thumbnails", Context.MODE_PRIVATE), "net.beta.zebra.jpg").delete();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        list.getAdapter().bindViewHolder(row, 0);
        // Binding position 0 and then 3 to the same holder at once leaves atlas's load still
        // pending when the row already shows Zebra.
        list.getAdapter().bindViewHolder(row, 3); // rebound to Zebra, whose icon is gone, while atlas's loads
        // Up to 50 rounds of a 20 ms sleep plus idling give the pending atlas load time to finish,
        // so a result landing on the rebound row would be seen.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("Zebra", ((TextView) row.itemView.findViewById(R.id.appNameTextView)).getText().toString());
        assertNull(((ImageView) row.itemView.findViewById(R.id.appIconImageView)).getDrawable());
    }

    @Test
    public void timeDialogReopensOnTheSavedTime() throws Exception {
        MainViewImpl a = open();
        chooseTime(a, Utils.fromMinutesToProgress(90));
        // Cancels the confirm dialog, so only the chosen time is kept and no lock starts.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        click(a.findViewById(R.id.fab));
        TextView time = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.timeTextView);
        assertEquals("1 hour and 30 minutes", time.getText().toString());
    }

    @Test
    public void withoutUsageStatsThePermissionDialogOpensUsageAccessSettings() throws Exception {
        // Drops the entry added in setUp, so the screen finds no usage stats and asks for the
        // permission.
        ShadowUsageStatsManager.reset();
        MainViewImpl a = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.permission_dialog_text), message(dialog));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void sectionControlShowsScheduleListAndTheChoiceSurvivesRestart() throws Exception {
        MainViewImpl a = open();
        // The parent of the Schedule label is the tab itself, which is what takes the click.
        click((View) find(a, "Schedule").getParent());
        assertTrue(a.findViewById(R.id.noSessionLayout).isShown());
        // findViewById returns null because the app list is no longer in the view tree while the
        // schedule section is chosen.
        assertNull(a.findViewById(R.id.appsList));
        a = restart();
        assertTrue(a.findViewById(R.id.noSessionLayout).isShown());
        assertNull(a.findViewById(R.id.appsList));
    }

    @Test
    public void stepScaleRoundTripsEveryDialPosition() {
        // Converting each dial position from 0 to 18 to minutes and back must give the same
        // position.
        for (int progress = 0; progress <= 18; progress++) {
            assertEquals(progress, Utils.fromMinutesToProgress(Utils.fromProgressToMinutes(progress)));
        }
    }

    @Test
    public void defaultAppInstalledAfterTheFirstStartIsListedUnblocked() throws Exception {
        open();
        install("com.instagram.android", "Instagram");
        // Instagram, installed only after the first start, is listed unchecked, while the default
        // blocks chosen at first start stay in place.
        assertEquals(List.of("atlas", "Chrome x -", "Instagram", "WhatsApp x -", "Zebra"), rows(restart()));
    }

    private void install(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        // addActivityIfNotPresent returns the activity's info, and setting nonLocalizedLabel there
        // gives the label the list shows.
        pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        // The MAIN/LAUNCHER filter makes the activity count as launchable, which it must be for
        // the app to be listed.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    private MainViewImpl open() throws Exception {
        controller = Robolectric.buildActivity(MainViewImpl.class).setup();
        MainViewImpl a = controller.get();
        // Polls up to 200 times with 20 ms sleeps, about 4 s of real time, before failing.
        for (int i = 0; i < 200; i++) {
            idle();
            RecyclerView list = a.findViewById(R.id.appsList);
            // && binds tighter than ||, so the screen is ready either when the list is absent
            // (another section is shown) or when it is shown with at least one row.
            if (list == null || list.isShown() && list.getChildCount() > 0) {
                return a;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the app list never showed");
    }

    private MainViewImpl restart() throws Exception {
        // Takes the old activity through pause, stop and destroy before opening a new one, the way
        // the system would.
        controller.pause().stop().destroy();
        return open();
    }

    private void chooseTime(MainViewImpl a, int progress) {
        click(a.findViewById(R.id.fab));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.timeSeekBar)).setProgress(progress);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static void click(View view) {
        // Idling after each click runs the work the click posted to the main looper before the
        // next step.
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static CheckBox checkBox(MainViewImpl a, int row) {
        // Uses the child index, so row i is the i-th laid-out row. That matches adapter position
        // here, where all four rows fit on screen.
        return ((RecyclerView) a.findViewById(R.id.appsList)).getChildAt(row).findViewById(R.id.lockedCheckbox);
    }

    /** Each row as its label, " x" when checked and " -" when struck through. */
    private static List<String> rows(MainViewImpl a) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = a.findViewById(R.id.appsList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.appNameTextView);
            rows.add(name.getText() + (checkBox(a, i).isChecked() ? " x" : "")
                    + ((name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0 ? " -" : ""));
        }
        return rows;
    }

    private static View find(MainViewImpl a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that returns the first shown TextView whose text matches exactly. Hidden
     * text views never match, but a group's children are always searched.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
