package unnamed;

/** Joins texts with a separator; as kind 7 it is the snapshot message, its text the image in Base64. */
public class TextJoiner {
    public final int kind;
    public final String separator;
    public String text;

    public TextJoiner(String separator) {
        this.kind = 0;
        this.separator = separator;
    }

    public TextJoiner(int kind) {
        this.kind = kind;
        this.separator = null;
    }

    public String join(Iterable<?> parts) {
        StringBuilder joined = new StringBuilder();
        for (Object part : parts) {
            if (joined.length() > 0) {
                joined.append(separator);
            }
            joined.append(part);
        }
        return joined.toString();
    }
}
