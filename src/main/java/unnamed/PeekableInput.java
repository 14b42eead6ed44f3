package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

/**
 * A stream from a ByteSource that can be peeked ahead without moving position. Peeked bytes are
 * kept and served again by the next peek from the start (peekLength 0) and by read.
 */
public class PeekableInput {
    private final ByteSource source;
    public final long length;
    public long position;
    public int peekLength;
    private byte[] peeked = new byte[0];
    private int peekedCount;

    public PeekableInput(ByteSource source, long position, long length) {
        this.source = source;
        this.position = position;
        this.length = length;
    }

    /** Copies the next length peeked bytes, reading them from the source as needed. */
    public void peekFully(byte[] target, int offset, int length) throws IOException {
        int end = peekLength + length;
        if (end > peeked.length) {
            peeked = Arrays.copyOf(peeked, Math.max(end, peeked.length * 2));
        }
        while (peekedCount < end) {
            int read = source.read(peeked, peekedCount, end - peekedCount);
            if (read < 0) {
                throw new EOFException();
            }
            peekedCount += read;
        }
        System.arraycopy(peeked, peekLength, target, offset, length);
        peekLength = end;
    }

    /** Reads from the peeked bytes first, then from the source, and moves position; -1 at the end. */
    public int read(byte[] target, int offset, int length) throws IOException {
        int read;
        if (peekedCount > 0) {
            read = Math.min(length, peekedCount);
            System.arraycopy(peeked, 0, target, offset, read);
            System.arraycopy(peeked, read, peeked, 0, peekedCount - read);
            peekedCount -= read;
            peekLength = Math.max(0, peekLength - read);
        } else {
            read = source.read(target, offset, length);
            if (read < 0) {
                return -1;
            }
        }
        position += read;
        return read;
    }
}
