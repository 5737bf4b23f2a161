// Stand-in for AE2's IEnergyService (host, not available here): only what this project calls.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;

public interface IEnergyService {
    /** Returns the part of the amount the grid did not take. */
    double injectPower(double amount, Actionable mode);
}
