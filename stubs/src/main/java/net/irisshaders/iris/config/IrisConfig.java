// Stand-in for Iris's IrisConfig (host, not available here): the selected shader pack and whether shaders are on,
// kept in config/iris.properties.
package net.irisshaders.iris.config;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;

public class IrisConfig {
    private final Path file;
    private final Properties properties = new Properties();

    public IrisConfig(Path file) throws IOException {
        this.file = file;
        if (Files.exists(file)) try (Reader in = Files.newBufferedReader(file)) { properties.load(in); }
    }

    public Optional<String> getShaderPackName() { return Optional.ofNullable(properties.getProperty("shaderPack")); }
    /**
     * A missing key reads as false here, where Iris counts shaders on unless the value is false.
     */
    public boolean areShadersEnabled() { return Boolean.parseBoolean(properties.getProperty("enableShaders")); }
    public void setShadersEnabled(boolean enabled) { properties.setProperty("enableShaders", String.valueOf(enabled)); }

    public void setShaderPackName(String name) {
        if (name == null) properties.remove("shaderPack");
        else properties.setProperty("shaderPack", name);
    }

    public void save() throws IOException {
        Files.createDirectories(file.getParent());
        try (Writer out = Files.newBufferedWriter(file)) { properties.store(out, "Iris settings"); }
    }
}
