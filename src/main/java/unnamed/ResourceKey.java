package unnamed;

/** Identifies a resource of the engine. */
public class ResourceKey {
}
