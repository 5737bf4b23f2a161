// Stand-in for Minecraft's Language (host, not available here): the texts of the keys, read from the en_us.json of every mod that a neoforge.mods.toml on the classpath lists.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonParser;

/**
 * Texts come only from mods' en_us.json files, read once on first use; Minecraft's language also
 * holds vanilla texts and follows the chosen locale.
 */
public class Language {
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static Language instance;
    private final Map<String, String> texts = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = load(Language.class.getClassLoader());
        return instance;
    }

    public String getOrDefault(String key, String fallback) { return texts.getOrDefault(key, fallback); }

    private static Language load(ClassLoader loader) {
        Language language = new Language();
        try {
            for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                Matcher ids = MOD_ID.matcher(read(toml));
                while (ids.find())
                    for (URL file : Collections.list(loader.getResources("assets/" + ids.group(1) + "/lang/en_us.json")))
                        JsonParser.parseString(read(file)).getAsJsonObject().entrySet()
                                .forEach(e -> language.texts.put(e.getKey(), e.getValue().getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return language;
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
