// Stand-in for the client half of Minecraft in single-player (host, not available here): the launcher's --client runs
// the client in this process beside the integrated server; the first player to join is the local player.
package host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.lwjgl.glfw.GLFW;

public final class Client {
    private static final Set<String> VERBS = Set.of("screen", "click", "key", "close", "title", "pause", "type", "tooltip", "scroll");
    /** What a player does with the use and attack keys. */
    private static final Set<String> KEYED = Set.of("use", "interact", "place", "attack", "break");
    /** The mouse stays where it last clicked. */
    private static double mouseX, mouseY;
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

    /** One client tick after each server tick; the local player is where the server has it and holds what it holds. */
    static void tick() {
        if (!FMLEnvironment.dist.isClient()) return;
        sent();
        ClientPacketListener.pending = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) {
            ServerPlayer serverPlayer = player.connection.player;
            // Copied from the server each tick; in the game the client moves the local player
            // itself and sends the movement to the server.
            player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
            // The server sends the slots of the inventory, armour and offhand that changed, and the close of its menu.
            Inventory from = serverPlayer.getInventory(), to = player.getInventory();
            for (int i = 0; i < from.getContainerSize(); i++)
                if (!ItemStack.isSameItemSameComponents(from.getItem(i), to.getItem(i)) || from.getItem(i).getCount() != to.getItem(i).getCount())
                    to.setItem(i, from.getItem(i).copy());
            to.selected = from.selected;
            if (player.containerMenu != null && (serverPlayer.containerMenu == null || serverPlayer.containerMenu.containerId != player.containerMenu.containerId)) {
                player.containerMenu = null;
                mc.setScreen(null);
            }
            NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(player.input));
        }
        // The open menu's data values reach the client's copy of it, each as the 16-bit value the game's data packets carry.
        AbstractContainerMenu open = player == null ? null : player.connection.player.containerMenu;
        if (open != null && player.containerMenu != null && player.containerMenu.containerId == open.containerId)
            for (int i = 0; i < open.dataSlots.size(); i++)
                for (int j = 0; j < open.dataSlots.get(i).getCount(); j++) player.containerMenu.dataSlots.get(i).set(j, (short) open.dataSlots.get(i).get(j));
        mc.getSoundManager().tick(false);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        // A tick is 50 ms of the game's time, however fast the launcher runs it, and a frame is drawn in it.
        Util.ahead += 50;
        frame(new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT));
        sent();
    }

    /** A frame: in the world, the view (the camera's angles and field of view, as the mods set them), then the open
     *  screen, or the level and the in-game GUI: the mods' layers, then what is drawn at RenderGuiEvent. Returns the view
     *  when no screen covers it. */
    private static String frame(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        String view = "";
        if (mc.player != null) {
            Entity eye = mc.getCameraEntity() == null ? mc.player : mc.getCameraEntity();
            var angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(eye.getYRot(), eye.getXRot(), 0));
            // The base stays at 70, the game's default, whatever the options hold; the game starts
            // from the fov option and scales it for effects such as sprinting.
            double fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(70)).getFOV();
            view = String.format(Locale.ROOT, "  view fov %.1f, yaw %.1f, pitch %.1f, roll %.1f%n", fov, angles.getYaw(), angles.getPitch(), angles.getRoll());
        }
        // The mouse is passed as -1, -1, so hover states and hover tooltips never show; the game
        // passes the cursor position.
        if (mc.screen != null) mc.screen.render(g, -1, -1, 0);
        if (mc.screen != null || mc.player == null) return "";
        // Only this one stage is posted; NeoForge posts the event at each of its stages through
        // the level render.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                new com.mojang.blaze3d.vertex.PoseStack(), new DeltaTracker() {}, new net.minecraft.client.Camera(mc.player.getEyePosition())));
        RegisterGuiLayersEvent.LAYERS.values().forEach(l -> l.render(g, new DeltaTracker() {}));
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        return view;
    }

    /** In the world with no screen open, what the local player does with the use and attack keys posts
     *  InteractionKeyMappingTriggered first; cancelled, it goes no further. */
    static boolean keyCancelled(ServerPlayer p, String[] w, StringBuilder out) {
        Minecraft mc = Minecraft.getInstance();
        if (!FMLEnvironment.dist.isClient() || mc.player == null || mc.player.connection.player != p || mc.screen != null || w.length < 2
                || !KEYED.contains(w[1]) || !NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered()).isCanceled()) return false;
        out.append(w[1]).append(" cancelled by the client\n");
        return true;
    }

    /** The client and the integrated server have threads of their own: what the client sent while it handled a tick or
     *  input reaches the server once that handling is done, not in the middle of it. */
    private static void sent() {
        List<Runnable> sent = ClientPacketListener.pending;
        ClientPacketListener.pending = null;
        if (sent != null) sent.forEach(Runnable::run);
    }

    /** The client verbs: screen, click x y [right] [shift|ctrl|alt], key [mod+]name, type text, scroll n [x y], tooltip [slot],
     *  close, title, pause. */
    static boolean act(String[] w, StringBuilder out) {
        if (!FMLEnvironment.dist.isClient() || !VERBS.contains(w[0])) return false;
        sent();
        ClientPacketListener.pending = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        switch (w[0]) {
            case "screen" -> {
                out.append("screen ").append(mc.screen == null ? "none" : mc.screen.getClass().getSimpleName()).append('\n');
                GuiGraphics g = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
                out.append(frame(g));
                g.drawn.forEach(s -> out.append("  ").append(s).append('\n'));
            }
            case "click" -> {
                mouseX = Double.parseDouble(w[1]);
                mouseY = Double.parseDouble(w[2]);
                int button = 0;
                try {
                    for (int i = 3; i < w.length; i++) if (w[i].equals("right")) button = 1; else Screen.modifiers |= mods(w[i]);
                    // Only the press reaches the screen; the game follows it with mouseReleased,
                    // which never comes here.
                    if (!screen(mc).mouseClicked(mouseX, mouseY, button))
                        out.append("nothing to click at ").append(w[1]).append(", ").append(w[2]).append('\n');
                } finally {
                    Screen.modifiers = 0;
                }
            }
            case "scroll" -> {
                double notches = Double.parseDouble(w[1]);
                if (w.length > 3) {
                    mouseX = Double.parseDouble(w[2]);
                    mouseY = Double.parseDouble(w[3]);
                }
                // In the world the wheel posts MouseScrollingEvent; the stand-in's hotbar doesn't turn with it.
                if (mc.screen == null) NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(notches));
                else if (!mc.screen.mouseScrolled(mouseX, mouseY, 0, notches))
                    out.append("nothing to scroll at ").append(mouseX).append(", ").append(mouseY).append('\n');
            }
            case "type" -> {
                for (char c : String.join(" ", List.of(w).subList(1, w.length)).toCharArray())
                    if (!screen(mc).charTyped(c, 0)) throw new IllegalStateException("No text field is focused");
            }
            case "tooltip" -> {
                // As the game builds it: the name, the item's own lines, then ItemTooltipEvent.
                if (mc.player == null) throw new IllegalStateException("Not in a world");
                ItemStack stack = w.length > 1 ? mc.player.getInventory().getItem(Integer.parseInt(w[1])) : mc.player.getMainHandItem();
                if (stack.isEmpty()) out.append("nothing there\n");
                else stack.getTooltipLines(Item.TooltipContext.EMPTY, mc.player, TooltipFlag.NORMAL).forEach(c -> out.append("  ").append(c.getString()).append('\n'));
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
        // Scancode 0 and no keyReleased afterwards; the game passes the key's scancode and reports
        // the release.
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
