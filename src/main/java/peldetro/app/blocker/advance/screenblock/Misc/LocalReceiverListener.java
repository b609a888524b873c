/*
 * Callback contract through which LocalReceiver reports the three call states it recognizes.
 */
package peldetro.app.blocker.advance.screenblock.Misc;

public interface LocalReceiverListener {
    public void onPhoneRinging();

    public void onPhoneIdle();

    public void onPhoneOffHook();

}
