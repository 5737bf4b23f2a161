// Stand-in for Minecraft's SoundSource (host, not available here): sound categories; sound itself does nothing here.
package net.minecraft.sounds;

public enum SoundSource { MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE }
