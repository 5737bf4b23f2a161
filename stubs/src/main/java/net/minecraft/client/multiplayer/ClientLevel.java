// Stand-in for Minecraft's ClientLevel (host, not available here): the client's copy of the local player's dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }

    /** The blocks the server sends the client: here those of the integrated server's level that the local player is in. */
    @Override
    public net.minecraft.world.level.block.state.BlockState getBlockState(net.minecraft.core.BlockPos pos) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection == null ? super.getBlockState(pos) : connection.player.level().getBlockState(pos);
    }

    @Override
    public void playLocalSound(net.minecraft.core.BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch, distanceDelay);
    }

    /**
     * Position, source and distance delay are ignored here; the game's plays the sound at x, y, z
     * in that source and may delay it by distance.
     */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, volume, pitch));
    }
}
