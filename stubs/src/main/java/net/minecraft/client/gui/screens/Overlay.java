// Stand-in for Minecraft's Overlay (host, not available here): what covers the game, such as the loading overlay.
package net.minecraft.client.gui.screens;

public abstract class Overlay {}
