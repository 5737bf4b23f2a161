// Stand-in for NeoForge's KeyModifier (host, not available here): the modifier key a binding needs.
package net.neoforged.neoforge.client.settings;

public enum KeyModifier {
    CONTROL, SHIFT, ALT, NONE
}
