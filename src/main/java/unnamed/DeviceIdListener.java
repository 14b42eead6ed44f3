package unnamed;

import java.lang.ref.WeakReference;
import java.util.function.IntConsumer;

/** Gives the kind-15 owner's player the context's new device id, while that context is alive. */
public class DeviceIdListener implements IntConsumer {
    private final MultiChannelHandler owner;

    public DeviceIdListener(MultiChannelHandler owner) {
        this.owner = owner;
    }

    @Override
    public void accept(int deviceId) {
        if (((WeakReference) owner.payload).get() != null) {
            ((PlayerCore) owner.context).deviceId = deviceId;
        }
    }
}
