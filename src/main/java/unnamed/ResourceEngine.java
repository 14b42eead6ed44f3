package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Resources in use, by key. */
public class ResourceEngine {
    public final Map<ResourceKey, ActiveEntry> activeEntries = new HashMap<>();
}
