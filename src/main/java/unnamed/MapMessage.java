package unnamed;

import java.util.Map;

/** A map answer: track ids to names, or renderer names to display names. */
public class MapMessage {
    public Map map;
}
