// Stand-in for Minecraft's SoundSource (host, not available here): sound categories; sound itself does nothing here.
package net.minecraft.sounds;

/**
 * Only five of Minecraft's sound categories.
 */
public enum SoundSource { MASTER, BLOCKS, NEUTRAL, PLAYERS, AMBIENT }
