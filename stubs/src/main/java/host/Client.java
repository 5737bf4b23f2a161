// Stand-in for the client half of Minecraft in single-player (host, not available here): the launcher's --client runs
// the client in this process beside the integrated server; the first player to join is the local player.
package host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.common.JourneyMapPlugin;
import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.lwjgl.glfw.GLFW;

public final class Client {
    private static final Set<String> VERBS = Set.of("screen", "click", "key", "close", "title", "pause");
    /** JourneyMap's API as it hands it to its plugins. */
    public static final JourneyMap JOURNEYMAP = new JourneyMap();
    /** The JourneyMap and EMI plugins found and started. */
    public static final List<Object> PLUGINS = new ArrayList<>();

    private Client() {}

    /** Before the mods are constructed: the game and its loading overlay; the options come later. */
    static void begin(Path gameDir) {
        new Minecraft(gameDir.toFile()).setOverlay(new LoadingOverlay());
    }

    /** After the common mod-bus events: options, client setup, the JourneyMap and EMI plugins, then the title screen. */
    static void setup(List<Class<?>> classes) {
        Minecraft mc = Minecraft.getInstance();
        mc.options = new Options();
        Launcher.postModBus(new FMLClientSetupEvent());
        Launcher.postModBus(new RegisterMenuScreensEvent());
        Launcher.postModBus(new RegisterGuiLayersEvent());
        Launcher.postModBus(new EntityRenderersEvent.RegisterRenderers());
        Launcher.postModBus(new EntityRenderersEvent.AddLayers());
        Launcher.postModBus(new RegisterClientExtensionsEvent());
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(JourneyMapPlugin.class)) ((IClientPlugin) plugin(c)).initialize(JOURNEYMAP);
            if (c.isAnnotationPresent(EmiEntrypoint.class)) ((EmiPlugin) plugin(c)).register(new EmiRegistry() {});
        }
        mc.setOverlay(null);
        mc.setScreen(new TitleScreen());
    }

    private static Object plugin(Class<?> c) {
        try {
            Object plugin = c.getConstructor().newInstance();
            PLUGINS.add(plugin);
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't start plugin " + c.getName(), e);
        }
    }

    /** Each run's game folder. */
    static void start(Path gameDir) {
        if (FMLEnvironment.dist.isClient()) Minecraft.getInstance().gameDirectory = gameDir.toFile();
    }

    /** The first player to join while none is connected is the local player; the server's payloads reach the client's handlers. */
    static void join(ServerPlayer p) {
        Minecraft mc = Minecraft.getInstance();
        if (!FMLEnvironment.dist.isClient() || mc.player != null) return;
        mc.level = new ClientLevel(p.level().dimension());
        mc.player = new LocalPlayer(mc.level, new ClientPacketListener(p));
        mc.player.setPos(p.getX(), p.getY(), p.getZ());
        mc.level.addFreshEntity(mc.player);
        p.connection.client = Client::receive;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.player));
        mc.setScreen(null);
    }

    @SuppressWarnings("unchecked")
    private static void receive(CustomPacketPayload payload) {
        PayloadRegistrar.Entry<?> entry = PayloadRegistrar.toClient(payload.type().id());
        ((IPayloadHandler<CustomPacketPayload>) entry.handler()).handle(payload, () -> Minecraft.getInstance().player);
    }

    /** The local player leaving logs the client out, back to the title screen. */
    static void left(ServerPlayer p) {
        Minecraft mc = Minecraft.getInstance();
        if (!FMLEnvironment.dist.isClient() || mc.player == null || mc.player.connection.player != p) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.player));
        p.connection.client = null;
        mc.player = null;
        mc.level = null;
        mc.setScreen(null);
    }

    /** One client tick after each server tick; the local player is where the server has it. */
    static void tick() {
        if (!FMLEnvironment.dist.isClient()) return;
        sent();
        ClientPacketListener.pending = new ArrayList<>();
        LocalPlayer player = Minecraft.getInstance().player;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) player.setPos(player.connection.player.getX(), player.connection.player.getY(), player.connection.player.getZ());
        // The open menu's data values reach the client's copy of it, each as the 16-bit value the game's data packets carry.
        AbstractContainerMenu open = player == null ? null : player.connection.player.containerMenu;
        if (open != null && player.containerMenu != null && player.containerMenu.containerId == open.containerId)
            for (int i = 0; i < open.dataSlots.size(); i++)
                for (int j = 0; j < open.dataSlots.get(i).getCount(); j++) player.containerMenu.dataSlots.get(i).set(j, (short) open.dataSlots.get(i).get(j));
        Minecraft.getInstance().getSoundManager().tick(false);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        // A tick is 50 ms of the game's time, however fast the launcher runs it, and the open screen draws a frame in it.
        Util.ahead += 50;
        if (Minecraft.getInstance().screen != null) Minecraft.getInstance().screen.render(new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT), -1, -1, 0);
        sent();
    }

    /** The client and the integrated server have threads of their own: what the client sent while it handled a tick or
     *  input reaches the server once that handling is done, not in the middle of it. */
    private static void sent() {
        List<Runnable> sent = ClientPacketListener.pending;
        ClientPacketListener.pending = null;
        if (sent != null) sent.forEach(Runnable::run);
    }

    /** The client verbs: screen, click x y [shift|ctrl|alt], key [mod+]name, close, title, pause. */
    static boolean act(String[] w, StringBuilder out) {
        if (!FMLEnvironment.dist.isClient() || !VERBS.contains(w[0])) return false;
        sent();
        ClientPacketListener.pending = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        switch (w[0]) {
            case "screen" -> {
                out.append("screen ").append(mc.screen == null ? "none" : mc.screen.getClass().getSimpleName()).append('\n');
                GuiGraphics g = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
                if (mc.screen != null) mc.screen.render(g, -1, -1, 0);
                else if (mc.player != null) {
                    // In the world, what shows is the in-game GUI: the mods' layers, then what is drawn at RenderGuiEvent.
                    // The level is drawn before it, seen from the local player's eyes.
                    NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                            new com.mojang.blaze3d.vertex.PoseStack(), new DeltaTracker() {}, new net.minecraft.client.Camera(mc.player.getEyePosition())));
                    RegisterGuiLayersEvent.LAYERS.values().forEach(l -> l.render(g, new DeltaTracker() {}));
                    NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
                }
                g.drawn.forEach(s -> out.append("  ").append(s).append('\n'));
            }
            case "click" -> {
                Screen.modifiers = mods(w.length > 3 ? w[3] : "");
                try {
                    if (!screen(mc).mouseClicked(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 0))
                        out.append("nothing to click at ").append(w[1]).append(", ").append(w[2]).append('\n');
                } finally {
                    Screen.modifiers = 0;
                }
            }
            case "key" -> {
                int plus = w[1].lastIndexOf('+');
                Screen.modifiers = mods(w[1].substring(0, Math.max(plus, 0)));
                try {
                    key(mc, InputConstants.getKey("key.keyboard." + w[1].substring(plus + 1)), w[1], out);
                } finally {
                    Screen.modifiers = 0;
                }
            }
            case "close" -> screen(mc).onClose();
            case "title" -> mc.setScreen(new TitleScreen());
            default -> mc.pauseGame(false);
        }
        sent();
        return true;
    }

    private static Screen screen(Minecraft mc) {
        if (mc.screen == null) throw new IllegalStateException("No screen is open");
        return mc.screen;
    }

    private static int mods(String names) {
        int mods = 0;
        for (String n : names.split("\\+")) mods |= switch (n) {
            case "" -> 0;
            case "shift" -> GLFW.GLFW_MOD_SHIFT;
            case "ctrl" -> GLFW.GLFW_MOD_CONTROL;
            case "alt" -> GLFW.GLFW_MOD_ALT;
            default -> throw new IllegalArgumentException("Unknown modifier " + n);
        };
        return mods;
    }

    /** A key goes to the open screen; in the world Esc pauses and other keys press what they are bound to. */
    private static void key(Minecraft mc, InputConstants.Key key, String name, StringBuilder out) {
        int m = Screen.modifiers;
        if (mc.screen != null) mc.screen.keyPressed(key.getValue(), 0, m);
        else if (key.getValue() == GLFW.GLFW_KEY_ESCAPE) mc.pauseGame(false);
        else {
            KeyModifier modifier = (m & GLFW.GLFW_MOD_CONTROL) != 0 ? KeyModifier.CONTROL : (m & GLFW.GLFW_MOD_SHIFT) != 0 ? KeyModifier.SHIFT
                    : (m & GLFW.GLFW_MOD_ALT) != 0 ? KeyModifier.ALT : KeyModifier.NONE;
            KeyMapping hit = KeyMapping.click(key, modifier);
            out.append(hit == null ? "nothing bound to " + name : "pressed " + hit.getName()).append('\n');
            if (hit == mc.options.keyInventory && mc.player != null) mc.setScreen(new InventoryScreen(mc.player));
        }
    }

    /** Host side: JourneyMap's API, keeping the overlays the plugins show. */
    public static final class JourneyMap implements IClientAPI {
        public final List<PolygonOverlay> shown = new ArrayList<>();

        @Override public void show(PolygonOverlay overlay) { shown.add(overlay); }
        @Override public void removeAll(String modId) { shown.removeIf(o -> o.getModId().equals(modId)); }
    }
}
