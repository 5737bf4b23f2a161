// Stand-in for AE2's GridFlags (host, not available here): only what this project calls.
package appeng.api.networking;

/**
 * Only CANNOT_CARRY exists here; AE2's enum has several other flags.
 */
public enum GridFlags { CANNOT_CARRY }
