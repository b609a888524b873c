/*
 * Checks the lock history store and the stats locale switch. Each test starts from a cleared
 * store, because RealmController.instance() keeps its items across tests. The history test adds
 * items through the helper, which takes getNextKey() before each add. It then checks duplicate-id
 * rejection, ordering, the millisecond total and what clearing resets. The stats test changes the
 * default LocaleList, and the @After method puts the saved list back so later tests see the
 * original locales.
 */
package peldetro.app.blocker.advance.screenblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.LocaleList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import peldetro.app.blocker.advance.screenblock.Misc.StatsHelper;
import peldetro.app.blocker.advance.screenblock.Models.HistoryItem;
import peldetro.app.blocker.advance.screenblock.Realm.RealmController;

/** The lock history store (on the in-memory io.realm replacement) and the stats locale check. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndStatsTest {
    /**
     * Read once when the test object is built, before any test changes the default, so
     * restoreLocales can always put the original list back.
     */
    private final LocaleList savedLocales = LocaleList.getDefault();
    private RealmController history;

    @Before
    public void setUp() {
        history = RealmController.instance();
        history.clearAllHistoryItems(); // the store lives for the whole process
    }

    @After
    public void restoreLocales() {
        LocaleList.setDefault(savedLocales);
    }

    /**
     * The id comes from getNextKey() before the item is added, so on a cleared store the ids run
     * 0, 1, 2.
     */
    private HistoryItem add(long timestamp, long milliseconds) {
        HistoryItem item = new HistoryItem();
        item.setId(history.getNextKey());
        item.setTimestamp(timestamp);
        item.setMilliseconds(milliseconds);
        history.addHistoryItem(item);
        return item;
    }

    @Test
    public void historyListsNewestFirstTotalsAndClears() {
        assertEquals(0, add(1000, 60000).getId());
        assertEquals(1, add(2000, 1000).getId());
        assertEquals(2, add(3000, 30000).getId());

        // Id 1 is already used by the second item, so adding this one must throw rather than
        // replace or duplicate it.
        HistoryItem taken = new HistoryItem();
        taken.setId(1);
        assertThrows(RuntimeException.class, () -> history.addHistoryItem(taken));

        List<Long> shown = new ArrayList<>();
        for (HistoryItem item : history.getAllHistoryItems()) {
            shown.add(item.getMilliseconds());
        }
        // Newest first by timestamp (3000, 2000, 1000) gives the milliseconds 30000, 1000, 60000.
        assertEquals(List.of(30000L, 1000L, 60000L), shown);
        // 60000 + 1000 + 30000 = 91000, which shows the rejected duplicate added nothing to the
        // total.
        assertEquals(91000, history.getTotalMilliseconds());

        history.clearAllHistoryItems();
        assertEquals(0, history.getTotalMilliseconds());
        // Clearing also resets the key sequence, so the next item added would get id 0 again.
        assertEquals(0, history.getNextKey());
        assertTrue(history.getAllHistoryItems().isEmpty());
    }

    @Test
    public void statsFollowAnyAcceptedLocaleOfTheList() {
        // France alone does not turn stats on.
        LocaleList.setDefault(new LocaleList(Locale.FRANCE));
        assertFalse(StatsHelper.shouldActivateStats());
        // France first with Korea second turns stats on, so any locale in the list counts, not
        // just the first one.
        LocaleList.setDefault(new LocaleList(Locale.FRANCE, Locale.KOREA));
        assertTrue(StatsHelper.shouldActivateStats());
        LocaleList.setDefault(new LocaleList(Locale.US));
        assertTrue(StatsHelper.shouldActivateStats());
    }
}
