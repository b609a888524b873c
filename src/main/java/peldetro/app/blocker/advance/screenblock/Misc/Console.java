package peldetro.app.blocker.advance.screenblock.Misc;

/**
 * A log tag holder for the class that creates it.
 */
public class Console {
    private final String tag;

    public Console(String tag) {
        this.tag = tag;
    }
}
