package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The host's registry of result launchers: the request code of each registered key and the keys
 * launched and not yet answered. The host (an activity) starts the launch itself.
 */
public abstract class ResultRegistry {
    public final LinkedHashMap<String, Integer> keyToRequestCode = new LinkedHashMap<>();
    public final ArrayList<String> launchedKeys = new ArrayList<>();

    public abstract void dispatchLaunch(int requestCode, ContractHolder contract, LaunchInput input, DelegateHolder options);
}
