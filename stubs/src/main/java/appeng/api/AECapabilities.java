// Stand-in for AE2's AECapabilities (host, not available here): only what this project calls.
package appeng.api;

import appeng.api.networking.IInWorldGridNodeHost;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

public final class AECapabilities {
    /**
     * Only this capability is declared here; AE2's class declares several others.
     */
    public static final BlockCapability<IInWorldGridNodeHost, Direction> IN_WORLD_GRID_NODE_HOST =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("ae2", "inworld_gridnode_host"), IInWorldGridNodeHost.class);

    private AECapabilities() {}
}
