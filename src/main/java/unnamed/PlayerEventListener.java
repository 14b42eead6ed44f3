/*
 * Reports libVLC playback state changes. Playing, paused and stopped events become a map with the
 * event name and the media player's current time. The map is pushed as a success event on the
 * player's event sink.
 */
package unnamed;

import org.videolan.libvlc.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

/** Tells the player's event channel, while one listens, when playback starts, pauses or stops. */
public class PlayerEventListener implements MediaPlayer.EventListener {
    private final VlcPlayerInstance player;

    public PlayerEventListener(VlcPlayerInstance player) {
        this.player = player;
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        String name;
        switch (event.type) {
            case MediaPlayer.Event.Playing:
                name = "playing";
                break;
            case MediaPlayer.Event.Paused:
                name = "paused";
                break;
            case MediaPlayer.Event.Stopped:
                name = "stopped";
                break;
            // Any other event type returns before a message is built.
            default:
                return;
        }
        // With no sink attached, the event is dropped rather than queued.
        if (player.eventSink != null) {
            Map<String, Object> message = new HashMap<>();
            message.put("event", name);
            // libVLC's getTime gives milliseconds, read at the moment the event arrives.
            message.put("position", player.mediaPlayer.getTime());
            player.eventSink.success(message);
        }
    }
}
