/*
 * A second routing table for player channels. It keeps PlayerApiHandler's onMessage envelope and
 * overrides only call, so the same kind numbers pick other registry methods. These cover
 * renderers, recording, playback control, looping, volume, speed, snapshots and the subtitle track
 * count.
 */
package unnamed;

/** The other player channels, by the kind that setup gives each. */
public class PlayerApiExtraHandler extends PlayerApiHandler {
    public PlayerApiExtraHandler(MultiChannelHandler api, int kind) {
        super(api, kind);
    }

    /**
     * Each case casts the single argument to the message type its method takes. A mismatch throws
     * ClassCastException, which the inherited onMessage turns into the error triple.
     */
    @Override
    protected Object call(Object arg) {
        switch (kind) {
            case 0:
                return api.getRendererNames((LongMessage) arg);
            case 1:
                // Void methods return null here, so the channel receives [null].
                api.playRenderer((StringMessage) arg);
                return null;
            case 2:
                return api.startRecording((StringMessage) arg);
            case 3:
                return api.duration((LongMessage) arg);
            case 4:
                return api.toggleRecording((LongMessage) arg);
            case 5:
                api.startPlayback((LongMessage) arg);
                return null;
            case 6:
                api.pausePlayback((LongMessage) arg);
                return null;
            case 7:
                api.stop((LongMessage) arg);
                return null;
            case 8:
                return api.isPlaying((LongMessage) arg);
            case 9:
                return api.isSeekable((LongMessage) arg);
            case 10:
                api.setLooping((SharedAdapter) arg);
                return null;
            case 11:
                api.setVolume((LongValueMessage) arg);
                return null;
            case 12:
                return api.getVolume((LongMessage) arg);
            case 13:
                api.setPlaybackSpeed((DoubleMessage) arg);
                return null;
            case 14:
                return api.getPlaybackSpeed((LongMessage) arg);
            case 15:
                return api.takeSnapshot((LongMessage) arg);
            // Every kind above 15, and any negative kind, lands here and counts subtitle tracks.
            default:
                return api.getSpuTracksCount((LongMessage) arg);
        }
    }
}
