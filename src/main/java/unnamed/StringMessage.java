package unnamed;

/** A player id with a text: an aspect ratio, a renderer name or a recording directory. */
public class StringMessage {
    public Long playerId;
    public String value;
}
