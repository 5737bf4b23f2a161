// Stand-in for Minecraft's KeyMapping (host, not available here): a named binding with NeoForge's modifier, and the
// lookup from keys to bindings that resetMapping rebuilds.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.extensions.IKeyMappingExtension;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping implements IKeyMappingExtension {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();
    private final String name;
    private InputConstants.Key key;
    private KeyModifier modifier = KeyModifier.NONE;

    public KeyMapping(String name, int keyCode, String category) {
        // The category argument is ignored in this stub, unlike Minecraft's KeyMapping, which
        // keeps it.
        this.name = name;
        this.key = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
        ALL.put(name, this);
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    public String getName() { return name; }
    @Override public InputConstants.Key getKey() { return key; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    @Override public KeyModifier getKeyModifier() { return modifier; }

    @Override
    public void setKeyModifierAndCode(KeyModifier modifier, InputConstants.Key key) {
        this.modifier = modifier;
        this.key = key;
    }

    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping k : ALL.values())
            if (!k.key.equals(InputConstants.UNKNOWN)) MAP.computeIfAbsent(k.key, x -> new ArrayList<>()).add(k);
    }

    /** Host side: the binding a key pressed with this modifier triggers, or null. */
    public static KeyMapping click(InputConstants.Key key, KeyModifier modifier) {
        return MAP.getOrDefault(key, List.of()).stream().filter(k -> k.modifier == modifier).findFirst().orElse(null);
    }
}
