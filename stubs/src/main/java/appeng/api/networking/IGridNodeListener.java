// Stand-in for AE2's IGridNodeListener (host, not available here): told when a node's saved data changes.
package appeng.api.networking;

@FunctionalInterface
public interface IGridNodeListener<T> {
    void onSaveChanges(T nodeOwner, IGridNode node);
}
