package unnamed;

import android.media.AudioTrack;

/** An offloaded audio track, with what its stream events said: frames asked for, and a tear-down. */
public class AudioTrackHolder {
    public AudioTrack audioTrack;
    public int requestedFrames;
    public boolean tornDown;
}
