// Stand-in for AE2's IGrid (host, not available here): only what this project calls.
package appeng.api.networking;

import appeng.api.networking.energy.IEnergyService;

public interface IGrid {
    IEnergyService getEnergyService();
}
