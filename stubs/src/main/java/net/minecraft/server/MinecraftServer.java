// Stand-in for Minecraft's MinecraftServer (host, not available here): the levels, the player list, operators and the tick count.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final RecipeManager recipeManager = new RecipeManager();
    private final Commands commands = new Commands();
    private final Set<UUID> ops = new HashSet<>();
    private final Map<String, GameProfile> profiles = new HashMap<>();
    private int tickCount;
    /** Host side: what the server printed to its console. */
    public final List<String> console = new ArrayList<>();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldDir));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldDir.resolve("DIM-1")));
        levels.put(Level.END, new ServerLevel(this, Level.END, worldDir.resolve("DIM1")));
        for (ServerLevel level : levels.values()) level.load();
    }

    public Path getWorldPath() { return worldDir; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()); }
    private final RegistryAccess registryAccess = new RegistryAccess() {};
    public RegistryAccess registryAccess() { return registryAccess; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    public Commands getCommands() { return commands; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    /**
     * Cleared by halt, whose wait flag is ignored here; in Minecraft, halt(true) also waits for
     * the server thread to finish.
     */
    private boolean running = true;
    /** Asks the server to stop; the launcher stops it after the current tick. */
    public void halt(boolean wait) { running = false; }
    public boolean isRunning() { return running; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, Commands.LEVEL_OWNERS); }
    /**
     * Every op gets owner level here, unlike Minecraft, which gives an op the level stored in its
     * ops list entry.
     */
    public int getProfilePermissions(GameProfile profile) { return ops.contains(profile.getId()) ? Commands.LEVEL_OWNERS : Commands.LEVEL_ALL; }

    /** Host side: the profile cache that remembers every player that joined. */
    public void remember(GameProfile profile) { profiles.put(profile.getName().toLowerCase(Locale.ROOT), profile); }
    public GameProfile profileByName(String name) { return profiles.get(name.toLowerCase(Locale.ROOT)); }
    public void op(GameProfile profile) { ops.add(profile.getId()); }

    /** Host side: one server tick. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void saveAll() {
        for (ServerLevel level : levels.values()) {
            level.save();
            level.getDataStorage().save();
        }
    }
}
