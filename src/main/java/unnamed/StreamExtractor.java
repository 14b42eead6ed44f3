package unnamed;

import java.io.IOException;

/** The caller's reader of one stream format. */
public interface StreamExtractor {
    /** Whether the input holds this format; it peeks and leaves the position where it was. */
    boolean sniff(PeekableInput input) throws IOException;

    void init(ExtractorSink output);

    /** The extractor that does the work, when this one wraps another. */
    default StreamExtractor getDelegate() {
        return this;
    }
}
