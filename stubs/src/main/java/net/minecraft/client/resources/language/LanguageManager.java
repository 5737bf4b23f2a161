// Stand-in for Minecraft's LanguageManager (host, not available here): the chosen language, the game's default here.
package net.minecraft.client.resources.language;

public class LanguageManager {
    /**
     * Always en_us here; the game returns the language the player chose.
     */
    public String getSelected() { return "en_us"; }
}
