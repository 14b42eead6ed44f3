package unnamed;

import android.os.Looper;

/** The player's clock and looper, and the device id that its audio is bound to. */
public class PlayerCore {
    public final PlatformUtil clock;
    public final Looper looper;
    public int deviceId;

    public PlayerCore(PlatformUtil clock, Looper looper) {
        this.clock = clock;
        this.looper = looper;
    }
}
