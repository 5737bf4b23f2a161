// Stand-in for JourneyMap's IClientPlugin (host, not available here).
package journeymap.api.v2.client;

public interface IClientPlugin {
    String getModId();

    void initialize(IClientAPI api);
}
