// Stand-in for JourneyMap's IClientAPI (host, not available here): what a plugin shows on the map.
package journeymap.api.v2.client;

import journeymap.api.v2.client.display.PolygonOverlay;

public interface IClientAPI {
    void show(PolygonOverlay overlay) throws Exception;

    void removeAll(String modId);
}
