// Stand-in for NeoForge's TriState (host, not available here): yes, no or the default.
package net.neoforged.neoforge.common.util;

public enum TriState {
    /**
     * NeoForge's TriState also has TRUE.
     */
    DEFAULT, FALSE
}
