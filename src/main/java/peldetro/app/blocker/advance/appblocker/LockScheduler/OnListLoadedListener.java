/*
 * Callback through which loaded lock sessions reach the presenter, including an empty list.
 */
package peldetro.app.blocker.advance.appblocker.LockScheduler;

import java.util.List;

public interface OnListLoadedListener {

	void onListLoaded(List<LockSession> list);

}
