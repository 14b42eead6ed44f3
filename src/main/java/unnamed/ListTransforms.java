package unnamed;

import java.util.AbstractList;
import java.util.List;
import java.util.function.Function;

public final class ListTransforms {
    private ListTransforms() {
    }

    /** A view of the list with the function applied to each item as it is read. */
    public static <F, T> List<T> transform(List<F> list, Function<? super F, ? extends T> function) {
        return new AbstractList<T>() {
            @Override
            public T get(int index) {
                return function.apply(list.get(index));
            }

            @Override
            public int size() {
                return list.size();
            }
        };
    }
}
