// Stand-in for Minecraft's player Abilities (host, not available here): only what this project calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying, mayfly, instabuild, mayBuild = true;
}
