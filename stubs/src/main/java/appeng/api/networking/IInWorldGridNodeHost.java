// Stand-in for AE2's IInWorldGridNodeHost (host, not available here): a block entity that exposes a grid node.
package appeng.api.networking;

import appeng.api.util.AECableType;

import net.minecraft.core.Direction;

public interface IInWorldGridNodeHost {
    IGridNode getGridNode(Direction dir);

    /**
     * AE2's default here is AECableType.GLASS; this stub answers SMART.
     */
    default AECableType getCableConnectionType(Direction dir) { return AECableType.SMART; }
}
