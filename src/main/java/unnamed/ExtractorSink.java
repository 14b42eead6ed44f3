package unnamed;

/** Where the chosen extractor puts what it reads; the caller's. */
public interface ExtractorSink {
}
