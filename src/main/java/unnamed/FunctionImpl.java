package unnamed;

import java.util.function.Function;

/** Kind 16 names an extractor by the simple class name of its delegate. */
public class FunctionImpl implements Function<Object, Object> {
    public final int kind;

    public FunctionImpl(int kind) {
        this.kind = kind;
    }

    public static void nullPointer(String message) {
        throw new NullPointerException(message);
    }

    @Override
    public Object apply(Object input) {
        return ((StreamExtractor) input).getDelegate().getClass().getSimpleName();
    }
}
