package unnamed;

/** One number: a player id as argument, or a count or duration as result. */
public class LongMessage {
    public Long value;
}
