/*
 * Checks how the pro purchase, toggled through BillingStandIn.setPurchased for
 * IsUserProManager.SKU_PRO, changes three places: the widget's pro checker, the main screen's
 * schedule tab with its Go Pro menu item, and the Go Pro screen's button. The purchase flag is set
 * through a static call, so unpay() clears it after each test to keep tests independent. The
 * helpers build an activity, idle the main looper so billing results arrive, and read the next
 * launched activity from the application's queue.
 */
package peldetro.app.blocker.advance.appblocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.vending.billing.BillingStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import peldetro.app.blocker.advance.ProcessStatics;
import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.appblocker.Main.MainViewImpl;
import peldetro.app.blocker.advance.appblocker.NewSchedule.NewScheduleViewImpl;
import peldetro.app.blocker.advance.appblocker.Widget.WidgetProCheckerActivity;

/** The pro status (billing stand-in) as the widget's configure activity, the main screen and Go Pro use it. */
@RunWith(RobolectricTestRunner.class)
public class ProAndWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ProcessStatics.reset();
    }

    @After
    public void unpay() {
        // Runs after every test, so each test starts out unpaid unless it sets the purchase
        // itself.
        BillingStandIn.setPurchased(IsUserProManager.SKU_PRO, false);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Idling lets the billing check complete and the activity react to its result before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String nextScreen() {
        // Removes the launch from the queue, so calling it twice reads two separate launches; it
        // throws if nothing was launched.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens the main screen, goes to the schedule tab and taps the FAB. */
    private MainViewImpl tapScheduleFab() {
        MainViewImpl main = open(MainViewImpl.class);
        ((TabLayout) main.findViewById(R.id.sectionTabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fab).performClick();
        return main;
    }

    private static boolean goProItemShown(MainViewImpl main) {
        // Idles first so a pending menu update has run before the Go Pro item is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar actionBar = main.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return actionBar.getMenu().findItem(R.id.action_go_pro).isVisible();
    }

    @Test
    public void unpaidWidgetSetupIsCancelledAndOffersGoPro() {
        WidgetProCheckerActivity checker = open(WidgetProCheckerActivity.class);
        assertEquals(app.getString(R.string.widget_checker_user_not_pro), ShadowToast.getTextOfLatestToast());
        assertEquals(GoProActivity.class.getName(), nextScreen());
        // For a widget configure activity, RESULT_CANCELED tells the host not to add the widget.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checker).getResultCode());
    }

    @Test
    public void paidWidgetSetupIsAccepted() {
        BillingStandIn.setPurchased(IsUserProManager.SKU_PRO, true);
        WidgetProCheckerActivity checker = open(WidgetProCheckerActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(checker).getResultCode());
        assertTrue(checker.isFinishing());
    }

    @Test
    public void unpaidMainScreenKeepsGoProAndSendsScheduleToIt() {
        MainViewImpl main = tapScheduleFab();
        assertEquals(app.getString(R.string.main_user_not_pro), ShadowToast.getTextOfLatestToast());
        assertEquals(GoProActivity.class.getName(), nextScreen());
        assertTrue(goProItemShown(main));
        // The menu item must launch Go Pro again, after the launch triggered by the FAB.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_go_pro));
        assertEquals(GoProActivity.class.getName(), nextScreen());
    }

    @Test
    public void paidMainScreenHidesGoProAndOpensScheduleEditor() {
        BillingStandIn.setPurchased(IsUserProManager.SKU_PRO, true);
        MainViewImpl main = tapScheduleFab();
        assertEquals(NewScheduleViewImpl.class.getName(), nextScreen());
        assertFalse(goProItemShown(main));
    }

    @Test
    public void goProButtonShowsOnceBillingIsConnected() {
        // Only created, not resumed, so the button's state before the billing connection can be
        // seen.
        ActivityController<GoProActivity> controller = Robolectric.buildActivity(GoProActivity.class).create();
        View button = controller.get().findViewById(R.id.goProButton);
        assertEquals(View.GONE, button.getVisibility());
        // Idling delivers the billing connection result, after which the button becomes visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
