/*
 * Lets the presenter show the loaded sessions or the empty-state placeholder.
 */
package peldetro.app.blocker.advance.appblocker.LockScheduler;

import java.util.List;

interface LockSchedulerView {
    void setList(List<LockSession> list);

    void showNoSession();
}
