// Stand-in for AE2's IGridNode (host, not available here): only what this project calls.
package appeng.api.networking;

public interface IGridNode {
    IGrid getGrid();
}
