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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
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
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import top.theillusivec4.curios.api.CuriosApi;

public final class Launcher {
    private static final Map<String, ModContainer> MODS = new LinkedHashMap<>();
    private final Path gameDir;
    private final Map<ServerPlayer, Integer> printed = new HashMap<>();
    public MinecraftServer server;

    public Launcher(Path gameDir) {
        this.gameDir = gameDir;
        net.neoforged.fml.loading.FMLPaths.gameDir = gameDir;
    }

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
        if (dist.isClient()) Client.begin(gameDir);
        Blocks.AIR.getClass();
        net.minecraft.world.item.Items.EMERALD.getClass();
        net.minecraft.world.item.enchantment.Enchantments.LOOTING.getClass();
        net.minecraft.sounds.SoundEvents.VEX_AMBIENT.getClass();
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
        postModBus(new EntityAttributeCreationEvent());
        postModBus(new net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent());
        postModBus(new RegisterPayloadHandlersEvent());
        for (ModContainer m : MODS.values())
            for (ModConfig config : m.configs)
                if (config.getType() != ModConfig.Type.SERVER && (config.getType() != ModConfig.Type.CLIENT || dist.isClient())) loadConfig(m, config, gameDir.resolve("config"));
        if (dist.isClient()) Client.setup(classes);
    }

    private static void construct(Class<?> c, IEventBus bus, ModContainer container, Dist dist) {
        try {
            // A parameter of any other type gets null here; FML refuses a mod constructor that
            // asks for an argument it can't supply.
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
        Path file = folder.resolve(config.getFileName());
        config.getSpec().load(file);
        CONFIGS.put(config, Map.entry(file, text(file)));
        mod.getEventBus().post(new ModConfigEvent.Loading(config));
    }

    /** Each config loaded, its file and the text read: NeoForge's file watcher reads a changed file again (on the server tick here). */
    private static final Map<ModConfig, Map.Entry<Path, String>> CONFIGS = new LinkedHashMap<>();

    private static void reloadChangedConfigs() {
        for (var c : CONFIGS.entrySet()) {
            Path file = c.getValue().getKey();
            String now = Files.exists(file) ? text(file) : null;
            if (now == null || now.equals(c.getValue().getValue())) continue;
            c.getKey().getSpec().load(file);
            c.setValue(Map.entry(file, now));
            MODS.get(c.getKey().getModId()).getEventBus().post(new ModConfigEvent.Reloading(c.getKey()));
        }
    }

    private static String text(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
        net.neoforged.neoforge.server.ServerLifecycleHooks.currentServer = server;
        printed.clear();
        Client.start(gameDir);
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
        loadPlayer(p, readPlayer(profile.getId()));
        moveToSpawn(p);
        server.remember(profile);
        server.getPlayerList().getPlayers().add(p);
        level.addFreshEntity(p);
        Client.join(p);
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
            else if (w[0].equals("tick")) for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0 && server.isRunning(); i--) { server.tickServer(); reloadChangedConfigs(); Client.tick(); }
            else if (w[0].equals("stop")) stopServer();
            else if (!Client.act(w, out) && !Client.keyCancelled(player(w[0]), w, out)) act(player(w[0]), w, out);
            if (this.server != null && !server.isRunning()) stopServer();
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
            logout(p);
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
            Item item = p.getMainHandItem().getItem();
            PlayerInteractEvent.RightClickItem click = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND));
            InteractionResultHolder<ItemStack> used = click.isCanceled() ? null : item.use(level, p, InteractionHand.MAIN_HAND);
            if (used != null) p.setItemInHand(InteractionHand.MAIN_HAND, used.getObject());
            out.append("used ").append(item).append(": ").append(used == null ? click.getCancellationResult() : used.getResult()).append('\n');
            return;
        }
        if (verb.equals("interact")) {
            Entity target = target(p, w);
            InteractionResult result;
            var specific = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(p, InteractionHand.MAIN_HAND, target, Vec3.ZERO));
            if (specific.isCanceled()) result = specific.getCancellationResult();
            else {
                var plain = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, target));
                // When the entity passes, the game goes on to the held item's
                // interactLivingEntity; that step is left out here.
                result = plain.isCanceled() ? plain.getCancellationResult() : target.interact(p, InteractionHand.MAIN_HAND);
            }
            out.append("interacted with ").append(String.join(" ", List.of(w).subList(2, w.length))).append(": ").append(result).append('\n');
            return;
        }
        BlockPos pos = w.length >= 5 && !verb.equals("tp") && !verb.equals("attack") ? new BlockPos(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])) : null;
        String at = pos == null ? "" : " " + pos.toShortString();
        switch (verb) {
            case "sneak" -> p.setShiftKeyDown(w[2].equals("on"));
            case "close" -> p.closeContainer();
            case "shiftclick" -> {
                if (p.containerMenu == null) throw new IllegalArgumentException("No menu open");
                out.append("moved ").append(p.containerMenu.quickMoveStack(p, Integer.parseInt(w[2]))).append('\n');
            }
            case "respawn" -> respawn(p);
            case "tp" -> p.moveTo(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                    w.length > 6 ? Float.parseFloat(w[5]) : p.getYRot(), w.length > 6 ? Float.parseFloat(w[6]) : p.getXRot());
            case "power" -> level.setSignal(pos, w[5].equals("on"));
            case "place" -> {
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(w[5]));
                if (block == null) throw new IllegalArgumentException("Unknown block " + w[5]);
                BlockState state = block.defaultBlockState();
                boolean refused = NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, p)).isCanceled();
                // The block's default state is set and nothing leaves the inventory; in the game
                // placing goes through the held block item, which picks the state and uses up one
                // item outside creative.
                if (!refused) level.setBlockAndUpdate(pos, state);
                out.append(refused ? "place refused at" : "placed " + w[5] + " at").append(at).append('\n');
            }
            // The block goes at once; in the game LeftClickBlock starts the digging and, outside
            // creative, the block breaks only once mining finishes.
            case "break" -> out.append(!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(p, pos, Direction.UP)).isCanceled()
                    && p.gameMode.destroyBlock(pos) ? "broke" : "break refused at").append(at).append('\n');
            case "attack" -> {
                Entity target = target(p, w);
                p.attack(target);
                out.append("attacked ").append(String.join(" ", List.of(w).subList(2, w.length)))
                        .append(target instanceof LivingEntity living ? ": " + living.getHealth() + " health left" : "").append('\n');
            }
            case "craft" -> {
                List<ItemStack> grid = new ArrayList<>();
                for (int i = 2; i < w.length; i++) grid.add(p.getInventory().getItem(Integer.parseInt(w[i])).copyWithCount(1));
                int side = grid.size() <= 4 ? 2 : 3;
                while (grid.size() < side * side) grid.add(ItemStack.EMPTY);
                CraftingInput input = CraftingInput.of(side, side, grid);
                var recipe = server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level);
                if (recipe.isEmpty()) throw new IllegalArgumentException("No recipe for " + grid);
                ItemStack result = recipe.get().value().assemble(input, level.registryAccess());
                for (int i = 2; i < w.length; i++) p.getInventory().getItem(Integer.parseInt(w[i])).shrink(1);
                for (ItemStack left : recipe.get().value().getRemainingItems(input)) if (!left.isEmpty()) p.getInventory().add(left);
                out.append("crafted ").append(result).append('\n');
                p.getInventory().add(result);
            }
            case "use" -> {
                Direction face = w.length > 5 ? Direction.byName(w[5]) : Direction.UP;
                BlockHitResult hit = new BlockHitResult(pos.getCenter().relative(face, 0.5), face, pos, false);
                if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos, hit)).isCanceled()) {
                    out.append("use refused at").append(at).append('\n');
                    return;
                }
                ItemStack held = p.getMainHandItem();
                BlockState state = level.getBlockState(pos);
                // The block is always asked first; in the game a sneaking player holding items
                // skips the block and goes to the item, and the event's useBlock and useItem
                // results can deny either step.
                ItemInteractionResult onBlock = state.useItemOn(held, level, p, InteractionHand.MAIN_HAND, hit);
                InteractionResult result = onBlock.result();
                if (onBlock == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) result = state.useWithoutItem(level, p, hit);
                if (!result.consumesAction() && !held.isEmpty()) result = held.getItem().useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, hit));
                out.append("used").append(at).append(": ").append(result).append('\n');
            }
            default -> throw new IllegalArgumentException("Unknown action " + verb);
        }
    }

    /** The entity a verb names: by its UUID, the live one at x y z (as the one the player looks at), else the player of that name. */
    private Entity target(ServerPlayer p, String[] w) {
        if (w.length < 5 && !w[2].matches("\\p{XDigit}{8}-.*")) return player(w[2]);
        Vec3 at = w.length < 5 ? null : new Vec3(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
        Entity target = at == null ? p.serverLevel().getEntity(UUID.fromString(w[2]))
                : p.serverLevel().getEntities(p, new AABB(at.x, at.y, at.z, at.x, at.y, at.z), Entity::isAlive).stream().findFirst().orElse(null);
        if (target == null) throw new IllegalArgumentException("No entity " + String.join(" ", List.of(w).subList(2, w.length)));
        return target;
    }

    /** The player file: what the stand-in keeps of a player between visits (its attachments, inventory and curios). */
    private Path playerFile(UUID id) { return server.getWorldPath().resolve("playerdata").resolve(id + ".dat"); }

    private CompoundTag readPlayer(UUID id) {
        try {
            return Files.exists(playerFile(id)) ? NbtIo.readCompressed(playerFile(id), NbtAccounter.create(1 << 25)) : new CompoundTag();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void loadPlayer(ServerPlayer p, CompoundTag tag) {
        p.loadAttachments(tag.getCompound("neoforge:attachments"));
        p.getInventory().load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        p.getInventory().selected = tag.getInt("SelectedItemSlot");
        CuriosApi.getCuriosInventory(p).orElseThrow().readTag(tag.getCompound("curios:inventory"));
    }

    private void savePlayer(ServerPlayer p) {
        CompoundTag tag = new CompoundTag();
        tag.put("neoforge:attachments", p.saveAttachments(false));
        tag.put("Inventory", p.getInventory().save(new ListTag()));
        tag.putInt("SelectedItemSlot", p.getInventory().selected);
        tag.put("curios:inventory", CuriosApi.getCuriosInventory(p).orElseThrow().writeTag());
        try {
            NbtIo.writeCompressed(tag, playerFile(p.getUUID()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** After death the client asks to respawn: a new player entity at spawn keeps what survives death. */
    private void respawn(ServerPlayer dead) {
        if (dead.isAlive()) throw new IllegalArgumentException(dead.getScoreboardName() + " is alive");
        ServerPlayer p = new ServerPlayer(server, server.overworld(), dead.getGameProfile());
        // Only attachments carry over and the new player always lands at world spawn; the game
        // copies more through restoreFrom and uses the player's respawn point when one is set.
        p.loadAttachments(dead.saveAttachments(true));
        moveToSpawn(p);
        dead.discard();
        server.getPlayerList().getPlayers().set(server.getPlayerList().getPlayers().indexOf(dead), p);
        server.overworld().addFreshEntity(p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
        printed.put(p, 0);
    }

    private void logout(ServerPlayer p) {
        Client.left(p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        savePlayer(p);
        server.getPlayerList().getPlayers().remove(p);
    }

    private static void moveToSpawn(ServerPlayer p) {
        BlockPos spawn = p.serverLevel().getSharedSpawnPos();
        // The exact middle of the spawn block; the game spreads new survival players within the
        // spawn radius and seeks a safe spot.
        p.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
    }

    /** Players leave, then the server stops and saves its data. */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) logout(p);
        server.saveAll();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        server.console.add("Server stopped");
        server = null;
        net.neoforged.neoforge.server.ServerLifecycleHooks.currentServer = null;
    }
}
