// Stand-in for AE2's AECableType (host, not available here): only what this project calls.
package appeng.api.util;

public enum AECableType { SMART }
