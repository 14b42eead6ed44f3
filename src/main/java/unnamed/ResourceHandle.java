package unnamed;

import java.util.HashMap;

/** A holder's handle on a resource: made for a kind-12 loader, it records there which key it holds. */
public class ResourceHandle {
    public ResourceHandle(MultiChannelHandler loader) {
        ((HashMap) loader.payload).put(this, loader.state);
    }
}
