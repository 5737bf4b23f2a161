// Stand-in for AE2's Actionable (host, not available here): only what this project calls.
package appeng.api.config;

public enum Actionable { MODULATE, SIMULATE }
