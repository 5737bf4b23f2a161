// Stand-in for NeoForge's IKeyMappingExtension (host, not available here): a key mapping's key and modifier.
package net.neoforged.neoforge.client.extensions;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.KeyModifier;

public interface IKeyMappingExtension {
    InputConstants.Key getKey();

    KeyModifier getKeyModifier();

    void setKeyModifierAndCode(KeyModifier modifier, InputConstants.Key key);
}
