// Stand-in for Minecraft's client (host, not available here): the local player, level, options, font, screen and
// overlay of the one client this process runs beside its integrated server; the window does nothing.
package net.minecraft.client;

import java.io.File;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    /** Host side: the GUI size of a 1280×720 window at GUI scale 3. */
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    /** Made after the mods are constructed, as the game does. */
    public Options options;
    public final Font font = new Font();
    public Screen screen;
    public File gameDirectory;
    private Overlay overlay;
    private final SoundManager soundManager = new SoundManager();
    private final Window window = new Window();
    private Entity cameraEntity;
    private final ItemRenderer itemRenderer = new ItemRenderer();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }
    public Overlay getOverlay() { return overlay; }
    public SoundManager getSoundManager() { return soundManager; }
    public Window getWindow() { return window; }
    public Entity getCameraEntity() { return cameraEntity; }
    public void setCameraEntity(Entity entity) { cameraEntity = entity; }
    private final net.minecraft.client.gui.components.DebugScreenOverlay debugOverlay = new net.minecraft.client.gui.components.DebugScreenOverlay();
    private final net.minecraft.client.resources.language.LanguageManager languageManager = new net.minecraft.client.resources.language.LanguageManager();
    public net.minecraft.client.gui.components.DebugScreenOverlay getDebugOverlay() { return debugOverlay; }
    public net.minecraft.client.resources.language.LanguageManager getLanguageManager() { return languageManager; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public final net.minecraft.client.gui.Gui gui = new net.minecraft.client.gui.Gui();
    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    public net.minecraft.client.renderer.entity.EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    /** Single-player pauses while a screen that pauses the game is open. */
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }
    public void setOverlay(Overlay overlay) { this.overlay = overlay; }

    /** The client's main thread is this thread, so the work runs at once. */
    public void execute(Runnable work) { work.run(); }

    /** Closes the open screen and inits the new one; with no screen and no world, the title screen opens. */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        if (screen == null && level == null) screen = new TitleScreen();
        this.screen = screen;
        // Unlike Minecraft, the size is always GUI_WIDTH by GUI_HEIGHT rather than the window's
        // scaled size, and a dead player gets no death screen.
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** Esc in the world: the pause menu, or the bare pause screen with pauseOnly (F3+Esc). */
    public void pauseGame(boolean pauseOnly) {
        // Minecraft always shows the full menu in a world that is not single-player and pauses the
        // sounds; this stub does neither.
        if (screen == null) setScreen(new PauseScreen(!pauseOnly));
    }
}
