package unnamed;

/** A yes or no answer; kind 4 is a player state. */
public class BooleanMessage {
    public final int kind;
    public Boolean value;

    public BooleanMessage(int kind, boolean value) {
        this.kind = kind;
        this.value = value;
    }
}
