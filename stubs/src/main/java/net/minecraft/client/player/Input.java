// Stand-in for Minecraft's Input (host, not available here): the movement keys as the player's move reads them.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse, forwardImpulse;
    public boolean jumping, shiftKeyDown;
}
