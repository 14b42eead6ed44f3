package unnamed;

import java.util.List;

/** A list answer: the renderer services. */
public class ListMessage {
    public List list;
}
