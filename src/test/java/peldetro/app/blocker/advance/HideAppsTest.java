/*
 * Robolectric tests of app hiding. Before each test, three packages with launcher activities and
 * APK files of known size are installed. The tests drive ManageApps to check, save and clear rows,
 * then check the saved file and toasts. They also race a save or a screen turn against the
 * background list load, and check which apps AllApps still launches.
 */
package peldetro.app.blocker.advance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HideAppsTest {
    private static final String[] NAMES = {"Alpha", "Bravo", "Charlie"};
    /**
     * Indexed with NAMES: a long version, a missing one and a short one.
     */
    private static final String[] VERSIONS = {"1.2.34", null, "3"};
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installThreeApps() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (int i = 0; i < 3; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = main(i).getPackageName();
            info.versionName = VERSIONS[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = NAMES[i];
            File apk = tmp.newFile();
            // Each APK is 1536 × (i + 1) zero bytes: 1536, 3072 and 4608 bytes, shown as 1.5, 3.0
            // and 4.5 KB since 1536 / 1024 = 1.5.
            Files.write(apk.toPath(), new byte[1536 * (i + 1)]);
            info.applicationInfo.sourceDir = apk.getPath();
            pm.installPackage(info);
            // A MAIN/LAUNCHER filter on each app's Main activity makes it appear in launcher
            // queries.
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addActivityIfNotPresent(main(i));
            pm.addIntentFilterForActivity(main(i), launcher);
        }
    }

    /** "1.2.34" shows as "1.2.3"; no name and "3" show as they are, not as "null" or the row above's. */
    @Test
    public void listsTheThreeAppsWithNameVersionAndSize() throws Exception {
        GridView grid = manageApps().findViewById(R.id.gridview);
        assertEquals(3, grid.getChildCount());
        String[] shown = {"1.2.3", "", "3"}, sizes = {"1.5 KB", "3.0 KB", "4.5 KB"};
        for (int i = 0; i < 3; i++) {
            assertEquals(NAMES[i], text(grid, i, R.id.app_name));
            assertEquals("Version " + shown[i], text(grid, i, R.id.versionlabel));
            assertEquals(sizes[i], text(grid, i, R.id.installdate));
        }
    }

    @Test
    public void savingCheckedAppsWritesThemAndClearsTheChecks() throws Exception {
        GridView grid = save(0, 1);
        assertEquals("saved", ShadowToast.getTextOfLatestToast().trim());
        // Each saved package is written after a newline, so rows 0 and 1 give a file that starts
        // with a newline.
        assertEquals("\ncom.example.alpha\ncom.example.bravo", new String(Files.readAllBytes(shiv().toPath())));
        // Lets posted main-thread work run before the checkboxes are checked as cleared.
        idle();
        for (int i = 0; i < 3; i++) {
            assertFalse(((CheckBox) grid.getChildAt(i).findViewById(R.id.select_icon)).isChecked());
        }
    }

    /** The list loads in the background: a tap on save or a turn of the screen may come first. */
    @Test
    public void saveOrTurnBeforeTheListShows() {
        List<Runnable> loads = new ArrayList<>();
        // Background loads are queued here instead of run, so the test chooses when each load's
        // work happens.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<ManageApps> screen = Robolectric.buildActivity(ManageApps.class).setup();
        // Runs the first load's background work without idling the main looper, so its result
        // isn't delivered and the tap on save finds no list.
        loads.remove(0).run();
        screen.get().findViewById(R.id.backup_button_all).performClick();
        assertEquals(app.getString(R.string.noapps), ShadowToast.getTextOfLatestToast());

        // Recreating before that result arrives starts a second load for the new activity.
        screen.recreate();
        loads.remove(0).run();
        idle();
        GridView grid = screen.get().findViewById(R.id.gridview);
        assertEquals(3, grid.getChildCount());
        assertFalse(((CheckBox) grid.getChildAt(0).findViewById(R.id.select_icon)).isChecked());
    }

    @Test
    public void savingNothingCheckedSaysNoAppsAndWritesNothing() throws Exception {
        // No rows are checked before save.
        save();
        assertEquals(app.getString(R.string.noapps), ShadowToast.getTextOfLatestToast());
        // With nothing checked, no file is created at all.
        assertFalse(shiv().exists());
    }

    @Test
    public void gridLeavesOutHiddenAppsAndTapStartsTheApp() throws Exception {
        save(0, 1);
        // With alpha and bravo hidden, only charlie's Main activity is launched from the grid.
        assertEquals(Arrays.asList(main(2)), shownApps());
    }

    @Test
    public void gridShowsAllAppsWhenToggleIsOff() throws Exception {
        save(0, 1);
        // Turning this stored toggle off makes AllApps show hidden apps again.
        app.getSharedPreferences("com.toggle.xyz", 0).edit().putBoolean("ToggleState", false).commit();
        assertEquals(Arrays.asList(main(0), main(1), main(2)), shownApps());
    }

    @Test
    public void backFinishesHomeAndStartsSystemHome() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.homeAppGrid).performClick();
        // Home's app-grid entry starts AllApps; the intent it sent builds the grid screen.
        Activity grid = Robolectric.buildActivity(AllApps.class, shadowOf(home).getNextStartedActivity()).setup().get();
        grid.onBackPressed();
        // Back on the grid finishes both screens and starts the system home screen.
        assertTrue(home.isFinishing() && grid.isFinishing());
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
    }

    private static ComponentName main(int i) {
        // For example, index 1 gives package com.example.bravo and activity
        // com.example.bravo.Main.
        String pkg = "com.example." + NAMES[i].toLowerCase();
        return new ComponentName(pkg, pkg + ".Main");
    }

    private File shiv() {
        return new File(app.getFilesDir(), "apps.shiv");
    }

    private static String text(GridView grid, int row, int id) {
        return ((TextView) grid.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void idle() {
        // idleFor advances the main looper's clock by 100 ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static ManageApps manageApps() throws Exception {
        ManageApps screen = Robolectric.buildActivity(ManageApps.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridview);
        // Polls up to 200 times, sleeping 20 ms and idling each time, until the background load
        // sets the adapter; after 200 tries it goes on anyway.
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // One more idle lets any work posted with the adapter run.
        idle();
        return screen;
    }

    /** Checks the given rows in ManageApps and taps save. */
    private static GridView save(int... rows) throws Exception {
        ManageApps screen = manageApps();
        GridView grid = screen.findViewById(R.id.gridview);
        for (int row : rows) {
            // Clicking a row's checkbox checks it.
            grid.getChildAt(row).findViewById(R.id.select_icon).performClick();
        }
        screen.findViewById(R.id.backup_button_all).performClick();
        return grid;
    }

    /** Opens AllApps and taps each icon; gives the test apps' activities started. */
    private static List<ComponentName> shownApps() {
        Activity allApps = Robolectric.buildActivity(AllApps.class).setup().get();
        GridView grid = allApps.findViewById(R.id.grid_view);
        List<ComponentName> started = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each tap should start one activity; starts outside com.example. are dropped so only
            // the installed test apps count.
            grid.performItemClick(grid.getChildAt(i), i, i);
            ComponentName app = shadowOf(allApps).getNextStartedActivity().getComponent();
            if (app.getPackageName().startsWith("com.example.")) {
                started.add(app);
            }
        }
        return started;
    }
}
