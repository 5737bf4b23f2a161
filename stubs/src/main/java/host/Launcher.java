// Stand-in for the part of NeoForge and Minecraft that starts the mods (host, not available here): loads the @Mod
// classes the mods.toml lists, posts the mod-bus events, runs a server on a world folder and drives it from text lines.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    private static final Map<String, ModContainer> MODS = new LinkedHashMap<>();
    private final Path gameDir;
    private final Map<ServerPlayer, Integer> printed = new HashMap<>();
    public MinecraftServer server;

    public Launcher(Path gameDir) { this.gameDir = gameDir; }

    public static void main(String[] args) throws IOException {
        boolean client = List.of(args).contains("--client");
        Path dir = Path.of(List.of(args).stream().filter(a -> !a.startsWith("--")).findFirst().orElse("run"));
        Launcher launcher = new Launcher(dir);
        launcher.loadMods(client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        launcher.startServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        out.println("Server started on " + dir.resolve("world") + "; type commands, 'stop' to quit.");
        for (String line; launcher.server != null && (line = in.readLine()) != null; ) {
            String reply = launcher.run(line);
            if (!reply.isEmpty()) out.print(reply);
        }
        if (launcher.server != null) out.print(launcher.run("stop"));
    }

    public static ModContainer mod(String id) { return MODS.get(id); }

    /** Steps 1-3 of the start: construct every listed mod once per process, then post the mod-bus events in order. */
    public void loadMods(Dist dist) {
        if (!MODS.isEmpty()) return;
        FMLEnvironment.dist = dist;
        Blocks.AIR.getClass();
        List<String> ids = modIds();
        List<Class<?>> classes = modClasses();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null || !ids.contains(mod.value()) || !List.of(mod.dist()).contains(dist)) continue;
            IEventBus bus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(mod.value(), bus);
            MODS.put(mod.value(), container);
            construct(c, bus, container, dist);
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !List.of(sub.value()).contains(dist) || !MODS.containsKey(sub.modid())) continue;
            (sub.bus() == EventBusSubscriber.Bus.MOD ? MODS.get(sub.modid()).getEventBus() : NeoForge.EVENT_BUS).register(c);
        }
        for (Registry<?> registry : List.copyOf((java.util.Collection<Registry<?>>) BuiltInRegistries.all())) postModBus(new RegisterEvent(registry));
        postModBus(new RegisterPayloadHandlersEvent());
        for (ModContainer m : MODS.values())
            for (ModConfig config : m.configs)
                if (config.getType() != ModConfig.Type.SERVER) loadConfig(m, config, gameDir.resolve("config"));
    }

    private static void construct(Class<?> c, IEventBus bus, ModContainer container, Dist dist) {
        try {
            Constructor<?> ctor = c.getConstructors()[0];
            Object[] params = Stream.of(ctor.getParameterTypes())
                    .map(t -> t == IEventBus.class ? bus : t == ModContainer.class ? container : t == Dist.class ? dist : null).toArray();
            ctor.newInstance(params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't construct mod " + c.getName(), e);
        }
    }

    public static void postModBus(Event event) {
        for (ModContainer m : MODS.values()) m.getEventBus().post(event);
    }

    private static void loadConfig(ModContainer mod, ModConfig config, Path folder) {
        config.getSpec().load(folder.resolve(config.getFileName()));
        mod.getEventBus().post(new ModConfigEvent.Loading(config));
    }

    private static List<String> modIds() {
        try (var in = Launcher.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<String> ids = new ArrayList<>();
            while (m.find()) ids.add(m.group(1));
            return ids;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Class<?>> modClasses() {
        try {
            Path root = Path.of(Launcher.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                return files.filter(p -> p.toString().endsWith(".class")).map(p -> root.relativize(p).toString())
                        .map(n -> n.substring(0, n.length() - 6).replace('/', '.')).sorted().map(Launcher::load)
                        .filter(c -> c != null).toList();
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, false, Launcher.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /** Step 4: a server on gameDir/world, its server configs, commands and start events. */
    public void startServer() {
        server = new MinecraftServer(gameDir.resolve("world"));
        printed.clear();
        for (ModContainer m : MODS.values())
            for (ModConfig config : m.configs)
                if (config.getType() == ModConfig.Type.SERVER) loadConfig(m, config, server.getWorldPath().resolve("serverconfig"));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    public ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p != null) return p;
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerLevel level = server.overworld();
        p = new ServerPlayer(server, level, profile);
        BlockPos spawn = level.getSharedSpawnPos();
        p.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        server.remember(profile);
        server.getPlayerList().getPlayers().add(p);
        level.addFreshEntity(p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    /** Step 5: runs one input line and returns what came back, a line each. */
    public String run(String line) {
        StringBuilder out = new StringBuilder();
        MinecraftServer server = this.server;
        List<ServerPlayer> before = new ArrayList<>(server.getPlayerList().getPlayers());
        int console = server.console.size();
        String[] w = line.strip().split("\\s+");
        try {
            if (w[0].isEmpty()) return "";
            else if (w[0].startsWith("/")) server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.strip());
            else if (w[0].equals("tick")) for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tickServer();
            else if (w[0].equals("stop")) stopServer();
            else act(player(w[0]), w, out);
        } catch (RuntimeException e) {
            out.append("error: ").append(e).append('\n');
        }
        for (String s : server.console.subList(console, server.console.size())) out.append(s).append('\n');
        List<ServerPlayer> all = new ArrayList<>(before);
        server.getPlayerList().getPlayers().stream().filter(p -> !all.contains(p)).forEach(all::add);
        for (ServerPlayer p : all) {
            int from = printed.getOrDefault(p, 0);
            for (String s : p.shown.subList(from, p.shown.size())) out.append('[').append(p.getScoreboardName()).append("] ").append(s).append('\n');
            printed.put(p, p.shown.size());
        }
        return out.toString();
    }

    private void act(ServerPlayer p, String[] w, StringBuilder out) {
        String verb = w.length > 1 ? w[1] : "";
        ServerLevel level = p.serverLevel();
        if (verb.startsWith("/")) {
            server.getCommands().performPrefixedCommand(new net.minecraft.commands.CommandSourceStack(server, p,
                    server.getProfilePermissions(p.getGameProfile())), String.join(" ", List.of(w).subList(1, w.length)));
            return;
        }
        if (verb.equals("leave")) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
            server.getPlayerList().getPlayers().remove(p);
            p.discard();
            out.append(p.getScoreboardName()).append(" left the game\n");
            return;
        }
        if (verb.isEmpty()) return;
        if (verb.equals("give")) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(w[2]));
            if (item == null) throw new IllegalArgumentException("Unknown item " + w[2]);
            p.getInventory().add(new ItemStack(item, w.length > 3 ? Integer.parseInt(w[3]) : 1));
            out.append("gave ").append(w.length > 3 ? w[3] : "1").append(' ').append(w[2]).append('\n');
            return;
        }
        if (verb.equals("use") && w.length == 2) {
            out.append("used ").append(p.getMainHandItem().getItem()).append(": ")
                    .append(p.getMainHandItem().getItem().use(level, p, InteractionHand.MAIN_HAND).getResult()).append('\n');
            return;
        }
        BlockPos pos = w.length >= 5 ? new BlockPos(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])) : null;
        String at = pos == null ? "" : " " + pos.toShortString();
        switch (verb) {
            case "tp" -> p.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "place" -> {
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(w[5]));
                if (block == null) throw new IllegalArgumentException("Unknown block " + w[5]);
                BlockState state = block.defaultBlockState();
                boolean refused = NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, p)).isCanceled();
                if (!refused) level.setBlockAndUpdate(pos, state);
                out.append(refused ? "place refused at" : "placed " + w[5] + " at").append(at).append('\n');
            }
            case "break" -> {
                boolean refused = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), p)).isCanceled();
                if (!refused) level.destroyBlock(pos, true);
                out.append(refused ? "break refused at" : "broke").append(at).append('\n');
            }
            case "use" -> {
                Direction face = w.length > 5 ? Direction.byName(w[5]) : Direction.UP;
                BlockHitResult hit = new BlockHitResult(pos.getCenter(), face, pos, false);
                if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos, hit)).isCanceled()) {
                    out.append("use refused at").append(at).append('\n');
                    return;
                }
                ItemStack held = p.getMainHandItem();
                BlockState state = level.getBlockState(pos);
                ItemInteractionResult onBlock = state.useItemOn(held, level, p, InteractionHand.MAIN_HAND, hit);
                InteractionResult result = onBlock.result();
                if (onBlock == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) result = state.useWithoutItem(level, p, hit);
                if (!result.consumesAction() && !held.isEmpty()) result = held.getItem().useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, hit));
                out.append("used").append(at).append(": ").append(result).append('\n');
            }
            default -> throw new IllegalArgumentException("Unknown action " + verb);
        }
    }

    /** Players leave, then the server stops and saves its data. */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
            server.getPlayerList().getPlayers().remove(p);
        }
        server.saveAll();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        server.console.add("Server stopped");
        server = null;
    }
}
