package unnamed;

import java.nio.ByteBuffer;

/** Kind 0: decodes the reply to a message that a channel sent, with that channel's codec. */
public class ReplyAdapter implements MessageReply {
    public final MultiChannelHandler channel;
    public final int kind;
    public final SendCallback callback;

    public ReplyAdapter(MultiChannelHandler channel, int kind, SendCallback callback) {
        this.channel = channel;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void reply(ByteBuffer reply) {
        callback.reply(((MessageEncoder) channel.context).decode(reply));
    }
}
