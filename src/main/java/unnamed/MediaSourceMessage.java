package unnamed;

/** Arguments of setStreamUrl: the player id, the media (type 0 is an asset) and playback choices. */
public class MediaSourceMessage {
    public Object playerId;
    public Object uri;
    public Object type;
    public Object packageName;
    public Object autoPlay;
    public Object hwAcc;
}
