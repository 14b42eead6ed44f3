/*
 * Drives player 7 through a fixed script on the channels: create, play, position, set and read
 * volume, add an audio track, list tracks, then dispose. Each call sends its message wrapped in a
 * one-item list, and each reply is printed from its callback whenever the messenger delivers it.
 */
package unnamed;

import io.flutter.embedding.engine.LoopbackEngine;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the engine's part for the player channels under Robolectric (the Android host): it sends
 * encoded messages from the Dart side of a loopback messenger and prints each decoded reply.
 * Run it with: mvn -q test -Dtest=PlayerExample
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {
    private final LoopbackEngine engine = new LoopbackEngine();

    private void send(String channel, Object argument) {
        // The channel name is the VlcPlayerApi prefix plus the method, and the reply bytes are
        // decoded with the same ValueCodec and read as a list.
        engine.dart.send("dev.flutter.pigeon.VlcPlayerApi." + channel, ValueCodec.INSTANCE.encode(Collections.singletonList(argument)),
                bytes -> System.out.println(channel + " -> " + describe((List) ValueCodec.INSTANCE.decode(bytes))));
    }

    /** A reply is [result], or [class, message, details] for an error. */
    private static String describe(List reply) {
        Object result = reply.get(0);
        // For example, a reply [cls, msg, details] prints "error cls: msg", while a reply [result]
        // falls through to the type checks below.
        if (reply.size() > 1) {
            return "error " + result + ": " + reply.get(1);
        } else if (result instanceof LongValueMessage) {
            return "value " + ((LongValueMessage) result).value;
        } else if (result instanceof MapMessage) {
            return "tracks " + ((MapMessage) result).map;
        }
        // A single result of any other type, null included, prints done.
        return "done";
    }

    private static LongMessage player() {
        LongMessage message = new LongMessage();
        message.value = 7L;
        return message;
    }

    @Test
    public void run() {
        MultiChannelHandler registry = MultiChannelHandler.attachPlayers(engine, new MultiChannelHandler((String) null, null, null));
        // Id 7 here matches the playerId in every message sent below.
        registry.createPlayerView(RuntimeEnvironment.getApplication(), 7, engine, engine);

        CreateMessage create = new CreateMessage();
        create.playerId = 7L;
        create.uri = "https://example.org/video.mp4";
        create.type = 1L;
        create.autoPlay = false;
        create.hwAcc = 1L;
        create.options = Collections.emptyList();
        send("create", create);
        send("play", player());
        send("position", player());
        LongValueMessage volume = new LongValueMessage(5);
        volume.playerId = 7L;
        // 150 goes out unchanged, and getVolume then prints whatever value the host answers.
        volume.value = 150L;
        send("setVolume", volume);
        send("getVolume", player());
        SlaveMessage audio = new SlaveMessage();
        audio.playerId = 7L;
        audio.uri = "https://example.org/commentary.mp3";
        audio.select = true;
        send("addAudioTrack", audio);
        send("getAudioTracks", player());
        send("dispose", player());
    }
}
