// Stand-in for Minecraft's ClientLevel (host, not available here): the client's copy of the local player's dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }
}
