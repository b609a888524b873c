package peldetro.app.blocker.advance;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

import peldetro.app.blocker.advance.appblocker.ScheduleDbManager;

/**
 * Robolectric gives each test a new application but keeps the process's singletons, which still
 * hold the last test's application: drop them, as a new process would.
 */
public final class ProcessStatics {

    public static void reset() throws Exception {
        clear(ScheduleDbManager.class, "instance");
        clear(LocalBroadcastManager.class, "mInstance");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
