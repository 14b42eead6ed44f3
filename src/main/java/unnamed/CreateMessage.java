package unnamed;

/** Arguments of create: the player id, the media (type 0 is an asset), playback choices and LibVLC options. */
public class CreateMessage {
    public Object playerId;
    public Object uri;
    public Object type;
    public Object packageName;
    public Object autoPlay;
    public Object hwAcc;
    public Object options;
}
