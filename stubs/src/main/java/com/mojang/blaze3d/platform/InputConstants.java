// Stand-in for Mojang's InputConstants (host, not available here): keys by type and GLFW code, and their names.
package com.mojang.blaze3d.platform;

import java.util.Map;

public final class InputConstants {
    private static final Map<String, Integer> NAMES = Map.of("unknown", -1, "escape", 256, "enter", 257, "tab", 258, "backspace", 259, "space", 32);
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {}

    public enum Type {
        KEYSYM;

        public Key getOrCreate(int value) { return new Key(this, value); }
    }

    public record Key(Type type, int value) {
        public int getValue() { return value; }

        /** "key.keyboard.z": letters and digits by their character, a few others by name. */
        public String getName() {
            boolean plain = value >= '0' && value <= '9' || value >= 'A' && value <= 'Z';
            String name = plain ? String.valueOf(Character.toLowerCase((char) value))
                    : NAMES.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(String.valueOf(value));
            return "key.keyboard." + name;
        }
    }

    /**
     * Only the text after the last dot is read, so the device part is ignored, and only letters,
     * digits and the listed names resolve, where Minecraft knows every key and mouse button.
     */
    public static Key getKey(String name) {
        String n = name.substring(name.lastIndexOf('.') + 1);
        if (n.length() == 1 && Character.isLetterOrDigit(n.charAt(0))) return Type.KEYSYM.getOrCreate(Character.toUpperCase(n.charAt(0)));
        if (!NAMES.containsKey(n)) throw new IllegalArgumentException("Unknown key " + name);
        return Type.KEYSYM.getOrCreate(NAMES.get(n));
    }
}
