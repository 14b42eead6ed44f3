/*
 * Connects one player message channel to the registry. onMessage takes the first element of the
 * argument list, and call picks a registry method by the kind fixed at construction. The result,
 * or the thrown error, is wrapped in a list and sent back. Subclasses override call to reuse the
 * same envelope with another table, as PlayerApiExtraHandler does. Nothing about a message is
 * stored between calls.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves one player channel: the message is the list of arguments, the kind picks the registry
 * method, and the answer is [result], or [error class, message, null] when the method throws.
 */
public class PlayerApiHandler implements ChannelMessageHandler {
    protected final MultiChannelHandler api;
    /**
     * Fixed per instance, so each channel is registered with its own handler whose kind selects
     * one method.
     */
    protected final int kind;

    public PlayerApiHandler(MultiChannelHandler api, int kind) {
        this.api = api;
        this.kind = kind;
    }

    @Override
    public void onMessage(Object message, SendCallback reply) {
        // A null or empty list yields a null argument: initialize takes none, and other methods
        // receive null as is.
        List args = (List) message;
        List<Object> answer;
        try {
            answer = new ArrayList<>();
            // Only the first element is read, and any further elements are ignored. The list is
            // built inside the try, so a failure replaces it with the error triple.
            answer.add(call(args == null || args.isEmpty() ? null : args.get(0)));
        } catch (Throwable e) {
            // Throwable is caught, so errors as well as exceptions are reported. For example, a
            // bad cast becomes ["ClassCastException", its message, null]. Arrays.asList accepts
            // the null third element.
            answer = Arrays.asList(e.getClass().getSimpleName(), e.getMessage(), null);
        }
        // Both the success list and the error triple leave through this single reply call.
        reply.reply(answer);
    }

    /**
     * Void registry methods answer null, so the reply is [null]. Getters return their message
     * object, which gives [result].
     */
    protected Object call(Object arg) {
        switch (kind) {
            case 0:
                api.initialize();
                return null;
            case 1:
                return api.getSpuTracks((LongMessage) arg);
            case 2:
                api.create((CreateMessage) arg);
                return null;
            case 3:
                api.setSpuTrack((LongValueMessage) arg);
                return null;
            case 4:
                return api.getSpuTrack((LongMessage) arg);
            case 5:
                api.setSpuDelay((LongValueMessage) arg);
                return null;
            case 6:
                return api.getSpuDelay((LongMessage) arg);
            case 7:
                api.addSubtitleSlave((SlaveMessage) arg);
                return null;
            case 8:
                return api.getAudioTracksCount((LongMessage) arg);
            case 9:
                return api.getAudioTracks((LongMessage) arg);
            case 10:
                api.setAudioTrack((LongValueMessage) arg);
                return null;
            case 11:
                api.seekTo((LongValueMessage) arg);
                return null;
            case 12:
                return api.getAudioTrack((LongMessage) arg);
            case 13:
                api.setAudioDelay((LongValueMessage) arg);
                return null;
            case 14:
                api.dispose((LongMessage) arg);
                return null;
            case 15:
                return api.getAudioDelay((LongMessage) arg);
            case 16:
                api.addAudioSlave((SlaveMessage) arg);
                return null;
            case 17:
                return api.getVideoTracksCount((LongMessage) arg);
            case 18:
                return api.getVideoTracks((LongMessage) arg);
            case 19:
                api.setVideoTrack((LongValueMessage) arg);
                return null;
            case 20:
                return api.getVideoTrack((LongMessage) arg);
            case 21:
                api.setScale((DoubleMessage) arg);
                return null;
            case 22:
                return api.position((LongMessage) arg);
            case 23:
                return api.getScale((LongMessage) arg);
            case 24:
                api.setAspectRatio((StringMessage) arg);
                return null;
            case 25:
                return api.getAspectRatio((LongMessage) arg);
            case 26:
                api.createPlayerWithOptions((MediaSourceMessage) arg);
                return null;
            case 27:
                return api.getRendererDevices((LongMessage) arg);
            case 28:
                api.startRendererScanning((LongMessage) arg);
                return null;
            // Kind 29, and any kind outside 0 to 28 including negatives, stops renderer scanning.
            default:
                api.stopRendererScanning((LongMessage) arg);
                return null;
        }
    }
}
