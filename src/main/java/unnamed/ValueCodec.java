/*
 * Converts values to and from the tagged byte form. encode writes the value recursively through a
 * DataOutputStream into an in-memory array, then wraps the bytes. decode reads tags with relative
 * gets from the buffer's position, recursing into lists, maps and messages. Player messages detour
 * through a list: fields flattens a message into its number and fields, write sends that as tag 9
 * plus a list, and message rebuilds the object from the decoded list. Both switches must therefore
 * agree on each number and field order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The channels' message codec, both ways. Each value is a tag byte and its body, big-endian:
 * 0 null, 1 true, 2 false, 3 int, 4 long, 5 double, 6 string (length and UTF-8 bytes), 7 list and
 * 8 map (size, then the items), 9 a player message (its number, then its fields as a list).
 */
public class ValueCodec implements MessageEncoder {
    /**
     * Holds no state between calls, so one shared instance is enough.
     */
    public static final ValueCodec INSTANCE = new ValueCodec();

    @Override
    public ByteBuffer encode(Object message) {
        // DataOutputStream writes numbers big-endian, matching the default order of a ByteBuffer
        // that read relies on.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes), message);
        } catch (IOException e) {
            // ByteArrayOutputStream does not throw IOException, so this only satisfies the checked
            // signature; an unsupported value's IllegalArgumentException passes through unchanged.
            throw new IllegalStateException(e);
        }
        // Example: encode(5) gives the five bytes 03 00 00 00 05, and encode("hi") gives 06 00 00
        // 00 02 68 69.
        return ByteBuffer.wrap(bytes.toByteArray());
    }

    @Override
    public Object decode(ByteBuffer message) {
        // A null buffer is taken as null, like tag 0; otherwise the buffer's position moves past
        // everything read.
        return message == null ? null : read(message);
    }

    private void write(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.write(0);
        } else if (value instanceof Boolean) {
            out.write((Boolean) value ? 1 : 2);
        } else if (value instanceof Integer) {
            out.write(3);
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.write(4);
            out.writeLong((Long) value);
        } else if (value instanceof Double) {
            out.write(5);
            out.writeDouble((Double) value);
        } else if (value instanceof String) {
            // The length written is the UTF-8 byte count, not the char count: "é" is one char but
            // two bytes, so its length field is 2.
            byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
            out.write(6);
            out.writeInt(text.length);
            out.write(text);
        } else if (value instanceof List) {
            out.write(7);
            out.writeInt(((List) value).size());
            for (Object item : (List) value) {
                write(out, item);
            }
        } else if (value instanceof Map) {
            // Keys and values alternate in the map's own iteration order; read rebuilds a HashMap,
            // so that order is not kept on the way back.
            out.write(8);
            out.writeInt(((Map) value).size());
            for (Object entry : ((Map) value).entrySet()) {
                write(out, ((Map.Entry) entry).getKey());
                write(out, ((Map.Entry) entry).getValue());
            }
        } else {
            // Any other object is tried as a player message.
            Object[] fields = fields(value);
            if (fields == null) {
                throw new IllegalArgumentException("Unsupported value: " + value);
            }
            // Example: a LongMessage with value 8 becomes 09, then 07 00 00 00 02, then 03 00 00
            // 00 02 for its number, then 04 and eight bytes ending in 08, 20 bytes in all.
            out.write(9);
            write(out, Arrays.asList(fields));
        }
    }

    private Object read(ByteBuffer in) {
        // ByteBuffer.get returns a signed byte, so a tag byte above 127 arrives negative and falls
        // to the corrupted-message error; reading past the end throws BufferUnderflowException.
        int tag = in.get();
        switch (tag) {
            case 0:
                return null;
            case 1:
                return true;
            case 2:
                return false;
            case 3:
                return in.getInt();
            case 4:
                return in.getLong();
            case 5:
                return in.getDouble();
            case 6: {
                // The array is sized by the declared length, so a negative length throws
                // NegativeArraySizeException before any text is read.
                byte[] text = new byte[in.getInt()];
                in.get(text);
                return new String(text, StandardCharsets.UTF_8);
            }
            case 7: {
                int size = in.getInt();
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(read(in));
                }
                return list;
            }
            case 8: {
                int size = in.getInt();
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    // Java evaluates arguments left to right, so each key is read before its
                    // value; a repeated key keeps the later value.
                    map.put(read(in), read(in));
                }
                return map;
            }
            case 9:
                // The body is decoded as an ordinary value and cast to List; message then reads
                // its first item as the number.
                return message((List) read(in));
            default:
                throw new IllegalArgumentException("Message corrupted, tag " + tag);
        }
    }

    /** A player message as its number followed by its fields, or null for any other value. */
    private static Object[] fields(Object value) {
        // CreateMessage is a subtype here (message assigns it to a MediaSourceMessage), so this
        // branch covers both. Each yields eight entries, the last being the options for a create
        // message and null otherwise.
        if (value instanceof MediaSourceMessage) {
            MediaSourceMessage message = (MediaSourceMessage) value;
            boolean create = message instanceof CreateMessage;
            return new Object[]{create ? 0 : 1, message.playerId, message.uri, message.type, message.packageName, message.autoPlay, message.hwAcc, create ? ((CreateMessage) message).options : null};
        } else if (value instanceof LongMessage) {
            return new Object[]{2, ((LongMessage) value).value};
        } else if (value instanceof LongValueMessage) {
            LongValueMessage message = (LongValueMessage) value;
            return new Object[]{3, message.kind, message.playerId, message.value};
        } else if (value instanceof BooleanMessage) {
            return new Object[]{4, ((BooleanMessage) value).kind, ((BooleanMessage) value).value};
        } else if (value instanceof DoubleMessage) {
            DoubleMessage message = (DoubleMessage) value;
            return new Object[]{5, message.kind, message.playerId, message.value};
        } else if (value instanceof StringMessage) {
            return new Object[]{6, ((StringMessage) value).playerId, ((StringMessage) value).value};
        } else if (value instanceof SlaveMessage) {
            SlaveMessage message = (SlaveMessage) value;
            return new Object[]{7, message.playerId, message.uri, message.select};
        } else if (value instanceof MapMessage) {
            return new Object[]{8, ((MapMessage) value).map};
        } else if (value instanceof ListMessage) {
            return new Object[]{9, ((ListMessage) value).list};
        } else if (value instanceof SharedAdapter) {
            return new Object[]{10, ((SharedAdapter) value).first, ((SharedAdapter) value).second};
        } else if (value instanceof TextJoiner) {
            // A TextJoiner travels as its text only; its kind and separator are not encoded.
            return new Object[]{11, ((TextJoiner) value).text};
        }
        return null;
    }

    private static Object message(List fields) {
        // The number arrives as an Integer because fields stores int literals, which write sends
        // with tag 3.
        switch ((Integer) fields.get(0)) {
            case 0:
            case 1: {
                MediaSourceMessage message = fields.get(0).equals(0) ? new CreateMessage() : new MediaSourceMessage();
                message.playerId = fields.get(1);
                message.uri = fields.get(2);
                message.type = fields.get(3);
                message.packageName = fields.get(4);
                message.autoPlay = fields.get(5);
                message.hwAcc = fields.get(6);
                if (message instanceof CreateMessage) {
                    ((CreateMessage) message).options = fields.get(7);
                }
                return message;
            }
            case 2: {
                LongMessage message = new LongMessage();
                message.value = (Long) fields.get(1);
                return message;
            }
            case 3: {
                LongValueMessage message = new LongValueMessage((Integer) fields.get(1));
                message.playerId = (Long) fields.get(2);
                message.value = fields.get(3);
                return message;
            }
            case 4:
                return new BooleanMessage((Integer) fields.get(1), (Boolean) fields.get(2));
            case 5: {
                DoubleMessage message = new DoubleMessage((Integer) fields.get(1));
                message.playerId = (Long) fields.get(2);
                message.value = fields.get(3);
                return message;
            }
            case 6: {
                StringMessage message = new StringMessage();
                message.playerId = (Long) fields.get(1);
                message.value = (String) fields.get(2);
                return message;
            }
            case 7: {
                SlaveMessage message = new SlaveMessage();
                message.playerId = (Long) fields.get(1);
                message.uri = (String) fields.get(2);
                message.select = (Boolean) fields.get(3);
                return message;
            }
            case 8: {
                MapMessage message = new MapMessage();
                message.map = (Map) fields.get(1);
                return message;
            }
            case 9: {
                ListMessage message = new ListMessage();
                message.list = (List) fields.get(1);
                return message;
            }
            case 10:
                // The decoded adapter is built with 10 and false after the two sent fields,
                // whatever the sender's adapter held.
                return new SharedAdapter(fields.get(1), fields.get(2), 10, false);
            case 11: {
                // Every decoded TextJoiner takes kind 7 and no separator, whatever kind the sender
                // used.
                TextJoiner message = new TextJoiner(7);
                message.text = (String) fields.get(1);
                return message;
            }
            default:
                // A number outside 0 to 11 throws, so both sides must know each message number.
                throw new IllegalArgumentException("Unknown message " + fields.get(0));
        }
    }
}
