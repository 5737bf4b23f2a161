/*
 * Applies a shader-pack default once per game session after start-up has settled. Each client tick
 * is checked, and the work runs on the first tick after forty ticks have passed with no overlay
 * showing. It reads a JSON rule from the game's config folder and passes it to ShaderPolicy.apply,
 * together with an adapter that reads and writes the Iris configuration. The static attempted flag
 * stops any further try after the first one, whether it succeeded or not, and every failure is
 * logged rather than thrown.
 */
package ru.zentedex.shaders;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.config.IrisConfig;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@Mod("zentedex_shader_defaults")
@EventBusSubscriber(modid = "zentedex_shader_defaults", value = Dist.CLIENT)
public final class ShaderDefaults {
    static boolean attempted;
    static int ticks;

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        // Short-circuiting means ticks stops counting once attempted is set. The first 39 ticks
        // return early, so the earliest run is on tick 40, and only if no loading overlay is on
        // screen.
        if (attempted || ++ticks < 40 || client.getOverlay() != null) return;
        Path game = client.gameDirectory.toPath();
        Path rulePath = game.resolve("config/zentedex/shader-default.json");
        if (!Files.isRegularFile(rulePath)) {
            attempted = true;
            return;
        }
        // This is set before parsing, so a malformed rule or a failed apply is not retried on
        // every later tick.
        attempted = true;
        try {
            // A missing id, filename or sha512 key makes get return null, and the exception that
            // follows lands in the catch below.
            JsonObject rule = JsonParser.parseString(Files.readString(rulePath)).getAsJsonObject();
            ShaderPolicy.Rule policy = new ShaderPolicy.Rule(
                    rule.get("id").getAsString(),
                    rule.get("filename").getAsString(),
                    rule.get("sha512").getAsString());
            if (ShaderPolicy.apply(game, policy, new ShaderPolicy.Adapter() {
                @Override public String selected() {
                    return Iris.getIrisConfig().getShaderPackName().orElse(null);
                }

                @Override public boolean enabled() {
                    return Iris.getIrisConfig().areShadersEnabled();
                }

                // The name and enabled flag are saved before the reload, so that Iris rebuilds
                // from the new settings. ShaderPolicy also calls this with the old values to roll
                // back.
                @Override public void activate(String packName, boolean enabled) throws Exception {
                    IrisConfig config = Iris.getIrisConfig();
                    config.setShaderPackName(packName);
                    config.setShadersEnabled(enabled);
                    config.save();
                    Iris.reload();
                }
            })) {
                // apply returns false when the marker already records this rule id, so nothing is
                // logged in that case.
                LogUtils.getLogger().info("VIBE MINECRAFT shader default applied once: {}", policy.filename());
            }
        } catch (Exception exception) {
            LogUtils.getLogger().warn("VIBE MINECRAFT shader default was not applied; previous settings retained", exception);
        }
    }
}
