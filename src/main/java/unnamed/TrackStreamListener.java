package unnamed;

import android.media.AudioTrack;

/** Stream events of the kind-4 owner's track: records data requests and a tear-down on its holder. */
public class TrackStreamListener extends AudioTrack.StreamEventCallback {
    private final MultiChannelHandler owner;

    public TrackStreamListener(MultiChannelHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onDataRequest(AudioTrack track, int sizeInFrames) {
        AudioTrackHolder holder = (AudioTrackHolder) owner.context;
        if (track == holder.audioTrack) {
            holder.requestedFrames = sizeInFrames;
        }
    }

    @Override
    public void onTearDown(AudioTrack track) {
        AudioTrackHolder holder = (AudioTrackHolder) owner.context;
        if (track == holder.audioTrack) {
            holder.tornDown = true;
        }
    }
}
