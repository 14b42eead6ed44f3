package unnamed;

/** A track to add to a player from another location, and whether to select it. */
public class SlaveMessage {
    public Long playerId;
    public String uri;
    public Boolean select;
}
