// Stand-in for Minecraft's InteractionHand (host, not available here): only what this project calls.
package net.minecraft.world;

/**
 * Lacks Minecraft's OFF_HAND.
 */
public enum InteractionHand { MAIN_HAND }
