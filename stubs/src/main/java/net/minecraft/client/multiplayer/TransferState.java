// Stand-in for Minecraft's TransferState (host, not available here): only its type is named.
package net.minecraft.client.multiplayer;

public class TransferState {}
