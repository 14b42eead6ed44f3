package unnamed;

import java.io.IOException;

/** Where a stream's bytes come from: reads up to length bytes, or returns -1 at the end. */
public interface ByteSource {
    int read(byte[] buffer, int offset, int length) throws IOException;
}
