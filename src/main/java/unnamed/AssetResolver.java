package unnamed;

/** Hands the registry the engine's asset lookup (the app bundle's kind-16 handler). */
public class AssetResolver {
    public final MultiChannelHandler lookup;

    public AssetResolver(MultiChannelHandler lookup) {
        this.lookup = lookup;
    }
}
