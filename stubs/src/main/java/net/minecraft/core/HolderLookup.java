// Stand-in for Minecraft's HolderLookup (host, not available here): only what this project calls.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
