/*
 * Draws and drives the client side of a seven-tab casino menu. The last server state is kept in
 * one CompoundTag that onUpdate replaces and every click and render method reads. Each frame,
 * render maps the mouse into a fixed 320×252 virtual space. renderScaled then runs advance to move
 * particles and step the case, upgrade and board animations, and the base container render calls
 * renderBg for the active tab before the case roll, particles and tooltips are layered on top.
 * Clicks are routed by tab, and their server effects go out as ActionPayload packets. Results come
 * back as caseResult, upgradeResult or boardResult tags, which lock input until their animation
 * clears them. Opening a slot game hands the state over through ClientHandler.lastState and sets
 * switching so removed keeps the menu alive.
 */
package ru.zentedex.slots.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.arcade.ArcadeService;
import ru.zentedex.slots.casino.BoardMath;
import ru.zentedex.slots.casino.CasinoService;
import ru.zentedex.slots.game.SlotService;
import ru.zentedex.slots.menu.SlotMenu;
import ru.zentedex.slots.network.ActionPayload;

/** Экран казино WsSlots: лобби с играми, кейсы, рюкзак, апгрейд, доска, лента и касса.
 *  Фон и тайлы берутся из casino.png, symbols.png и tiles.png, остальное рисуется процедурно.
 *  Экран вписывается в окно через [fit] и рисует в виртуальных координатах 320×252;
 *  мышь приходит в экранных пикселях и переводится в виртуальные через [Ui.Fit.vx]. */
public class CasinoScreen extends AbstractContainerScreen<SlotMenu> {
    /**
     * Background atlas; renderBg samples a W*2 by H*2 texel area of it into the W×H panel, so that
     * area is stored at double resolution.
     */
    private static final ResourceLocation TEX = WsSlots.id("textures/gui/casino.png");
    private static final ResourceLocation SPRITES = WsSlots.id("textures/gui/symbols.png");
    /**
     * Declared texture size passed to blit so texel coordinates map to the right UVs in the
     * 1024-square atlas.
     */
    private static final int TEX_W = 1024, TEX_H = 1024;
    /**
     * Virtual screen size; every hit box and drawing coordinate in the class is in these units,
     * whatever the window size.
     */
    private static final int W = 320, H = 252;

    /**
     * ARGB colours with full alpha, except PANEL, which is translucent so the backdrop shows
     * through the panels.
     */
    private static final int GOLD = 0xFFFFD25A, WHITE = 0xFFFFFFFF, MUTED = 0xFFB9B0D8,
            RED = 0xFFFF6B6B, GREEN = 0xFF5CFF9A, CYAN = 0xFF5CE0FF, PINK = 0xFFFF6BD5,
            PANEL = 0xE0140A26;

    /**
     * Declaration order matters: clickedScaled picks Tab.values()[i] and renderTabs compares
     * ordinal() with i, so this enum and TAB_KEYS must list the tabs in the same order.
     */
    private enum Tab { LOBBY, CASES, ITEMS, UPGRADE, BOARD, FEED, CASHIER }
    private static final String[] TAB_KEYS = {"lobby", "cases", "items", "upgrade", "board", "feed", "cashier"};

    /**
     * Immutable spark; advance rebuilds each live particle every frame with its position moved by
     * its velocity and vy increased by gravity, and drops it once life milliseconds have passed
     * since born.
     */
    private record Particle(float x, float y, float vx, float vy, int color, long born, int life, float size) {}

    private final SlotSounds sounds = new SlotSounds();
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();

    /**
     * Latest state from the server, replaced wholesale by onUpdate; the accessors below read it on
     * every call instead of caching values.
     */
    private CompoundTag view = new CompoundTag();
    /**
     * Starts on the tab last chosen in any casino screen, because lastTab is static and outlives
     * the instance.
     */
    private Tab tab = lastTab;
    /**
     * Set just before handing over to another game screen; removed then skips the base container
     * cleanup so the shared menu survives the switch.
     */
    private boolean switching;
    private static Tab lastTab = Tab.LOBBY;
    private boolean fast;
    /**
     * betIndex indexes bets() and is clamped wherever it is read, because the bet list can shrink
     * after an update; selectedItem is -1 when no backpack item is chosen.
     */
    private int betIndex = 3, selectedCase, selectedItem = -1, caseScroll, itemScroll;
    /**
     * With the default of -4 the input is the bet at index 3, the same bet that betIndex's default
     * of 3 selects.
     */
    private int upgradeInput = -4;  // ≥0 — вещь рюкзака; <0 — кредиты: ставка с индексом -1 - upgradeInput
    /**
     * Index into targets(), or -1 when none is picked; it is reset whenever the input changes,
     * because chances depend on the input value.
     */
    private int upgradeTarget = -1;
    private String message;
    private int messageColor = RED;
    /**
     * messageUntil is a Util.getMillis deadline; lastTick holds the time of the previous advance
     * call for the particle step.
     */
    private long messageUntil, lastTick;
    private String floater;
    private long floaterAt;
    /**
     * Each is non-null while its animation runs, and busy() treats any of them as a lock on tab
     * switches and clicks. A "done" flag is written into the tag itself once its outcome sounds
     * and bursts have played.
     */
    private CompoundTag caseResult, upgradeResult, boardResult;
    /**
     * Shared start time for whichever result animation is active; each new result overwrites it.
     */
    private long animStart;
    /**
     * The -1 sentinels mean nothing has played yet, so the first strip cell, throw and hop after a
     * new result each trigger their sound.
     */
    private int lastStripCell = -1, boardHop = -1, boardThrow = -1;

    public CasinoScreen(SlotMenu menu, Inventory inventory, Component title) {
        // The image size is the virtual size. The cached state is copied, so the screen has
        // content before the first update packet and later edits to the cache do not touch view.
        super(menu, inventory, title);
        imageWidth = W;
        imageHeight = H;
        if (ClientHandler.lastState != null) view = ClientHandler.lastState.copy();
    }

    @Override
    protected void init() {
        super.init();
        // Recomputed on every init, which also runs after a resize. leftPos and topPos are zeroed
        // because the fit transform does the placing, so hit boxes use plain virtual coordinates.
        fit = Ui.fit(width, height, W, H);
        leftPos = 0;
        topPos = 0;
        // Player inventory slots show only on the cashier tab; the flag is static on SlotMenu, and
        // removed restores it.
        SlotMenu.slotsVisible = tab == Tab.CASHIER;
    }

    public void onUpdate(CompoundTag tag) {
        /* Пакет без "casinoState" не стирает прежнее состояние казино. */
        CompoundTag casino = casino();
        view = tag;
        if (!tag.contains("casinoState") && !casino.isEmpty())
            view.put("casinoState", casino);
        // The remaining keys are one-shot events: a level-up banner with fireworks, error
        // messages, coin floaters for deposit and cashout, a refund notice and a play-time
        // reminder.
        if (tag.contains("levelUp")) {
            showMessage(Component.translatable("gui.wsslots.level_up",
                    tag.getInt("levelUp")).getString(), GOLD);
            sounds.bigWin();
            burst(130, 14, GOLD, 60);
        }
        if (tag.contains("msg"))
            showMessage(Component.translatable(tag.getString("msg")).getString(), RED);
        if (tag.contains("deposit")) floater("+" + SlotScreen.fmt(tag.getLong("deposit")), WsSlots.SOUND_COIN.get());
        if (tag.contains("cashout")) floater("-" + SlotScreen.fmt(tag.getLong("cashout")), WsSlots.SOUND_COIN.get());
        if (tag.contains("refund"))
            showMessage(Component.translatable("gui.wsslots.refund", SlotScreen.fmt(tag.getLong("refund"))).getString(), GREEN);
        if (tag.contains("remindMinutes")) {
            // Zero and positive session totals get an explicit plus sign prepended.
            long net = tag.getLong("remindNet");
            showMessage(Component.translatable("gui.wsslots.reminder", tag.getInt("remindMinutes"),
                    (net >= 0 ? "+" : "") + SlotScreen.fmt(net)).getString(), CYAN);
        }
        // A new case result restarts the strip animation; resetting lastStripCell lets the tick
        // sound follow the new roll from its first card.
        if (tag.contains("caseResult")) {
            caseResult = tag.getCompound("caseResult");
            animStart = Util.getMillis();
            lastStripCell = -1;
            sounds.play(WsSlots.SOUND_SPARK.get(), 0.8f, 0.6f);
        }
        if (tag.contains("upgradeResult")) {
            upgradeResult = tag.getCompound("upgradeResult");
            animStart = Util.getMillis();
            // The backpack item used for the upgrade may no longer exist, so the input falls back
            // to the current bet in credits; for example, betIndex 2 gives upgradeInput -3.
            upgradeInput = -1 - Mth.clamp(betIndex, 0, bets().length - 1);
            upgradeTarget = -1;
        }
        if (tag.contains("boardResult")) {
            boardResult = tag.getCompound("boardResult");
            animStart = Util.getMillis();
            // Throw and hop counters are reset so boardTick replays sounds from the first throw.
            boardThrow = -1;
            boardHop = -1;
        }
    }

    private CompoundTag casino() { return view.getCompound("casinoState"); }

    /**
     * Catalog lists from the casino state; getList returns an empty list when a key is missing, so
     * callers only need size checks.
     */
    private ListTag cases() { return casino().getCompound("catalog").getList("cases", Tag.TAG_COMPOUND); }

    private ListTag targets() { return casino().getCompound("catalog").getList("targets", Tag.TAG_COMPOUND); }

    private ListTag items() { return casino().getList("items", Tag.TAG_COMPOUND); }

    /**
     * An empty or missing array falls back to a single bet of 1, so bets()[0] and the clamps on
     * betIndex never see a zero-length array.
     */
    private long[] bets() {
        long[] bets = view.getLongArray("bets");
        return bets.length == 0 ? new long[]{1} : bets;
    }

    /**
     * Clamped because betIndex can point past a shortened list; betIndex 5 with three bets returns
     * bets[2].
     */
    private long bet() { return bets()[Mth.clamp(betIndex, 0, bets().length - 1)]; }

    private long credits() { return view.getLong("credits"); }

    /**
     * The three result tags act as one lock, checked by setTab, clickedScaled and
     * renderHoverTooltips.
     */
    private boolean busy() {
        return caseResult != null || upgradeResult != null || boardResult != null;
    }

    /**
     * Fire-and-forget request; its outcome reaches the screen later through onUpdate.
     */
    private void send(int op, int a, int b) {
        PacketDistributor.sendToServer(new ActionPayload(op, a, b));
    }

    private void showMessage(String text, int color) {
        message = text;
        messageColor = color;
        // The message stays for three seconds; renderBg stops drawing it after messageUntil.
        messageUntil = Util.getMillis() + 3000;
    }

    private void floater(String text, SoundEvent sound) {
        floater = text;
        floaterAt = Util.getMillis();
        sounds.play(sound, 1.1f, 0.6f);
    }

    private void setTab(Tab next) {
        // Ignored while a result animation runs, so the player cannot leave a roll halfway
        // through.
        if (busy()) return;
        tab = next;
        lastTab = next;
        SlotMenu.slotsVisible = next == Tab.CASHIER;   // слоты игрока видны только в кассе
        sounds.play(WsSlots.SOUND_TICK.get(), 1.3f, 0.5f);
    }

    private String caseName(CompoundTag item) {
        // Catalog entries carry separate Russian and English names; any language code starting
        // with "ru" picks the Russian one, and every other code picks the English one.
        return minecraft.getLanguageManager().getSelected().startsWith("ru")
                ? item.getString("ru") : item.getString("en");
    }

    private boolean in(double mx, double my, int x, int y, int x2, int y2) {
        // Half-open box test in layout coordinates offset by leftPos and topPos; init zeroes both,
        // so callers effectively pass virtual coordinates.
        return mx >= leftPos + x && mx < leftPos + x2 && my >= topPos + y && my < topPos + y2;
    }

    /* масштабирование экрана под размер окна */
    private Ui.Fit fit = Ui.NONE;

    private static final int CARD = 46;     // ширина ячейки-приза в ленте кейса
    /**
     * Length of the upgrade pointer spin in milliseconds; the outcome effects fire when it ends,
     * and the result clears 2600 ms later.
     */
    private static final int UPGRADE_MS = 3200;

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The backdrop covers the whole window in real pixels before the virtual transform starts.
        // Everything after fit.begin is in virtual units, and the final popPose closes the pose
        // level that fit.begin opened.
        Ui.backdrop(g, width, height);
        fit.begin(g);
        renderScaled(g, (int) fit.vx(mouseX), (int) fit.vy(mouseY), partialTick);
        g.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draws only the casino panel; render has already painted the window backdrop, so the
        // default background is skipped.
        renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Click and scroll positions are converted to virtual coordinates once here, so every
        // handler below works in the 320×252 space.
        return clickedScaled(fit.vx(mouseX), fit.vy(mouseY), button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return scrolledScaled(fit.vx(mouseX), fit.vy(mouseY), scrollX, scrollY);
    }

    /* Перетаскивание предметов слотов: координаты отпускания и перетаскивания, а также дельту
       перетаскивания переводим в виртуальные. */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return super.mouseReleased(fit.vx(mouseX), fit.vy(mouseY), button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag deltas are screen-pixel distances, so they are divided by the scale factor rather
        // than mapped as points.
        return super.mouseDragged(fit.vx(mouseX), fit.vy(mouseY), button, dragX / fit.s(), dragY / fit.s());
    }

    /**
     * The music toggle and tab bar are tested first, so they respond even during animations;
     * setTab itself refuses while busy. A stopped case roll takes every other click, and a running
     * animation swallows clicks. Anything a tab handler does not consume falls through to the base
     * container, which handles slot clicks on the cashier tab.
     */
    private boolean clickedScaled(double mx, double my, int button) {
        if (in(mx, my, W - 20, 3, W - 4, 17)) {      // музыка
            SlotScreen.musicOn = !SlotScreen.musicOn;
            return true;
        }
        for (int i = 0; i < TAB_KEYS.length; i++)
            if (in(mx, my, 4 + i * 45, 22, 4 + i * 45 + 44, 36)) {
                setTab(Tab.values()[i]);
                return true;
            }
        // Once the strip has stopped, a click goes to the result overlay, which either acts on one
        // of its buttons or just dismisses it.
        if (caseResult != null && caseFinished())
            return clickCaseResult(mx, my);
        if (busy()) return true;       // во время анимации клики игнорируются
        boolean handled = switch (tab) {
            case LOBBY -> clickLobby(mx, my);
            case CASES -> clickCases(mx, my);
            case ITEMS -> clickItems(mx, my);
            case UPGRADE -> clickUpgrade(mx, my, button);
            case BOARD -> clickBoard(mx, my);
            case CASHIER -> clickCashier(mx, my);
            case FEED -> false;
        };
        return handled || super.mouseClicked(mx, my, button);
    }

    private boolean scrolledScaled(double mx, double my, double scrollX, double scrollY) {
        // Wheel up moves one row or card back and wheel down one forward. The item scroll is only
        // floored here; renderItems clamps its upper bound on the next frame. Cases stop so that
        // the last four stay visible: with 6 cases, caseScroll runs from 0 to 2.
        final int dir = scrollY > 0 ? -1 : 1;
        if (tab == Tab.ITEMS) itemScroll = Math.max(0, itemScroll + dir);
        else if (tab == Tab.CASES) caseScroll = Mth.clamp(caseScroll + dir, 0, Math.max(0, cases().size() - 4));
        return true;
    }

    // ================================================================== лобби

    /** Тайлы лобби: пять карточек слотов и четыре тайла казино-игр, каждый {x, y, w, h}. */
    private int[][] lobbyTiles() {
        // Big slot tiles sit at x 8, 52, 96, 140 and 184 (42×70), and game tiles at x 8, 63, 118
        // and 173 (53×54). clickLobby and renderLobby share this list, so hit boxes and drawings
        // stay aligned.
        int[][] tiles = new int[9][];
        for (int i = 0; i < 5; i++) tiles[i] = new int[]{8 + i * 44, 42, 42, 70};
        for (int i = 0; i < 4; i++) tiles[5 + i] = new int[]{8 + i * 55, 116, 53, 54};
        return tiles;
    }

    private static final ResourceLocation TILES = WsSlots.id("textures/gui/tiles.png");

    private boolean clickLobby(double mx, double my) {
        int[][] tiles = lobbyTiles();
        for (int i = 0; i < tiles.length; i++) {
            int[] tile = tiles[i];
            if (in(mx, my, tile[0], tile[1], tile[0] + tile[2], tile[1] + tile[3])) {
                // The tile index is the dispatch key: 0–4 are slot game ids passed straight to
                // openSlot, and 5–8 jump to the cases, upgrade, board and cashier tabs.
                switch (i) {
                    case 0, 1, 2, 3, 4 -> openSlot(i);
                    case 5 -> setTab(Tab.CASES);
                    case 6 -> setTab(Tab.UPGRADE);
                    case 7 -> setTab(Tab.BOARD);
                    default -> setTab(Tab.CASHIER);
                }
                return true;
            }
        }
        return false;
    }

    private void openSlot(int gameId) {
        if (gameId == SlotService.GAME_PEARL && !view.getBoolean("pearlOn")) return;   // игра выключена
        // Marking the switch and caching a copy of the state before setScreen lets the next screen
        // start from current data and keeps removed from closing the menu.
        switching = true;
        ClientHandler.lastState = view.copy();
        sounds.play(WsSlots.sfx("whoosh"), 1.0f, 0.5f);
        // Ids from GAME_FLIGHT upward get their own screens: exactly GAME_FLIGHT opens
        // FlightScreen, and any higher id opens ReelScreen with that id.
        if (gameId >= ArcadeService.GAME_FLIGHT) {
            // эти игры открывают собственные экраны
            minecraft.setScreen(gameId == ArcadeService.GAME_FLIGHT
                    ? new FlightScreen(menu, minecraft.player.getInventory(), title)
                    : new ReelScreen(menu, minecraft.player.getInventory(), title, gameId));
            return;
        }
        // The game is only changed while idle. If the server reports another game, an ACT_GAME
        // request is sent, and the cached copy is patched so the state handed over already names
        // the chosen game before the server confirms.
        if (view.getInt("state") == SlotService.IDLE && view.getInt("game") != gameId)
            send(SlotService.ACT_GAME, gameId, 0);
        if (view.getInt("state") == SlotService.IDLE) ClientHandler.lastState.putInt("game", gameId);
        minecraft.setScreen(new SlotScreen(menu, minecraft.player.getInventory(), title));
    }

    // ================================================================== вкладки

    private boolean clickCases(double mx, double my) {
        ListTag cases = cases();
        // Only four catalog cards are visible, starting at caseScroll, placed 76 px apart from x
        // 10; with caseScroll 2, a click on the second card (i 1) selects case 3.
        for (int i = 0; i < 4 && caseScroll + i < cases.size(); i++) {
            int x = 10 + i * 76;
            if (in(mx, my, x, 42, x + 72, 120)) {
                selectedCase = caseScroll + i;
                sounds.play(WsSlots.SOUND_TICK.get(), 1.2f, 0.5f);
                return true;
            }
        }
        // Thin strips left and right of the cards act as scroll arrows, each active only when
        // there is more to show in that direction.
        if (in(mx, my, 4, 42, 10, 120) && caseScroll > 0) {
            caseScroll--;
            return true;
        }
        if (in(mx, my, W - 10, 42, W - 4, 120) && caseScroll + 4 < cases.size()) {
            caseScroll++;
            return true;
        }
        // Guards against a catalog that shrank below selectedCase. A case that cannot be opened
        // shows the open button's own label (price, level requirement or "tomorrow") as the error
        // text.
        if (in(mx, my, 212, 222, 312, 244) && selectedCase < cases.size()) {
            CompoundTag pick = cases.getCompound(selectedCase);
            if (canOpen(pick)) send(CasinoService.ACT_CASE, selectedCase, 0);
            else showMessage(openLabel(pick).getString(), RED);
            return true;
        }
        // Fast mode shortens the next strip roll from 5500 to 1800 ms through caseRollMs.
        if (in(mx, my, 150, 222, 206, 244)) {
            fast = !fast;
            return true;
        }
        return false;
    }

    private boolean clickCaseResult(double mx, double my) {
        // The fresh prize is taken to be the last backpack entry, so Sell sends that index and
        // then falls through to close the overlay.
        int lastIndex = items().size() - 1;
        if (in(mx, my, W / 2 - 90, 210, W / 2 - 10, 230) && lastIndex >= 0)
            send(CasinoService.ACT_SELL, lastIndex, 0);
        else if (in(mx, my, W / 2 + 10, 210, W / 2 + 90, 230)) {
            // The price is read before caseResult is cleared, because the catalog index lives in
            // the result tag. "Again" only sends when credits cover that price; otherwise it just
            // dismisses the overlay.
            long price = cases().getCompound(caseResult.getInt("case")).getLong("price");
            // «Ещё раз»: закрываем результат и открываем кейс снова, если хватает кредитов
            caseResult = null;
            if (credits() >= price) send(CasinoService.ACT_CASE, selectedCase, 0);
            return true;
        }
        caseResult = null;
        return true;
    }

    private boolean clickItems(double mx, double my) {
        ListTag items = items();
        // The grid has 24 cells in three rows of eight, with index = itemScroll*8 + i; itemScroll
        // 1 and i 9 give item 17 at x 50, y 90.
        for (int i = 0; i < 24; i++) {
            int index = itemScroll * 8 + i;
            if (index >= items.size()) break;
            int x = 12 + i % 8 * 38, y = 50 + i / 8 * 40;
            if (in(mx, my, x, y, x + 36, y + 38)) {
                selectedItem = index;
                sounds.play(WsSlots.SOUND_TICK.get(), 1.4f, 0.4f);
                return true;
            }
        }
        // The action buttons need a valid selection and clear it afterwards, so a stale index is
        // not reused once the backpack changes.
        boolean selected = selectedItem >= 0 && selectedItem < items.size();
        if (selected && in(mx, my, W - 170, 192, W - 120, 208)) {
            send(CasinoService.ACT_WITHDRAW, selectedItem, 0);
            selectedItem = -1;
            return true;
        }
        if (selected && in(mx, my, W - 116, 192, W - 64, 208)) {
            send(CasinoService.ACT_SELL, selectedItem, 0);
            selectedItem = -1;
            return true;
        }
        if (selected && in(mx, my, W - 60, 192, W - 8, 208)) {
            upgradeInput = selectedItem;            // предмет сразу — на вход апгрейда
            upgradeTarget = -1;
            setTab(Tab.UPGRADE);
            return true;
        }
        // массовые действия: снять всё / продать всё
        if (in(mx, my, 150, 214, W - 92, 230) && !items.isEmpty()) {
            // Index -1 is the all-items form of both withdraw and sell.
            send(CasinoService.ACT_WITHDRAW, -1, 0);
            selectedItem = -1;
            return true;
        }
        if (in(mx, my, W - 86, 214, W - 8, 230) && !items.isEmpty()) {
            send(CasinoService.ACT_SELL, -1, 0);
            selectedItem = -1;
            return true;
        }
        return false;
    }

    private boolean clickUpgrade(double mx, double my, int button) {
        // The arrows under the input panel cycle through credits and backpack items; the arrows
        // under the target panel step through targets with a nonzero chance.
        if (in(mx, my, 10, 196, 24, 212)) {
            cycleInput(-1);
            return true;
        }
        if (in(mx, my, 84, 196, 98, 212)) {
            cycleInput(1);
            return true;
        }
        if (in(mx, my, 222, 196, 236, 212)) {
            cycleTarget(-1);
            return true;
        }
        if (in(mx, my, 296, 196, 310, 212)) {
            cycleTarget(1);
            return true;
        }
        // The quick-pick buttons look for the target whose value is nearest to input × multiplier.
        double[] mults = {1.5, 2.0, 5.0, 10.0};
        for (int i = 0; i < 4; i++) {
            int x = 222 + i * 22;
            if (in(mx, my, x, 216, x + 20, 228)) {
                targetForMultiplier(mults[i]);
                return true;
            }
        }
        if (in(mx, my, W / 2 - 50, 222, W / 2 + 50, 244)) {
            // Sends only with a target whose chance is positive; the input (item index or negative
            // bet code) and the target index travel as the two payload arguments.
            if (upgradeTarget >= 0 && upgradeChance() > 0)
                send(CasinoService.ACT_UPGRADE, upgradeInput, upgradeTarget);
            return true;
        }
        return false;
    }

    private boolean clickBoard(double mx, double my) {
        if (in(mx, my, 206, 92, 222, 108)) {
            // Bet steps stay within the bet list; the roll request below sends the clamped index,
            // not the amount.
            betIndex = Math.max(0, betIndex - 1);
            return true;
        }
        if (in(mx, my, 296, 92, 312, 108)) {
            betIndex = Math.min(bets().length - 1, betIndex + 1);
            return true;
        }
        if (in(mx, my, W - 114, 116, W - 8, 140)) {
            // Credits are checked locally, so a roll the balance cannot cover shows a message
            // instead of sending a request.
            if (credits() < bet()) showMessage(Component.translatable("message.wsslots.no_credits").getString(), RED);
            else send(CasinoService.ACT_BOARD, Mth.clamp(betIndex, 0, bets().length - 1), 0);
            return true;
        }
        return false;
    }

    private boolean clickCashier(double mx, double my) {
        // слоты кассы — обычные слоты меню, их обрабатывает базовый экран
        return false;
    }

    // ================================================================== апгрейд

    private long inputValue() {
        // Returns the backpack item's "v", or the bet amount decoded from the negative code; an
        // index past the end of either list yields 0.
        if (upgradeInput >= 0) {
            ListTag items = items();
            return upgradeInput < items.size() ? items.getCompound(upgradeInput).getLong("v") : 0;
        }
        long[] bets = bets();
        int betInputIndex = -1 - upgradeInput;
        return betInputIndex < bets.length ? bets[betInputIndex] : 0;
    }

    private double upgradeChance() {
        // Zero when no valid target is chosen; otherwise CasinoService computes the chance from
        // the input and target values plus the server-sent upgradeRtp and upgradeMax.
        if (upgradeTarget < 0 || upgradeTarget >= targets().size()) return 0;
        return CasinoService.upgradeChance(inputValue(),
                targets().getCompound(upgradeTarget).getLong("v"),
                casino().getDouble("upgradeRtp"), casino().getDouble("upgradeMax"));
    }

    private void cycleInput(int dir) {
        // цикл: сначала кредиты (ставки), потом вещи рюкзака
        int total = bets().length + items().size();
        // Inputs form one ring: positions 0 to bets-1 are bets, and the items follow. With 4 bets
        // and 2 items, upgradeInput -4 is position 3, and stepping forward gives position 4, item
        // 0. From item 1 (position 5), floorMod wraps forward to 0, the first bet.
        int position = Math.floorMod(
                (upgradeInput < 0 ? -1 - upgradeInput : bets().length + upgradeInput) + dir,
                Math.max(1, total));
        upgradeInput = position < bets().length ? -1 - position : position - bets().length;
        // The target is cleared because the old choice may have a different or zero chance with
        // the new input.
        upgradeTarget = -1;
        sounds.play(WsSlots.SOUND_TICK.get(), 1.2f, 0.4f);
    }

    private void cycleTarget(int dir) {
        ListTag targets = targets();
        long input = inputValue();
        double rtp = casino().getDouble("upgradeRtp");
        double maxChance = casino().getDouble("upgradeMax");
        // With no target yet, a forward step starts at index 0 and a backward step at the last
        // target. The walk skips targets with zero chance and stops at the list ends without
        // wrapping, so nothing changes when no target qualifies.
        int index = upgradeTarget < 0 ? (dir > 0 ? -1 : targets.size()) : upgradeTarget;
        for (int i = index + dir; i >= 0 && i < targets.size(); i += dir)
            if (CasinoService.upgradeChance(input, targets.getCompound(i).getLong("v"),
                    rtp, maxChance) > 0) {
                upgradeTarget = i;
                sounds.play(WsSlots.SOUND_TICK.get(), 1.4f, 0.4f);
                return;
            }
    }

    private void targetForMultiplier(double multiplier) {
        ListTag targets = targets();
        // For example, input 200 with ×1.5 wants 300. Among targets with a positive chance, the
        // one closest to 300 wins, the first one on ties, and nothing changes if none qualifies.
        long wanted = Math.round(inputValue() * multiplier);
        double rtp = casino().getDouble("upgradeRtp");
        double maxChance = casino().getDouble("upgradeMax");
        int best = -1;
        long bestDiff = Long.MAX_VALUE;
        for (int i = 0; i < targets.size(); i++) {
            long value = targets.getCompound(i).getLong("v");
            if (CasinoService.upgradeChance(inputValue(), value, rtp, maxChance) <= 0) continue;
            long diff = Math.abs(value - wanted);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = i;
            }
        }
        if (best >= 0) upgradeTarget = best;
    }

    // ================================================================== тик и отрисовка

    private void advance() {
        // Runs once per frame from renderScaled, so all animation timing is driven by render
        // calls. Sounds are ticked here too, and music plays only while the toggle is on.
        long now = Util.getMillis();
        sounds.tick();
        if (SlotScreen.musicOn) sounds.music(SlotSounds.SKY, 0.6f);
        // The step is capped at 50 ms, so the first frame (lastTick 0) or a stall does not fling
        // particles across the screen.
        float dt = Math.min(0.05f, (now - lastTick) / 1000f);
        lastTick = now;
        Iterator<Particle> iterator = particles.iterator();
        // Particles are records, so the survivors are rebuilt into a new list with position moved
        // by velocity and a 120 px/s² downward pull, then swapped in.
        List<Particle> alive = new ArrayList<>();
        while (iterator.hasNext()) {
            Particle particle = iterator.next();
            if (now - particle.born() > particle.life()) continue;
            alive.add(new Particle(particle.x() + particle.vx() * dt, particle.y() + particle.vy() * dt,
                    particle.vx(), particle.vy() + 120 * dt, particle.color(),
                    particle.born(), particle.life(), particle.size()));
        }
        particles.clear();
        particles.addAll(alive);

        // Upgrade timeline: at UPGRADE_MS the outcome is marked done and its effect plays once;
        // the tag is dropped 2600 ms later, which unlocks the screen.
        if (caseResult != null) caseTick(now);
        if (upgradeResult != null && now - animStart > UPGRADE_MS + 2600) upgradeResult = null;
        if (upgradeResult != null && !upgradeResult.getBoolean("done") && now - animStart > UPGRADE_MS) {
            upgradeResult.putBoolean("done", true);
            if (upgradeResult.getBoolean("win")) {
                sounds.bigWin();
                burst(160, 128, GREEN, 60);
            } else {
                sounds.abyss();
                burst(160, 128, RED, 20);
            }
        }
        if (boardResult != null) boardTick(now);
    }

    /**
     * Strip roll duration in milliseconds.
     */
    private long caseRollMs() { return fast ? 1800 : 5500; }

    private boolean caseFinished() {
        // Lets the click handler tell a stopped strip, which accepts result clicks, from one still
        // rolling.
        return caseResult != null && Util.getMillis() - animStart >= caseRollMs();
    }

    private void caseTick(long now) {
        // Progress is capped at 1. The tick sound plays each time the strip crosses into a new 46
        // px card, but not after it has stopped.
        double progress = Math.min(1, (double) (now - animStart) / caseRollMs());
        int cell = (int) (stripPos(progress) / CARD);
        if (cell != lastStripCell && progress < 1) {
            lastStripCell = cell;
            sounds.play(WsSlots.SOUND_TICK.get(), 1.5f + random.nextFloat() * 0.2f, 0.35f);
        }
        // The done flag makes the win sound and burst fire once. The prize-to-price ratio picks
        // the sound: with price 100, a prize of 250 gives 2.5 and so bigWin with 80 particles,
        // while a prize of 50 gives 0.5 and a plain jingle with 30.
        if (progress >= 1 && !caseResult.getBoolean("done")) {
            caseResult.putBoolean("done", true);
            long prize = caseResult.getCompound("prize").getLong("v");
            double ratio = (double) prize / Math.max(1, cases().getCompound(caseResult.getInt("case")).getLong("price"));
            if (ratio >= 10) sounds.jackpot();
            else if (ratio >= 2) sounds.bigWin();
            else sounds.winJingle(ratio, false);
            burst(160, 112, rarityColor(prize), ratio >= 2 ? 80 : 30);
        }
    }

    /** Кубический ease-out: позиция ленты в пикселях. Лента встаёт на середину ячейки 38
     *  со сдвигом jitter, который зависит от старта анимации, а не от случайности кадра. */
    private double stripPos(double progress) {
        // The travel distance is STRIP_PRIZE whole cards plus half a card plus jitter, scaled by
        // 1-(1-p)^3; at p 0.5 the strip has covered 87.5% of it.
        return (CasinoService.STRIP_PRIZE * CARD + CARD / 2 + jitter()) * (1 - Math.pow(1 - progress, 3));
    }

    private double jitter() {
        if (caseResult == null) return 0;
        // Depends only on animStart and the strip length, so it stays the same across frames. For
        // a positive start time it lies in -15..14, inside the 23 px half-card, so the marker
        // stays on the prize card.
        return (animStart + caseResult.getIntArray("strip").length * 7919L) % 30 - 15;
    }

    /** Доска: каждый бросок длится 1400 мс — звук броска, шаги фишки по клеткам, сигнал
     *  приземления; после последнего броска — итог. */
    private void boardTick(long now) {
        final int[] squares = boardResult.getIntArray("squares");
        long elapsed = now - animStart;
        // Throw index from elapsed time: 3000 ms in is throw 2, 200 ms into it. The burst sound
        // plays once as each throw starts.
        int currentThrow = (int) (elapsed / 1400L);
        if (currentThrow != boardThrow && currentThrow < squares.length) {
            boardThrow = currentThrow;
            sounds.play(WsSlots.SOUND_BURST.get(), 0.9f, 0.6f);
        }
        // шаги фишки: через 500 мс после броска, по 90 мс на клетку
        long localMs = elapsed % 1400L;
        if (currentThrow < squares.length) {
            int hops = hopsFor(currentThrow);
            // Hops so far: before 500 ms the negative quotient is floored to 0. With dice 3 and 4,
            // the token takes 7 hops and lands at 500 + 630 = 1130 ms.
            int hop = (int) Math.min(hops, Math.max(0, (localMs - 500) / 90));
            if (hop != boardHop && localMs > 500) {
                boardHop = hop;
                sounds.play(WsSlots.SOUND_TICK.get(), 1f + hop * 0.05f, 0.4f);
                if (hop == hops) {   // приземлились: сигнал зависит от выигрыша клетки
                    // Landing values are read as hundredths of a multiplier. 200 or more gets a
                    // win jingle and a gold burst, 0 gets the abyss sound, and anything else gets
                    // a tone that rises with the value.
                    long value = boardResult.getLongArray("values")[currentThrow];
                    if (value >= 200) sounds.winJingle(value / 100.0, true);
                    else if (value == 0) sounds.play(WsSlots.SOUND_ABYSS.get(), 1.2f, 0.4f);
                    else sounds.play(WsSlots.SOUND_TONE.get(), 1f + value / 400f, 0.5f);
                    int[] cell = boardCell(squares[currentThrow]);
                    burst(cell[0] + 13, cell[1] + 13, value >= 200 ? GOLD : CYAN, 10);
                }
            }
        } else if (!boardResult.getBoolean("done")) {
            // After the last throw the total is judged once: five times the bet or more plays
            // bigWin, and a smaller win plays a jingle scaled by win/bet. The bet is floored at 1
            // so the division cannot hit zero.
            boardResult.putBoolean("done", true);
            long win = boardResult.getLong("win");
            long bet = Math.max(1, boardResult.getLong("bet"));
            if (win >= bet * 5) {
                sounds.bigWin();
                burst(96, 128, GOLD, 70);
            } else if (win > 0) sounds.winJingle((double) win / bet, false);
        }
        // The tag is dropped 2600 ms after the last throw slot ends, which releases the busy lock.
        if (elapsed > squares.length * 1400L + 2600) boardResult = null;
    }

    /** Суммарный шаг броска — чтобы фишка доскакала ровно до результата сервера */
    private int hopsFor(int throwIndex) {
        // Dice are stored in pairs per throw, so throw i uses entries 2i and 2i+1.
        final int[] dice = boardResult.getIntArray("dice");
        return dice[throwIndex * 2] + dice[throwIndex * 2 + 1];
    }

    /** Клетка фишки: без броска — позиция с сервера, во время ролла — шаг за шагом к результату. */
    private int boardToken(long now) {
        // When idle the token shows the server position. During a roll it starts from "from" on
        // the first throw and from the previous landing square afterwards, adding hops on the same
        // timing as boardTick and wrapping modulo BoardMath.SIZE past the start square.
        if (boardResult == null) return casino().getInt("boardPos");
        final int[] squares = boardResult.getIntArray("squares");
        long elapsed = now - animStart;
        int currentThrow = (int) (elapsed / 1400L);
        if (currentThrow >= squares.length) return squares[squares.length - 1];
        int base = currentThrow == 0 ? boardResult.getInt("from") : squares[currentThrow - 1];
        long localMs = elapsed % 1400L;
        return (base + (int) Math.min(hopsFor(currentThrow),
                Math.max(0, (localMs - 500) / 90))) % BoardMath.SIZE;
    }

    /**
     * Each particle flies at a random angle with a speed of 40 to 180 px/s, pushed 60 px/s upward,
     * lives 700 to 1599 ms and is 1 to 3 px wide. One in three is white, and the rest split evenly
     * between gold and the given colour.
     */
    private void burst(int x, int y, int color, int amount) {
        long now = Util.getMillis();
        for (int i = 0; i < amount; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double speed = 40 + random.nextDouble() * 140;
            int particleColor = random.nextInt(3) == 0 ? WHITE
                    : random.nextInt(2) == 0 ? GOLD : color;
            particles.add(new Particle(x, y, (float) (Math.cos(angle) * speed),
                    (float) (Math.sin(angle) * speed - 60), particleColor, now, 700 + random.nextInt(900),
                    1 + random.nextInt(3)));
        }
    }

    /** Рисуем в виртуальных координатах 320×252 (масштаб уже в матрице). */
    private void renderScaled(GuiGraphics g, int mx, int my, float partialTick) {
        advance();
        // The base render draws the panel through renderBackground and renderBg, then the menu
        // slots. The overlay is lifted to z 300 so the case roll and particles cover slots and
        // items.
        super.render(g, mx, my, partialTick);            // фон, слоты меню
        g.pose().pushPose();
        final int ox = leftPos, oy = topPos;
        g.pose().translate(ox, oy, 300);
        if (caseResult != null) renderCaseRoll(g, Util.getMillis(), mx, my);
        renderParticles(g);
        g.pose().popPose();

        // Slot tooltips from the base screen come first, then the custom tooltips for backpack and
        // prize cells.
        renderTooltip(g, mx, my);                        // тултипы поверх всего
        renderHoverTooltips(g, mx, my);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) { }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        long now = Util.getMillis();
        g.pose().pushPose();
        g.pose().translate(leftPos, topPos, 0);
        final int lx = mx - leftPos, ly = my - topPos;
        RenderSystem.enableBlend();
        // The panel image comes from a W*2 by H*2 texel region of the 1024-square atlas, drawn
        // shrunk into the virtual W×H.
        g.blit(TEX, 0, 0, W, H, 0, 0, W * 2, H * 2, TEX_W, TEX_H);

        renderBulbs(g, now);
        renderTopBar(g, now, lx, ly);
        renderTabs(g, lx, ly);

        // Only the active tab's content is drawn; the feed tab reuses renderFeed at nearly full
        // width with up to ten rows.
        switch (tab) {
            case LOBBY -> renderLobby(g, now, lx, ly);
            case CASES -> renderCases(g, now, lx, ly);
            case ITEMS -> renderItems(g, now, lx, ly);
            case UPGRADE -> renderUpgrade(g, now, lx, ly);
            case BOARD -> renderBoard(g, now, lx, ly);
            case FEED -> renderFeed(g, now, 6, 42, W - 12, H - 48, 10);
            case CASHIER -> renderCashier(g, now, lx, ly);
        }

        // The status bar is drawn across the bottom of the panel until messageUntil passes.
        if (message != null && now < messageUntil) {
            g.fill(6, H - 22, W - 6, H - 6, 0xE0201030);
            small(g, Component.literal(message), W / 2, H - 18, messageColor, 1f, W - 20);
        }
        g.pose().popPose();
    }

    private void renderBulbs(GuiGraphics g, long now) {
        // Bulbs sit every 16 px, and every fourth one is lit, with the pattern shifting one bulb
        // every 160 ms. n keeps counting across the bottom row, so its pattern is offset from the
        // top one.
        int phase = (int) (now / 160);
        // бегущие огни по верхней и нижней кромке
        int n = 0;
        for (int x = 8; x < W - 4; x += 16, n++) bulb(g, x, 1, (n + phase) % 4 == 0);
        for (int x = 8; x < W - 4; x += 16, n++) bulb(g, x, H - 3, (n + phase) % 4 == 0);
    }

    private void bulb(GuiGraphics g, int x, int y, boolean lit) {
        g.fill(x - 1, y, x + 2, y + 2, lit ? 0xFFFFF3B0 : 0xFF8A5A12);
        // Lit bulbs get a translucent halo one pixel larger on each side.
        if (lit) g.fill(x - 2, y - 1, x + 3, y + 3, 0x50FFE58A);
    }

    private void renderTopBar(GuiGraphics g, long now, int lx, int ly) {
        small(g, Component.translatable("gui.wsslots.casino_title"), 56, 7, GOLD, 0.8f, 100);
        int level = Math.max(1, view.getInt("level"));
        // levelTo is forced above levelFrom so the division never hits zero. With levelFrom 100,
        // levelTo 300 and xp 200, progress is 0.5 and the bar fills 18 of its 36 px.
        long levelFrom = view.getLong("levelFrom"), levelTo = Math.max(levelFrom + 1, view.getLong("levelTo"));
        long xp = view.getLong("xp");
        g.fill(110, 4, 150, 18, 0xFF2A2350);
        frame(g, 110, 4, 40, 14, 0xFFBA7517);
        small(g, Component.translatable("gui.wsslots.level", level), 130, 6, 0xFFFFE58A, 0.7f, 38);
        float progress = Mth.clamp((float) (xp - levelFrom) / (levelTo - levelFrom), 0, 1);
        g.fill(112, 14, 148, 16, 0xFF140A26);
        g.fill(112, 14, 112 + (int) (36 * progress), 16, GREEN);

        long[] jackpots = view.getCompound("casino").getLongArray("jackpots");
        // The jackpot line appears only when exactly three tiers arrive, and it shows the third
        // one.
        if (jackpots.length == 3) {
            float pulse = 1 + 0.05f * Mth.sin(now / 200f);
            g.pose().pushPose();
            g.pose().translate(196, 11, 0);
            g.pose().scale(0.8f * pulse, 0.8f * pulse, 1);
            g.drawCenteredString(font, Component.translatable("gui.wsslots.jackpot_line",
                    SlotScreen.compact(jackpots[2])), 0, -4, 0xFFFFE58A);
            g.pose().popPose();
        }

        String credit = SlotScreen.compact(credits());
        // The credit box grows with the text; the extra 22 px hold the coin icon and padding.
        int width = font.width(credit) + 22;
        g.fill(W - 24 - width, 4, W - 24, 18, 0xFF085041);
        frame(g, W - 24 - width, 4, width, 14, 0xFF5DCAA5);
        g.blit(SPRITES, W - 22 - width, 5, 12, 12, 192, 64, 64, 64, 512, 512);
        g.drawString(font, credit, W - 6 - width, 7, 0xFF9FE1CB, false);
        if (floater != null && now - floaterAt < 1500) {
            float t = (now - floaterAt) / 1500f;
            // The floater drifts 8 px down and fades over 1.5 s. OR-ing 8 keeps the alpha at 8 or
            // more. Text starting with "+" is green, and anything else is gold.
            g.drawString(font, floater, W - 24 - width, (int) (20 + t * 8),
                    argb((int) (255 * (1 - t)) | 8, floater.startsWith("+") ? 0x7CFF8A : 0xFFD25A), true);
        }
        g.drawString(font, SlotScreen.musicOn ? "♫" : "·", W - 16, 7,
                SlotScreen.musicOn ? GOLD : 0xFF888780, true);
    }

    private void renderTabs(GuiGraphics g, int lx, int ly) {
        for (int i = 0; i < TAB_KEYS.length; i++) {
            int x = 4 + i * 45;
            boolean active = tab.ordinal() == i;
            // in() subtracts leftPos and topPos, so the local mouse coordinates are shifted back
            // before the test.
            boolean hover = in(lx + leftPos, ly + topPos, x, 22, x + 44, 36);
            g.fill(x, 22, x + 44, 36, active ? 0xFFBA7517 : (hover ? 0xFF534AB7 : 0xFF2A2350));
            frame(g, x, 22, 44, 14, active ? GOLD : 0xFF534AB7);
            small(g, Component.translatable("gui.wsslots.tab_" + TAB_KEYS[i]), x + 22, 25,
                    active ? 0xFF412402 : WHITE, 0.85f, 42);
        }
    }

    // ──────────────────────────────── лобби: большие слоты и казино-игры

    private void renderLobby(GuiGraphics g, long now, int lx, int ly) {
        // slotTitles and accent are indexed by tile index, in the same order as lobbyTiles and the
        // clickLobby dispatch.
        final String[] slotTitles = {"gui.wsslots.title", "gui.wsslots.title_pearl",
                "gui.wsslots.title_flight", "gui.wsslots.title_front", "gui.wsslots.title_bobr",
                "gui.wsslots.tab_cases", "gui.wsslots.tab_upgrade", "gui.wsslots.tab_board",
                "gui.wsslots.tab_cashier"};
        final int[] accent = {0x5CB8FF, 0x5CE0D0, 0x7CC8FF, 0xFF6B4A, 0xFF3AB0,
                0xE07CFF, 0x5CFF9A, 0xFFA43C, 0xFFD25A};
        int[][] tiles = lobbyTiles();
        for (int i = 0; i < tiles.length; i++) {
            int[] tile = tiles[i];
            boolean big = i < 5;
            int headerH = big ? 46 : 34;
            boolean hover = lx >= tile[0] && lx < tile[0] + tile[2]
                    && ly >= tile[1] && ly < tile[1] + tile[3];
            // Hovered tiles grow 7% around their centre: translate to the centre, scale, then
            // translate back by half the size.
            float s = hover ? 1.07f : 1f;
            g.pose().pushPose();
            g.pose().translate(tile[0] + tile[2] / 2f, tile[1] + tile[3] / 2f, 0);
            g.pose().scale(s, s, 1);
            g.pose().translate(-tile[2] / 2f, -tile[3] / 2f, 0);

            if (hover) glowFrame(g, -2, -2, tile[2] + 4, tile[3] + 4, accent[i], now);

            // шапка тайла: кадр 140×92 из атласа casino.png или из полосы tiles.png
            int art = i < 2 ? i : i >= 5 ? i - 3 : -1;
            if (art >= 0) {
                int cropX = big ? 28 : 0;
                g.blit(TEX, 0, 0, tile[2], headerH, art * 160 + cropX, 512, 140 - cropX * 2, 92, 1024, 1024);
            } else {
                int cropX = 28;
                g.blit(TILES, 0, 0, tile[2], headerH, (i - 2) * 160 + cropX, 0, 140 - cropX * 2, 92, 512, 128);
            }
            // Offsetting the time by i*700 staggers the shine sweep across the tiles.
            shine(g, 0, 0, tile[2], headerH, now + i * 700);

            g.fill(0, headerH, tile[2], tile[3], 0xF01E1A45);
            g.fill(0, headerH, tile[2], headerH + 1, 0xFF000000 | accent[i]);
            small(g, Component.translatable(slotTitles[i]), tile[2] / 2,
                    headerH + (big ? 7 : 6), WHITE, 0.8f, tile[2] - 3);

            frame(g, 0, 0, tile[2], tile[3], hover ? 0xFF000000 | accent[i] : 0xFF8A5A12);
            if (i >= 2 && i <= 4) {   // новые игры помечаем «NEW»
                float pulse = 0.9f + 0.1f * Mth.sin(now / 200f + i);
                g.pose().pushPose();
                g.pose().translate(tile[2] - 9, 5, 0);
                g.pose().scale(pulse, pulse, 1);
                g.fill(-9, -4, 9, 5, 0xFFE0203A);
                g.drawCenteredString(font, "NEW", 0, -3, WHITE);
                g.pose().popPose();
            }
            g.pose().popPose();
        }

        // панель джекпотов
        g.fill(8, 174, 226, 226, 0xE0201000);
        glowFrame(g, 8, 174, 218, 52, GOLD, now);
        // Jackpot panel: three tiers when present, with the top tier pulsing, otherwise a disabled
        // notice.
        long[] jackpots = view.getCompound("casino").getLongArray("jackpots");
        small(g, Component.translatable("gui.wsslots.jackpot_banner"), 117, 178, GOLD, 1f, 210);
        if (jackpots.length == 3) {
            String[] tierKeys = {"gui.wsslots.jackpot_0", "gui.wsslots.jackpot_1", "gui.wsslots.jackpot_2"};
            for (int i = 0; i < 3; i++) {
                int x = 44 + i * 73;
                small(g, Component.translatable(tierKeys[i]), x, 192, MUTED, 0.8f, 70);
                float scale = i == 2 ? 1.2f + 0.06f * Mth.sin(now / 180f) : 1f;
                small(g, Component.literal(SlotScreen.compact(jackpots[i])), x, 204,
                        i == 2 ? 0xFFFFE58A : WHITE, scale, 72);
            }
        } else small(g, Component.translatable("gui.wsslots.jackpot_off"), 117, 198, MUTED, 0.8f, 210);

        // живая лента в правой колонке
        g.fill(230, 42, W - 6, 226, PANEL);
        frame(g, 230, 42, 84, 184, 0xFF534AB7);
        // The live dot toggles every 500 ms.
        g.fill(234, 47, 238, 51, now / 500 % 2 == 0 ? 0xFFFF4040 : 0xFF801010);
        small(g, Component.translatable("gui.wsslots.live"), 274, 46, PINK, 0.8f, 70);
        renderFeed(g, now, 232, 56, 80, 168, 6);
    }

    private void renderFeed(GuiGraphics g, long now, int x, int y, int w, int h, int maxLines) {
        int drawn = 0;
        int rowH = w < 150 ? 27 : 20;   // узкая лента — в две строки, широкая — в одну
        for (Spectators.Show show : Spectators.feed()) {
            // Stops at maxLines, or when the next row would overflow the height h.
            if (drawn >= maxLines || (drawn + 1) * rowH > h) break;
            int rowY = y + drawn * rowH;
            CompoundTag tag = show.tag();
            g.fill(x, rowY, x + w, rowY + rowH - 2, drawn % 2 == 0 ? 0x60302860 : 0x40302860);

            // иконка — выигранная вещь
            ItemStack icon = feedIcon(tag);
            if (!icon.isEmpty()) g.renderItem(icon, x + 2, rowY + (rowH - 18) / 2);

            Component text = feedLine(tag);
            if (w < 150) {   // две строки на узком поле: ник / событие
                small(g, Component.literal(tag.getString("player")),
                        x + 20 + (w - 22) / 2, rowY + 3, GOLD, 0.7f, w - 22);
                small(g, text, x + 20 + (w - 22) / 2, rowY + 13, WHITE, 0.6f, w - 22);
            } else {
                g.drawString(font, tag.getString("player"), x + 22, rowY + 2, GOLD, false);
                small(g, text, x + 22 + (w - 24) / 2, rowY + 11, WHITE, 0.75f, w - 26);
                // The age compares wall-clock time with the event's "at" stamp and shows seconds
                // below a minute and whole minutes after that.
                long ago = (System.currentTimeMillis() - tag.getLong("at")) / 1000;
                String age = ago < 60 ? ago + "s" : (ago / 60) + "m";
                g.drawString(font, age, x + w - font.width(age) - 3, rowY + 2, MUTED, false);
            }
            drawn++;
        }
        if (drawn == 0) small(g, Component.translatable("gui.wsslots.feed_empty"),
                x + w / 2, y + 10, MUTED, 0.75f, w - 4);
    }

    private ItemStack feedIcon(CompoundTag tag) {
        // Icon by event kind: the prize or upgrade target as an item, a map for board rolls and a
        // gold nugget for any other kind.
        return switch (tag.getString("kind")) {
            case "case" -> Spectators.stack(tag.getCompound("prize"));
            case "upgrade" -> Spectators.stack(tag.getCompound("target"));
            case "board" -> new ItemStack(Items.MAP);
            default -> new ItemStack(Items.GOLD_NUGGET);   // слоты
        };
    }

    static Component feedLine(CompoundTag tag) {
        // Builds the localised line for each kind; the upgrade chance is shown as a rounded
        // percentage, so 0.256 becomes 26.
        return switch (tag.getString("kind")) {
            case "case" -> Component.translatable("gui.wsslots.feed_case",
                    Spectators.stack(tag.getCompound("prize")).getHoverName(),
                    SlotScreen.compact(tag.getCompound("prize").getLong("v")));
            case "upgrade" -> Component.translatable(
                    tag.getBoolean("win") ? "gui.wsslots.feed_up_win" : "gui.wsslots.feed_up_lose",
                    Spectators.stack(tag.getCompound("target")).getHoverName(),
                    Math.round(tag.getDouble("chance") * 100));
            case "board" -> Component.translatable("gui.wsslots.feed_board",
                    SlotScreen.compact(tag.getLong("win")));
            default -> Component.translatable("gui.wsslots.feed_slot",
                    Component.translatable(SlotScreen.titleKey(tag.getInt("game"))),
                    SlotScreen.compact(tag.getLong("win")));
        };
    }

    // ──────────────────────────────── кейсы

    private void renderCases(GuiGraphics g, long now, int lx, int ly) {
        final ListTag cases = cases();
        if (cases.isEmpty()) {
            small(g, Component.translatable("gui.wsslots.no_cases"), W / 2, 100, MUTED, 1, W - 20);
            return;
        }
        // Clamped every frame because the catalog may shrink after an update.
        selectedCase = Mth.clamp(selectedCase, 0, cases.size() - 1);
        if (caseScroll > 0) g.drawString(font, "<", 4, 76, GOLD, true);
        if (caseScroll + 4 < cases.size()) g.drawString(font, ">", W - 9, 76, GOLD, true);

        for (int i = 0; i < 4 && caseScroll + i < cases.size(); i++) {
            int index = caseScroll + i;
            CompoundTag catalogCase = cases.getCompound(index);
            int x = 10 + i * 76, y = 42;
            int color = catalogCase.getInt("color");
            boolean selected = index == selectedCase;
            boolean hover = lx >= x && lx < x + 72 && ly >= y && ly < y + 78;
            g.fillGradient(x, y, x + 72, y + 78,
                    0xFF000000 | brighten(color, 40), 0xFF000000 | darken(color, 70));
            shine(g, x, y, 72, 78, now + index * 900);
            ItemStack preview = bestPrize(catalogCase);
            // The preview is the most valuable prize; it bobs by 2 px and grows when the card is
            // selected or hovered.
            itemScaled(g, preview, x + 36, (int) (y + 30 + Mth.sin((now + index * 400) / 400f) * 2),
                    selected || hover ? 2.6f : 2.2f);
            small(g, Component.literal(caseName(catalogCase)), x + 36, y + 55, WHITE, 0.75f, 70);
            g.fill(x + 6, y + 65, x + 66, y + 76, 0xC0000000);
            // Daily cases show their price label in green.
            small(g, priceLabel(catalogCase), x + 36, y + 67,
                    catalogCase.getBoolean("daily") ? GREEN : GOLD, 0.75f, 58);
            if (selected) glowFrame(g, x - 1, y - 1, 74, 80, GOLD, now);
            else frame(g, x, y, 72, 78, hover ? WHITE : 0xFF000000);
        }

        CompoundTag shown = cases.getCompound(selectedCase);
        g.fill(6, 126, W - 6, 218, PANEL);
        small(g, Component.translatable("gui.wsslots.case_contents", caseName(shown)),
                W / 2, 129, GOLD, 0.85f, W - 20);
        ListTag prizes = shown.getList("prizes", Tag.TAG_COMPOUND);
        // Up to 18 prizes in two rows of nine, 34 px apart, each with a rarity bar and its drop
        // chance.
        for (int i = 0; i < prizes.size() && i < 18; i++) {
            CompoundTag prize = prizes.getCompound(i);
            int x = 10 + i % 9 * 34, y = 140 + i / 9 * 38;
            long price = prize.getLong("v");
            g.fill(x, y, x + 32, y + 34, 0xFF1E1A45);
            g.fill(x, y + 31, x + 32, y + 34, 0xFF000000 | rarityColor(price));
            ItemStack stack = Spectators.stack(prize);
            g.renderItem(stack, x + 8, y + 3);
            g.renderItemDecorations(font, stack, x + 8, y + 3);
            small(g, Component.literal(pct(prize.getDouble("chance"))), x + 16, y + 22,
                    MUTED, 0.6f, 32);
        }
        button(g, 150, 222, 56, 22,
                Component.translatable(fast ? "gui.wsslots.fast_on" : "gui.wsslots.fast_off").getString(),
                true, in(lx + leftPos, ly + topPos, 150, 222, 206, 244), fast ? 0xFFBA7517 : 0xFF3C3489);
        boolean openable = canOpen(shown);
        button(g, 212, 222, 100, 22, openLabel(shown).getString(), openable,
                in(lx + leftPos, ly + topPos, 212, 222, 312, 244), 0xFF993556);
    }

    private boolean dailyLocked(CompoundTag theCase) {
        // The level is treated as at least 1, matching the top bar display.
        return theCase.getBoolean("daily")
                && Math.max(1, view.getInt("level")) < theCase.getInt("minLevel");
    }

    private boolean dailyDone(CompoundTag theCase, int caseIndex) {
        if (!theCase.getBoolean("daily")) return false;
        // A daily case counts as done when its id appears as a key in casinoState.dailyDone.
        return casino().getCompound("dailyDone").contains(theCase.getString("id"));
    }

    private boolean canOpen(CompoundTag theCase) {
        // Daily cases ignore the price and depend only on level and today's opening; paid cases
        // need enough credits.
        if (theCase.getBoolean("daily"))
            return !dailyLocked(theCase) && !dailyDone(theCase, selectedCase);
        return credits() >= theCase.getLong("price");
    }

    private Component priceLabel(CompoundTag theCase) {
        // Shows the price for paid cases, the required level for locked daily ones and the free
        // label otherwise.
        if (!theCase.getBoolean("daily"))
            return Component.literal(SlotScreen.compact(theCase.getLong("price")));
        if (dailyLocked(theCase))
            return Component.translatable("gui.wsslots.level", theCase.getInt("minLevel"));
        return Component.translatable("gui.wsslots.daily_free");
    }

    private Component openLabel(CompoundTag theCase) {
        // Runs the same checks as canOpen in the same order, so the button label explains why
        // opening is refused.
        if (!theCase.getBoolean("daily"))
            return Component.translatable("gui.wsslots.open_case",
                    SlotScreen.compact(theCase.getLong("price")));
        if (dailyLocked(theCase))
            return Component.translatable("gui.wsslots.daily_need", theCase.getInt("minLevel"));
        if (dailyDone(theCase, selectedCase))
            return Component.translatable("gui.wsslots.daily_tomorrow");
        return Component.translatable("gui.wsslots.daily_open");
    }

    private ItemStack bestPrize(CompoundTag theCase) {
        // The highest "v" wins and ties keep the earlier prize; an empty list gives an empty
        // stack, which itemScaled skips.
        ListTag prizes = theCase.getList("prizes", Tag.TAG_COMPOUND);
        CompoundTag best = null;
        for (Tag tag : prizes)
            if (best == null || ((CompoundTag) tag).getLong("v") > best.getLong("v"))
                best = (CompoundTag) tag;
        return best == null ? ItemStack.EMPTY : Spectators.stack(best);
    }

    private void renderCaseRoll(GuiGraphics g, long now, int mx, int my) {
        // Drawn inside renderScaled's z-300 layer, so it covers the tab content and slots.
        CompoundTag theCase = cases().getCompound(caseResult.getInt("case"));
        ListTag prizes = theCase.getList("prizes", Tag.TAG_COMPOUND);
        int[] strip = caseResult.getIntArray("strip");
        double progress = Math.min(1, (double) (now - animStart) / caseRollMs());

        final int dark = 0xF00A0618;
        g.fill(4, 38, W - 4, H - 4, dark);
        small(g, Component.literal(caseName(theCase)), W / 2, 44,
                0xFF000000 | brighten(theCase.getInt("color"), 60), 1f, W - 20);

        // лента + центральная метка
        int stripY = 64, stripH = 64;
        g.fill(6, stripY - 2, W - 6, stripY + stripH + 2, 0xFF140A26);
        // The scissor, given virtual coordinates, clips the cards to the strip rectangle.
        fit.scissor(g, 6, stripY - 2, W - 6, stripY + stripH + 2);
        double position = stripPos(progress);
        for (int i = 0; i < strip.length; i++) {
            // Card i's left edge is W/2 - position + i*CARD. At rest, position is STRIP_PRIZE*46 +
            // 23 + jitter, so the prize card spans the centre line with the marker 23 + jitter px
            // inside it; jitter 10 puts the marker at 33 of 46.
            int x = (int) (W / 2 - position + i * CARD);
            // Cards fully outside the panel are skipped.
            if (x < -CARD || x > W) continue;
            // Strip entries outside the prize list fall back to the won prize.
            final CompoundTag prize = strip[i] >= 0 && strip[i] < prizes.size()
                    ? prizes.getCompound(strip[i]) : caseResult.getCompound("prize");
            // The card under the marker is always drawn as the server's prize, whatever
            // strip[STRIP_PRIZE] holds, so the stop matches the result.
            int cellIndex = CasinoService.STRIP_PRIZE;   // ячейка, на которой останавливается лента
            CompoundTag drawn = i == cellIndex ? caseResult.getCompound("prize") : prize;
            int color = rarityColor(drawn.getLong("v"));
            g.fillGradient(x + 1, stripY, x + CARD - 1, stripY + stripH,
                    0xFF000000 | darken(color, 60), 0xFF140A26);
            g.fill(x + 1, stripY + stripH - 3, x + CARD - 1, stripY + stripH, 0xFF000000 | color);
            itemScaled(g, Spectators.stack(drawn), x + CARD / 2, stripY + 28, 1.8f);
        }
        g.disableScissor();
        // Gold marker line with caps above and below, drawn after the scissor is disabled so it
        // reaches past the strip.
        g.fill(W / 2 - 1, stripY - 6, W / 2 + 1, stripY + stripH + 6, GOLD);
        g.fill(W / 2 - 4, stripY - 6, W / 2 + 4, stripY - 3, GOLD);
        g.fill(W / 2 - 4, stripY + stripH + 3, W / 2 + 4, stripY + stripH + 6, GOLD);

        if (progress >= 1) {
            CompoundTag prize = caseResult.getCompound("prize");
            long value = prize.getLong("v");
            int color = rarityColor(value);
            // Milliseconds since the strip stopped, which drives the pop-in.
            long since = now - animStart - caseRollMs();
            rays(g, W / 2, 168, color, now);
            float appear = Math.min(1, since / 350f);
            // Back-out easing over 350 ms: eased is 0 at the start, about 1.08 at appear 0.7 and
            // exactly 1 at the end, so the prize overshoots before settling at 3.2×.
            float eased = 1 + 2.70158f * (appear - 1) * (appear - 1) * (appear - 1)
                    + 1.70158f * (appear - 1) * (appear - 1);   // вылет с перелётом
            itemScaled(g, Spectators.stack(prize), W / 2, 162, 3.2f * eased);
            ItemStack stack = Spectators.stack(prize);
            small(g, stack.getHoverName().copy()
                            .append(stack.getCount() > 1 ? " x" + stack.getCount() : ""),
                    W / 2, 186, 0xFF000000 | color, 1f, W - 20);
            small(g, Component.translatable("gui.wsslots.prize_value", SlotScreen.fmt(value)), W / 2, 198, GOLD, 0.9f, W - 20);

            // сразу — что игрок получит за продажу
            long sellValue = Math.round(value * casino().getDouble("sellRate"));
            // Hover is tested against local coordinates directly here rather than through in().
            int lx = mx - leftPos, ly = my - topPos;
            button(g, W / 2 - 90, 210, 80, 20,
                    Component.translatable("gui.wsslots.sell_for",
                            SlotScreen.compact(sellValue)).getString(), true,
                    lx >= W / 2 - 90 && lx < W / 2 - 10 && ly >= 210 && ly < 230, 0xFF0F6E56);
            button(g, W / 2 + 10, 210, 80, 20,
                    Component.translatable("gui.wsslots.again").getString(),
                    credits() >= theCase.getLong("price"), lx >= W / 2 + 10 && lx < W / 2 + 90
                            && ly >= 210 && ly < 230, 0xFF993556);
            small(g, Component.translatable("gui.wsslots.kept_hint"), W / 2, 236, MUTED, 0.7f, W - 20);
        }
    }

    // ──────────────────────────────── рюкзак

    private void renderItems(GuiGraphics g, long now, int lx, int ly) {
        ListTag items = items();
        // The scroll limit keeps the last row at the bottom of the grid: 30 items fill rows 0–3,
        // so maxIndex is 1 and the grid then shows items 8 to 31.
        int maxIndex = Math.max(0, (items.size() - 1) / 8 - 2);
        itemScroll = Mth.clamp(itemScroll, 0, maxIndex);
        small(g, Component.translatable("gui.wsslots.items_head",
                items.size(), casino().getInt("maxItems")), W / 2, 40, GOLD, 0.8f, W - 20);
        for (int i = 0; i < 24; i++) {
            int index = itemScroll * 8 + i;
            int x = 12 + i % 8 * 38, y = 50 + i / 8 * 40;
            g.fill(x, y, x + 36, y + 38, 0xFF1E1A45);
            // Empty cells still get their background fill, so the grid outline stays visible.
            if (index >= items.size()) continue;
            CompoundTag item = items.getCompound(index);
            long value = item.getLong("v");
            int color = rarityColor(value);
            g.fillGradient(x, y, x + 36, y + 38, 0x78000000 | color, 0x001E1A45);
            g.fill(x, y + 35, x + 36, y + 38, 0xFF000000 | color);
            itemScaled(g, Spectators.stack(item), x + 18, y + 16, 1.4f);
            small(g, Component.literal(SlotScreen.compact(value)), x + 18, y + 27, GOLD, 0.6f, 34);
            if (index == selectedItem) glowFrame(g, x - 1, y - 1, 38, 40, GOLD, now);
        }
        if (items.isEmpty())
            small(g, Component.translatable("gui.wsslots.items_empty"), W / 2, 100, MUTED, 0.9f, W - 20);

        // выбранная вещь: карточка с кнопками действий
        g.fill(6, 172, W - 6, 232, PANEL);
        boolean selected = selectedItem >= 0 && selectedItem < items.size();
        if (selected) {
            CompoundTag item = items.getCompound(selectedItem);
            ItemStack stack = Spectators.stack(item);
            itemScaled(g, stack, 30, 196, 2.2f);
            g.drawString(font, stack.getHoverName(), 52, 178, 0xFF000000 | rarityColor(item.getLong("v")), true);
            g.drawString(font, Component.translatable("gui.wsslots.prize_value",
                    SlotScreen.fmt(item.getLong("v"))), 52, 190, GOLD, false);
            long sellValue = Math.round(item.getLong("v") * casino().getDouble("sellRate"));
            // These buttons pass hover as false, so they never highlight.
            button(g, W - 170, 192, 50, 16,
                    Component.translatable("gui.wsslots.withdraw").getString(), true, false, 0xFF185FA5);
            button(g, W - 116, 192, 52, 16, Component.translatable("gui.wsslots.sell_for",
                    SlotScreen.compact(sellValue)).getString(), true, false, 0xFF0F6E56);
            button(g, W - 60, 192, 52, 16, Component.translatable("gui.wsslots.to_upgrade").getString(),
                    true, false, 0xFF993556);
        } else small(g, Component.translatable("gui.wsslots.items_hint"), 80, 192, MUTED, 0.75f, 140);

        // массовые действия видны всегда
        long sellAll = 0;
        // The sell-all total sums each item's rounded sell price, matching the per-item rounding.
        for (Tag tag : items) sellAll += Math.round(((CompoundTag) tag).getLong("v") * casino().getDouble("sellRate"));
        button(g, 150, 214, 78, 16, Component.translatable("gui.wsslots.withdraw_all").getString(),
                !items.isEmpty(), false, 0xFF185FA5);
        button(g, W - 86, 214, 78, 16, Component.translatable("gui.wsslots.sell_all",
                SlotScreen.compact(sellAll)).getString(), !items.isEmpty(), false, 0xFF0F6E56);
    }

    // ──────────────────────────────── апгрейд (рулетка шансов)

    private void renderUpgrade(GuiGraphics g, long now, int lx, int ly) {
        // An item input that dropped out of the backpack falls back to the current bet in credits.
        if (upgradeInput >= 0 && upgradeInput >= items().size())
            upgradeInput = -1 - Mth.clamp(betIndex, 0, bets().length - 1);
        CompoundTag result = upgradeResult;
        ItemStack input;
        long inputValue;
        g.fill(6, 42, 104, 214, PANEL);
        frame(g, 6, 42, 98, 172, 0xFF534AB7);
        small(g, Component.translatable("gui.wsslots.up_input"), 55, 46, MUTED, 0.85f, 94);
        // While a result is shown, the panels display what was actually rolled, taken from the
        // result tag, with a "credits" input drawn as a gold ingot; otherwise they show the
        // current selection.
        if (result != null) {
            CompoundTag rolledInput = result.getCompound("input");
            input = "credits".equals(rolledInput.getString("id")) ? new ItemStack(Items.GOLD_INGOT)
                    : Spectators.stack(rolledInput);
            inputValue = rolledInput.getLong("v");
        } else if (upgradeInput >= 0) {
            CompoundTag item = items().getCompound(upgradeInput);
            input = Spectators.stack(item);
            inputValue = item.getLong("v");
        } else {
            input = new ItemStack(Items.GOLD_INGOT);
            inputValue = inputValue();
        }
        float bob = Mth.sin(now / 500f) * 2;
        itemScaled(g, input, 55, (int) (110 + bob), 3f);
        small(g, upgradeInput < 0 && result == null ? Component.translatable("gui.wsslots.up_credits")
                        : input.getHoverName(), 55, 150, WHITE, 0.8f, 92);
        small(g, Component.literal(SlotScreen.fmt(inputValue)), 55, 162, GOLD, 1f, 92);
        button(g, 10, 196, 14, 16, "<", result == null, false, 0xFF3C3489);
        button(g, 84, 196, 14, 16, ">", result == null, false, 0xFF3C3489);
        small(g, Component.translatable("gui.wsslots.up_pick"), 54, 200, MUTED, 0.6f, 56);

        g.fill(216, 42, W - 6, 214, PANEL);
        frame(g, 216, 42, 98, 172, 0xFF534AB7);
        small(g, Component.translatable("gui.wsslots.up_target"), W - 55, 46, MUTED, 0.85f, 94);
        CompoundTag target = result != null ? result.getCompound("target")
                : upgradeTarget >= 0 && upgradeTarget < targets().size()
                ? targets().getCompound(upgradeTarget) : null;
        if (target != null) {
            ItemStack targetStack = Spectators.stack(target);
            itemScaled(g, targetStack, W - 55, (int) (110 - bob), 3f);
            small(g, targetStack.getHoverName().copy()
                    .append(targetStack.getCount() > 1 ? " x" + targetStack.getCount() : ""),
                    W - 55, 150, 0xFF000000 | rarityColor(target.getLong("v")), 0.8f, 92);
            small(g, Component.literal(SlotScreen.fmt(target.getLong("v"))), W - 55, 162, GOLD, 1f, 92);
            // Target-to-input multiple to one decimal: 300 against 200 shows x1.5, and the input
            // is floored at 1 so the division cannot hit zero.
            small(g, Component.literal("x" + String.format(Locale.ROOT, "%.1f",
                    (double) target.getLong("v") / Math.max(1, inputValue))), W - 55, 174, CYAN, 0.8f, 92);
        } else small(g, Component.translatable("gui.wsslots.up_choose"), W - 55, 110, MUTED, 0.8f, 92);
        button(g, 222, 196, 14, 16, "<", result == null, false, 0xFF3C3489);
        button(g, 296, 196, 14, 16, ">", result == null, false, 0xFF3C3489);
        String[] labels = {"x1.5", "x2", "x5", "x10"};
        for (int i = 0; i < 4; i++)
            button(g, 222 + i * 22, 216, 20, 12, labels[i], result == null, false, 0xFF534AB7);

        // The result's chance takes precedence, so the ring matches the roll that was actually
        // made.
        double chance = result != null ? result.getDouble("chance") : upgradeChance();
        // кольцо секторов по шансу; стрелка крутится и встаёт на выпавшее значение
        final int wx = W / 2, wy = 120, radius = 46;
        g.fill(wx - radius - 14, wy - radius - 14, wx + radius + 14, wy + radius + 14, 0x00000000);
        // The ring has 120 ticks of 3°, filled while i/120 < chance: a chance of 0.25 fills ticks
        // 0 to 29, a quarter turn clockwise from the top. Filled ticks turn bright once a winning
        // roll is done.
        for (int i = 0; i < 120; i++) {
            float a = i * 3f;   // 360° / 120
            boolean filled = i / 120.0 < chance;
            int col = filled ? (result != null && result.getBoolean("done") && result.getBoolean("win")
                    ? 0xFF7CFFB0 : 0xFF1D9E75) : 0xFF3A3150;
            g.pose().pushPose();
            g.pose().translate(wx, wy, 0);
            g.pose().mulPose(Axis.ZP.rotationDegrees(a));
            g.fill(-2, -radius - 10, 2, -radius, col);
            g.pose().popPose();
        }
        g.fill(wx - 30, wy - 12, wx + 30, wy + 12, 0xFF140A26);
        small(g, Component.literal(chance > 0 ? pct(chance) : "—"), wx, wy - 7,
                chance > 0 ? GREEN : MUTED, 1.4f, 58);
        small(g, Component.translatable("gui.wsslots.up_chance"), wx, wy + 5, MUTED, 0.6f, 58);
        double angle = 0;
        if (result != null) {
            double t = Math.min(1, (now - animStart) / (double) UPGRADE_MS);
            // The pointer spins five full turns plus roll×360 with a quartic ease-out over
            // UPGRADE_MS; roll 0.2 stops at 1872°, which is 72° from the top and inside the filled
            // arc whenever chance exceeds 0.2.
            angle = (360 * 5 + result.getDouble("roll") * 360) * (1 - Math.pow(1 - t, 4));
        }
        g.pose().pushPose();
        g.pose().translate(wx, wy, 0);
        g.pose().mulPose(Axis.ZP.rotationDegrees((float) angle));
        g.fill(-1, -radius - 12, 1, -radius + 6, WHITE);
        g.fill(-3, -radius - 14, 3, -radius - 10, GOLD);
        g.pose().popPose();
        if (result != null && result.getBoolean("done")) {
            boolean won = result.getBoolean("win");
            small(g, Component.translatable(won ? "gui.wsslots.up_win" : "gui.wsslots.up_lose"),
                    wx, 184, won ? GREEN : RED, 1.4f, 200);
        }
        // Same conditions as the click handler, plus no result on screen.
        boolean ready = result == null && upgradeTarget >= 0 && upgradeChance() > 0;
        button(g, W / 2 - 50, 222, 100, 22,
                Component.translatable("gui.wsslots.up_go").getString(), ready,
                in(lx + leftPos, ly + topPos, W / 2 - 50, 222, W / 2 + 50, 244), 0xFF1D9E75);
    }

    // ──────────────────────────────── доска

    /** Клетки по периметру сетки 7×7: по 6 клеток на каждую сторону */
    private int[] boardCell(int square) {
        // Square 0 is the bottom-right corner; squares 1–6 run left along the bottom, 7–12 up the
        // left side, 13–18 right along the top and 19–23 down the right side. Cells are 27 px, so
        // square 9 gives column 0, row 3 and pixel position (8, 123).
        int col, row;
        if (square <= 6) { col = 6 - square; row = 6; }
        else if (square <= 12) { col = 0; row = 6 - (square - 6); }
        else if (square <= 18) { col = square - 12; row = 0; }
        else { col = 6; row = square - 18; }
        return new int[]{8 + col * 27, 42 + row * 27};
    }

    private void renderBoard(GuiGraphics g, long now, int lx, int ly) {
        // поле доски
        g.fill(8, 42, W - 123, H - 21, 0xFF0F3D3A);

        for (int square = 0; square < BoardMath.SIZE; square++) {
            int[] cell = boardCell(square);
            // The colour follows the multiplier: green for start, own colours for the chance and
            // chest sentinels, red for 0, orange for 2 and above, blue for 1 and above and dark
            // for anything lower.
            double mult = BoardMath.SQUARES[square];
            // -1 — клетка «шанс», -2 — сундук
            int color = square == 0 ? 0xFF1D9E75
                    : mult == BoardMath.CHANCE ? 0xFF534AB7
                    : mult == BoardMath.CHEST ? 0xFFBA7517
                    : mult == 0 ? 0xFF791F1F
                    : mult >= 2 ? 0xFFD85A30
                    : mult >= 1 ? 0xFF185FA5 : 0xFF2A2350;
            g.fill(cell[0] + 1, cell[1] + 1, cell[0] + 26, cell[1] + 26, color);
            frame(g, cell[0] + 1, cell[1] + 1, 25, 25, 0x60FFFFFF);
            // Labels show the multiplier after boardScale through paid and trim; labels longer
            // than three characters are drawn smaller.
            String label = square == 0 ? Component.translatable("gui.wsslots.board_start").getString()
                    : mult == BoardMath.CHANCE ? "?"
                    : mult == BoardMath.CHEST ? ""     // сундук спрайтом ниже
                    : mult == 0 ? "x0" : "x" + trim(paid(mult));
            if (mult == BoardMath.CHEST) g.blit(SPRITES, cell[0] + 5, cell[1] + 4, 16, 16, 128, 64, 64, 64, 512, 512);
            else small(g, Component.literal(label), cell[0] + 13, cell[1] + 9, WHITE, label.length() > 3 ? 0.6f : 0.9f, 24);
        }

        // всплески выигрыша на клетках + подсветка клетки в момент приземления фишки
        if (boardResult != null) {
            int[] squares = boardResult.getIntArray("squares");
            long[] values = boardResult.getLongArray("values");
            long elapsed = now - animStart;
            for (int i = 0; i < squares.length; i++) {
                // Landing time of throw i, as in boardTick: i*1400 + 500 + hops*90. Each landed
                // square glows for 600 ms while its payout floats up 14 px and fades over 1100 ms.
                long landMs = i * 1400L + 500 + hopsFor(i) * 90L;
                if (elapsed < landMs) continue;
                long since = elapsed - landMs;
                int[] cell = boardCell(squares[i]);
                if (since < 600) glowFrame(g, cell[0], cell[1], 27, 27, GOLD, now);
                if (since < 1100) {
                    float t = since / 1100f;
                    // Values are divided by 100 before paid, so 250 becomes x2.5 before boardScale
                    // is applied.
                    small(g, Component.literal("+x" + trim(paid(values[i] / 100.0))),
                            cell[0] + 13, (int) (cell[1] - 4 - t * 14), argb((int) (255 * (1 - t)) | 8, 0xFFE58A), 1.1f, 60);
                }
            }
        }

        int[] tokenCell = boardCell(boardToken(now));
        // The token bobs only during a roll; boardToken supplies its cell.
        float tokenBob = boardResult != null ? Math.abs(Mth.sin(now / 45f)) * 3 : 0;   // скачет клетка за клеткой
        g.fill(tokenCell[0] + 8, (int) (tokenCell[1] + 6 - tokenBob),
                tokenCell[0] + 19, (int) (tokenCell[1] + 20 - tokenBob), GOLD);
        g.fill(tokenCell[0] + 10, (int) (tokenCell[1] + 3 - tokenBob),
                tokenCell[0] + 17, (int) (tokenCell[1] + 8 - tokenBob), 0xFFFFF3B0);
        frame(g, tokenCell[0] + 8, (int) (tokenCell[1] + 6 - tokenBob), 11, 14, 0xFF412402);

        // центр доски: кубики; под ними — чем закончился ролл (или правила, до первой игры)
        small(g, Component.translatable("gui.wsslots.board_title"), 102, 76, GOLD, 1.1f, 120);
        // During a roll the dice come from the result; idle dice are derived from boardPos.
        int[] dice = boardResult != null ? currentDice(now)
                : new int[]{lastDie(0), lastDie(1)};
        die(g, 72, 104, dice[0]);
        die(g, 104, 104, dice[1]);
        if (boardResult != null && boardResult.getBoolean("done")) {
            long win = boardResult.getLong("win");
            small(g, Component.translatable("gui.wsslots.win", SlotScreen.fmt(win)), 102, 146,
                    win > 0 ? GOLD : MUTED, 1.2f, 120);
        } else small(g, Component.translatable("gui.wsslots.board_rules"), 102, 146, MUTED, 0.6f, 124);

        // боковая панель: заголовок, подсказка, ставка, кнопка броска
        g.fill(202, 42, W - 6, 222, PANEL);
        frame(g, 202, 42, W - 208, 180, 0xFF534AB7);
        small(g, Component.translatable("gui.wsslots.board_head"), 258, 48, GOLD, 0.9f, 106);

        // подсказка — не больше трёх строк
        List<FormattedCharSequence> rules = font.split(Component.translatable("gui.wsslots.board_help"), 136);
        g.pose().pushPose();
        g.pose().translate(208, 60, 0);
        g.pose().scale(0.75f, 0.75f, 1);
        for (int i = 0; i < rules.size() && i < 3; i++)
            g.drawString(font, rules.get(i), 0, i * 9, MUTED, false);
        g.pose().popPose();

        button(g, 206, 92, 16, 16, "-", boardResult == null, false, 0xFF3C3489);
        g.fill(224, 92, W - 26, 108, 0xFF1E1A45);
        small(g, Component.literal(SlotScreen.fmt(bet())), W - 61, 96, WHITE, 1f, 68);
        button(g, W - 24, 92, 16, 16, "+", boardResult == null, false, 0xFF3C3489);
        // The roll button is enabled only when idle and when credits cover the bet.
        button(g, 206, 116, 106, 24, Component.translatable("gui.wsslots.board_go").getString(),
                boardResult == null && credits() >= bet(),
                in(lx + leftPos, ly + topPos, 206, 116, W - 8, 140), 0xFFD85A30);

        // лог бросков под кнопкой
        if (boardResult != null) {
            long[] values = boardResult.getLongArray("values");
            int[] squares = boardResult.getIntArray("squares");
            long elapsed = now - animStart;
            for (int i = 0; i < values.length; i++) {
                // The log lists throws in order and stops at the first one that has not landed
                // yet.
                if (elapsed < i * 1400L + 500 + hopsFor(i) * 90L) break;
                small(g, Component.translatable("gui.wsslots.board_throw", i + 1,
                        squareName(squares[i]), "x" + trim(paid(values[i] / 100.0))), 258, 148 + i * 11, WHITE, 0.75f, 106);
            }
        }

    }

    /** Множитель клетки с учётом масштаба выплат доски (boardScale), округлённый до десятых. */
    private double paid(double mult) {
        double boost = casino().getDouble("boardScale");
        // A boardScale of 0 or less counts as 1, and the result is rounded to tenths: 1.5 with
        // scale 1.3 gives 1.95, which rounds to 2.0 and shows as "2".
        return Math.round(mult * (boost > 0 ? boost : 1) * 10) / 10.0;
    }

    private String squareName(int square) {
        double mult = BoardMath.SQUARES[square];
        if (square == 0) return Component.translatable("gui.wsslots.board_start").getString();
        if (mult == BoardMath.CHANCE) return Component.translatable("gui.wsslots.board_chance").getString();
        if (mult == BoardMath.CHEST) return Component.translatable("gui.wsslots.board_chest").getString();
        // Ordinary squares are named by their number.
        return "#" + square;
    }

    private int[] currentDice(long now) {
        final int[] dice = boardResult.getIntArray("dice");
        long elapsed = now - animStart;
        // The throw index is capped at the last pair so it stays valid after the roll. For the
        // first 450 ms of each throw the faces change randomly every frame, unless the roll is
        // done.
        int currentThrow = (int) Math.min(dice.length / 2 - 1, elapsed / 1400L);
        long localMs = elapsed - currentThrow * 1400L;
        if (localMs < 450 && !boardResult.getBoolean("done"))
            return new int[]{1 + random.nextInt(6), 1 + random.nextInt(6)};
        return new int[]{dice[currentThrow * 2], dice[currentThrow * 2 + 1]};
    }

    private int lastDie(int which) {
        // Idle faces are a fixed function of boardPos: position 5 gives 1 + 35 % 6 = 6 and 1 + 38
        // % 6 = 3.
        return 1 + (int) ((casino().getInt("boardPos") * 7L + which * 3) % 6);
    }

    private void die(GuiGraphics g, int x, int y, int value) {
        g.fill(x, y, x + 24, y + 24, 0xFFF1EFE8);
        frame(g, x, y, 24, 24, 0xFF888780);
        // Pip positions as x,y pairs inside the 24 px die; index 0 is unused, and the value is
        // clamped to 1–6.
        int[][] pips = {{}, {12, 12}, {6, 6, 18, 18}, {6, 6, 12, 12, 18, 18},
                {6, 6, 18, 6, 6, 18, 18, 18}, {6, 6, 18, 6, 12, 12, 6, 18, 18, 18},
                {6, 6, 18, 6, 6, 12, 18, 12, 6, 18, 18, 18}};
        int[] pip = pips[Mth.clamp(value, 1, 6)];
        for (int i = 0; i < pip.length; i += 2)
            g.fill(x + pip[i] - 2, y + pip[i + 1] - 2, x + pip[i] + 2, y + pip[i + 1] + 2, 0xFF2C2C2A);
    }

    // ──────────────────────────────── касса

    private void renderCashier(GuiGraphics g, long now, int lx, int ly) {
        g.fill(6, 42, W - 6, 160, PANEL);
        small(g, Component.translatable("gui.wsslots.cashier_head"), W / 2, 48, GOLD, 1f, W - 20);
        small(g, Component.literal(SlotScreen.fmt(credits())), 110, 76, 0xFF9FE1CB, 2.2f, 190);
        small(g, Component.translatable("gui.wsslots.credits"), 110, 64, MUTED, 0.8f, 190);
        List<FormattedCharSequence> help = font.split(Component.translatable("gui.wsslots.cashier_help"), W - 70);
        g.pose().pushPose();
        g.pose().translate(14, 100, 0);
        g.pose().scale(0.75f, 0.75f, 1);
        for (int i = 0; i < help.size() && i < 5; i++)
            g.drawString(font, help.get(i), 0, i * 10, WHITE, false);
        g.pose().popPose();
        // The loss limit line is shown only when the server sends lossLeft.
        if (view.contains("lossLeft"))
            small(g, Component.translatable("gui.wsslots.loss_left",
                    SlotScreen.compact(view.getLong("lossLeft"))), W - 58, 140, MUTED, 0.8f, 100);

        // рамки под слоты меню: депозит, инвентарь и хотбар
        final int gridX = 32;      // сдвиг сетки по X
        // The frames are drawn in renderBg, before the base render draws the menu slots, so the
        // items appear on top; the deposit slot's frame glows.
        slotFrame(g, 18 + gridX - 1, 195, true, now);
        small(g, Component.translatable("gui.wsslots.deposit"), 18 + gridX + 8, 184, GOLD, 0.8f, 60);
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                slotFrame(g, 48 + gridX + col * 18 - 1, 170 + row * 18 - 1, false, now);
        for (int col = 0; col < 9; col++)
            slotFrame(g, 48 + gridX + col * 18 - 1, 227, false, now);
    }

    private void slotFrame(GuiGraphics g, int x, int y, boolean highlight, long now) {
        g.fill(x, y, x + 18, y + 18, 0xFF0B0918);
        g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF2A2350);
        if (highlight) glowFrame(g, x - 1, y - 1, 20, 20, GOLD, now);
    }

    private void renderHoverTooltips(GuiGraphics g, int mx, int my) {
        // No tooltips while a result animation covers the screen.
        if (busy()) return;
        int lx = mx - leftPos, ly = my - topPos;
        if (tab == Tab.ITEMS) {
            ListTag items = items();
            for (int i = 0; i < 24; i++) {
                int index = itemScroll * 8 + i;
                int x = 12 + i % 8 * 38, y = 50 + i / 8 * 40;
                if (index < items.size() && lx >= x && lx < x + 36 && ly >= y && ly < y + 38)
                    g.renderTooltip(font, Spectators.stack(items.getCompound(index)), mx, my);
            }
        } else if (tab == Tab.CASES && selectedCase < cases().size()) {
            ListTag prizes = cases().getCompound(selectedCase).getList("prizes", Tag.TAG_COMPOUND);
            for (int i = 0; i < prizes.size() && i < 18; i++) {
                int x = 10 + i % 9 * 34, y = 140 + i / 9 * 38;
                if (lx >= x && lx < x + 32 && ly >= y && ly < y + 34)
                    g.renderTooltip(font, Spectators.stack(prizes.getCompound(i)), mx, my);
            }
        }
    }

    // ──────────────────────────────── отрисовка хелперов

    private void renderParticles(GuiGraphics g) {
        long now = Util.getMillis();
        for (Particle particle : particles) {
            // Alpha fades linearly from 255 to 0 over the particle's life, and argb clamps it.
            int alpha = (int) (255 * (1 - (float) (now - particle.born()) / particle.life()));
            int size = (int) particle.size();
            g.fill((int) particle.x(), (int) particle.y(), (int) particle.x() + size,
                    (int) particle.y() + size, argb(alpha, particle.color()));
        }
    }

    private void rays(GuiGraphics g, int cx, int cy, int color, long now) {
        for (int i = 0; i < 16; i++) {
            g.pose().pushPose();
            g.pose().translate(cx, cy, 0);
            // Sixteen rays 22.5° apart rotate 1° every 30 ms and alternate between two alpha
            // levels.
            g.pose().mulPose(Axis.ZP.rotationDegrees(i * 22.5f + now / 30f % 360f));
            int alpha = i % 2 == 0 ? 0x46 : 0x23;
            g.fill(-3, -70, 3, 0, alpha << 24 | (color & 0xFFFFFF));
            g.pose().popPose();
        }
    }

    private void shine(GuiGraphics g, int x, int y, int w, int h, long now) {
        // The shine sweeps for 700 ms out of every 3200 ms as a diagonal band of 6 px strips,
        // clipped to the rectangle's width.
        long t = now % 3200;
        if (t > 700) return;
        int start = (int) (x - h + (w + h) * t / 700.0);
        for (int i = 0; i < h; i++)
            if (start + i >= x && start + i + 6 < x + w)
                g.fill(start + i, y + h - i - 1, start + i + 6, y + h - i, 0x30FFFFFF);
    }

    private void glowFrame(GuiGraphics g, int x, int y, int w, int h, int color, long now) {
        // Alpha pulses between 0x3C and 0xF0, and the outer frame uses a third of it.
        int alpha = 0x96 + (int) (0x5A * Mth.sin(now / 160f));
        frame(g, x, y, w, h, alpha << 24 | (color & 0xFFFFFF));
        frame(g, x - 1, y - 1, w + 2, h + 2, (alpha / 3) << 24 | (color & 0xFFFFFF));
    }

    private void itemScaled(GuiGraphics g, ItemStack stack, int cx, int cy, float scale) {
        if (stack.isEmpty()) return;
        g.pose().pushPose();
        // Items are 16 px, so drawing at -8,-8 centres them on cx, cy; z 100 lifts them above the
        // fills.
        g.pose().translate(cx, cy, 100);
        g.pose().scale(scale, scale, 1);
        g.renderItem(stack, -8, -8);
        g.pose().popPose();
    }

    /** Текст по центру cx с масштабом scale; шире maxWidth виртуальных пикселей — ужимается. */
    private void small(GuiGraphics g, Component text, int cx, int y, int color, float scale, int maxWidth) {
        text = Ui.body(text);
        float fitted = scale;
        int width = font.width(text);
        // Text is only ever shrunk: 120 px of text at scale 1 with maxWidth 100 is drawn at 0.833.
        if (width * scale > maxWidth) fitted = maxWidth / (float) Math.max(1, width);
        g.pose().pushPose();
        g.pose().translate(cx, y, 150);
        g.pose().scale(fitted, fitted, 1);
        g.drawCenteredString(font, text, 0, 0, color);
        g.pose().popPose();
    }

    private void button(GuiGraphics g, int x, int y, int w, int h, String text, boolean active,
                        boolean hover, int color) {
        // brighten drops the alpha, so the hover colour gets full alpha added back; inactive
        // buttons are grey.
        int base = active ? (hover ? brighten(color, 40) | 0xFF000000 : color) : 0xFF2C2C2A;
        g.fillGradient(x, y, x + w, y + h, 0xFF000000 | brighten(base, 25), base);
        g.fill(x, y + h - 1, x + w, y + h, 0x60000000);
        frame(g, x, y, w, h, active ? 0xFF8A5A12 : 0xFF444441);
        // The label is scaled down to fit w-4 and raised by 4×scale so it sits vertically centred.
        float scale = font.width(Ui.body(text)) > w - 4 ? (w - 4) / (float) font.width(Ui.body(text)) : 1f;
        g.pose().pushPose();
        g.pose().translate(x + w / 2f, y + h / 2f - 4 * scale, 150);
        g.pose().scale(scale, scale, 1);
        g.drawCenteredString(font, Ui.body(text), 0, 0, active ? 0xFFFFFFFF : 0xFF888780);
        g.pose().popPose();
    }

    private static void frame(GuiGraphics g, int x, int y, int w, int h, int color) {
        // The side edges skip the corner pixels, so translucent colours are not painted twice
        // there.
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    // ──────────────────────────────── утилиты отрисовки

    static int rarityColor(long value) {
        // Rarity tiers by value: 900 falls in the 800 tier and 100 in the 50 tier. The result is
        // RGB without alpha, which callers add.
        if (value >= 10000) return 0xFF4FD8;
        if (value >= 2500) return 0xFFC53D;
        if (value >= 800) return 0xE24B4A;
        if (value >= 200) return 0x9C6BFF;
        if (value >= 50) return 0x378ADD;
        return 0xB4B2A9;
    }

    private static int brighten(int color, int amount) {
        // Per-channel saturating add that drops alpha: brighten(0x378ADD, 40) gives 0x5FB2FF, with
        // the blue channel capped at 255.
        return Math.min(255, ((color >> 16) & 0xFF) + amount) << 16
                | Math.min(255, ((color >> 8) & 0xFF) + amount) << 8
                | Math.min(255, (color & 0xFF) + amount);
    }

    private static int darken(int color, int amount) {
        // Per-channel subtraction floored at 0, also dropping alpha.
        return Math.max(0, ((color >> 16) & 0xFF) - amount) << 16
                | Math.max(0, ((color >> 8) & 0xFF) - amount) << 8
                | Math.max(0, (color & 0xFF) - amount);
    }

    private static int argb(int alpha, int rgb) {
        alpha = Mth.clamp(alpha, 0, 255);
        return alpha << 24 | (rgb & 0xFFFFFF);
    }

    private static String pct(double value) {
        // Крошечные шансы редких призов нельзя округлять до нуля: 0,88% показываем точно
        if (value >= 0.1) return Math.round(value * 100) + "%";
        // For example, 0.25 shows as "25%", 0.05 as "5.0%" and 0.0088 as "0.88%".
        if (value >= 0.01) return String.format(Locale.ROOT, "%.1f%%", value * 100);
        return String.format(Locale.ROOT, "%.2f%%", value * 100);
    }

    private static String trim(double value) {
        // Whole values print without decimals: 2.0 gives "2" and 2.5 gives "2.5".
        return value == Math.floor(value) ? Long.toString((long) value)
                : String.format(Locale.ROOT, "%.1f", value);
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int left, int top, int button) {
        // Bounds are in virtual units, matching the virtual mouse coordinates that clickedScaled
        // passes to the base click handler.
        return mouseX < left || mouseY < top || mouseX >= left + W || mouseY >= top + H;
    }

    @Override
    public void removed() {
        // During a switch to another game screen the base cleanup is skipped, so the menu stays
        // open; sounds stop and slot visibility is restored in every case.
        if (!switching) super.removed();
        sounds.clear();
        SlotMenu.slotsVisible = true;   // слоты меню снова видны
        // состояние сохраняется для следующего открытия экрана
        ClientHandler.lastState = view.copy();
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
