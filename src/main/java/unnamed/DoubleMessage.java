package unnamed;

/** A player id with a fraction; kind 0 is a playback speed, 1 a video scale. */
public class DoubleMessage {
    public final int kind;
    public Long playerId;
    public Object value;

    public DoubleMessage(int kind) {
        this.kind = kind;
    }
}
