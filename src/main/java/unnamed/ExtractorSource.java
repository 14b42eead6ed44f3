package unnamed;

import android.net.Uri;

import java.util.Map;

/** The caller's factory of the extractors to try on a stream. */
public interface ExtractorSource {
    StreamExtractor[] createExtractors(Uri uri, Map responseHeaders);
}
