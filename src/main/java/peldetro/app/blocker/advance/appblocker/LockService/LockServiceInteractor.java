/*
 * Contract for turning blocked packages into JSON, sending that JSON to a server and saving the
 * minutes left.
 */
package peldetro.app.blocker.advance.appblocker.LockService;

import java.util.Set;

interface LockServiceInteractor {
    String generateJson(Set<String> blockedApps);

    void sendJsonToServer(String json);

    void saveTimeLeft(int minutesLeft);
}
