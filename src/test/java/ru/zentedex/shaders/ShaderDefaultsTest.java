/*
 * Checks the client routine that applies a shader default from
 * config/zentedex/shader-default.json. Once 40 client ticks have passed with no overlay shown, it
 * verifies the named pack in shaderpacks against the rule's SHA-512 and backs up iris.properties
 * into shader-backups. It then selects and enables the pack in Iris and writes the rule id to the
 * shader-default.applied marker. start lays out a pack file and an Iris config naming another,
 * disabled pack. rule writes the JSON and resets the routine's static flag and tick count, so one
 * test can run several attempts in turn.
 */
package ru.zentedex.shaders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.HostTest;
import net.irisshaders.iris.Iris;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.neoforged.api.distmarker.Dist;

class ShaderDefaultsTest extends HostTest {
    @Override
    protected Dist dist() { return Dist.CLIENT; }

    /**
     * The starting Iris config. Every unchanged check, and the backup's content, compare against
     * exactly this text.
     */
    static final String IRIS = "shaderPack=Old.zip\nenableShaders=false\n";
    /**
     * Content of Shore.zip. rule hashes whatever bytes it is given, so passing other bytes yields
     * a hash the file does not match.
     */
    static final byte[] PACK = "shore pack".getBytes(StandardCharsets.UTF_8);

    Path marker;

    @BeforeEach
    void start() throws IOException {
        marker = dir.resolve("config/zentedex/shader-default.applied");
        Files.createDirectories(dir.resolve("shaderpacks"));
        Files.createDirectories(marker.getParent());
        Files.write(dir.resolve("shaderpacks/Shore.zip"), PACK);
        Files.writeString(dir.resolve("config/iris.properties"), IRIS);
    }

    /** Writes the rule and starts a new game session, which applies it after 40 client ticks. */
    private void rule(String id, String filename, byte[] expected) throws Exception {
        // SHA-512 of the given bytes as lowercase hex, the form HexFormat.of produces.
        String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(expected));
        Files.writeString(dir.resolve("config/zentedex/shader-default.json"),
                "{\"id\": \"" + id + "\", \"filename\": \"" + filename + "\", \"sha512\": \"" + sha + "\"}");
        // Resetting both statics lets the routine run again after another 40 ticks within the same
        // test.
        ShaderDefaults.attempted = false;
        ShaderDefaults.ticks = 0;
    }

    private void assertUnchanged() throws IOException {
        assertEquals(IRIS, Files.readString(dir.resolve("config/iris.properties")));
        assertFalse(Files.exists(marker));
    }

    @Test
    void afterFortyTicksWithoutOverlayThePackIsCheckedBackedUpSelectedAndMarked() throws Exception {
        rule("shore-1", "Shore.zip", PACK);
        // With a loading overlay shown, 50 ticks, past the 40-tick mark, change nothing. One tick
        // after the overlay is removed the pack is applied, so the routine waits for a tick
        // without an overlay rather than for exactly 40 ticks.
        Minecraft.getInstance().setOverlay(new LoadingOverlay());
        host.run("tick 50");
        assertUnchanged();
        Minecraft.getInstance().setOverlay(null);
        host.run("tick");
        assertEquals(Optional.of("Shore.zip"), Iris.getIrisConfig().getShaderPackName());
        assertTrue(Iris.getIrisConfig().areShadersEnabled());
        assertEquals("shore-1\n", Files.readString(marker));
        List<Path> backups;
        // Exactly one backup exists, and it holds the config as it was before the pack was
        // selected.
        try (Stream<Path> files = Files.list(dir.resolve("config/zentedex/shader-backups"))) { backups = files.toList(); }
        assertEquals(1, backups.size());
        assertEquals(IRIS, Files.readString(backups.get(0)));
    }

    @Test
    void aRuleTheMarkerAlreadyHoldsIsSkipped() throws Exception {
        rule("shore-1", "Shore.zip", PACK);
        // A marker already holding the rule id makes the routine skip it: the config stays and the
        // backup directory is never created.
        Files.writeString(marker, "shore-1\n");
        host.run("tick 40");
        assertEquals(IRIS, Files.readString(dir.resolve("config/iris.properties")));
        assertFalse(Files.exists(dir.resolve("config/zentedex/shader-backups")));
    }

    @Test
    void aWrongOrMissingPackChangesNothingAndAFailureAfterSelectingRollsBack() throws Exception {
        // The hash is taken from other bytes, so the pack fails the check.
        rule("shore-1", "Shore.zip", "another pack".getBytes(StandardCharsets.UTF_8));
        host.run("tick 40");
        assertUnchanged();
        // The rule names a file that does not exist.
        rule("shore-1", "Missing.zip", PACK);
        host.run("tick 40");
        assertUnchanged();
        rule("shore-1", "Shore.zip", PACK);
        // A non-empty directory at the marker's temporary path makes writing the marker fail after
        // the pack was selected. The config must still read as IRIS afterwards, with no marker.
        Files.createDirectories(marker.resolveSibling("shader-default.applied.tmp/in-the-way"));
        host.run("tick 40");
        assertUnchanged();
    }
}
