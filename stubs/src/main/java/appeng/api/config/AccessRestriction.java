// Stand-in for AE2's AccessRestriction (host, not available here): only what this project calls.
package appeng.api.config;

/**
 * Only READ_WRITE exists here; AE2's enum also has NO_ACCESS, READ and WRITE.
 */
public enum AccessRestriction { READ_WRITE }
