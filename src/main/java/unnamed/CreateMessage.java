package unnamed;

/** Arguments of create: those of setStreamUrl, with the LibVLC options. */
public class CreateMessage extends MediaSourceMessage {
    public Object options;
}
