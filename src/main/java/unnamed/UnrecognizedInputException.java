package unnamed;

import java.io.IOException;

/** No extractor could read the stream; it carries the extractors that declined. */
public class UnrecognizedInputException extends IOException {
    public final FrozenArrayList declined;

    public UnrecognizedInputException(String message, FrozenArrayList declined) {
        super(message);
        this.declined = declined;
    }
}
