// Stand-in for the LayaAir engine's runtime proxy interface (layaair.game.IMarket.IPluginRuntimeProxy):
// how the engine asks its host for values.
package layaair.game.IMarket;

/** Implemented by the host app; the engine asks it for values by key (e.g. "CacheDir"). */
public interface IPluginRuntimeProxy {

    Object laya_get_value(String key);
}
