package unnamed;

/**
 * A player id with a number. The kind names the value: 0 audio track, 1 delay, 2 position,
 * 3 subtitle track, 4 video track, 5 volume.
 */
public class LongValueMessage {
    public final int kind;
    public Long playerId;
    public Object value;

    public LongValueMessage(int kind) {
        this.kind = kind;
    }
}
