// Stand-in for Minecraft's CameraType (host, not available here): first person, or the camera behind the player (F5).
package net.minecraft.client;

/**
 * Lacks the game's THIRD_PERSON_FRONT.
 */
public enum CameraType { FIRST_PERSON, THIRD_PERSON_BACK }
