package peldetro.app.blocker.advance.appblocker;

import java.util.Comparator;

/**
 * A launchable app: its package name and label. Gson stores it through these fields.
 */
public class App {
    private String packageName;
    private String label;

    public App(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Orders apps by label, ignoring case.
     */
    public static class LabelComp implements Comparator<App> {
        @Override
        public int compare(App a, App b) {
            return a.getLabel().compareToIgnoreCase(b.getLabel());
        }
    }
}
