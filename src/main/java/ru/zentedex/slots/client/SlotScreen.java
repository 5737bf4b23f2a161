/*
 * Client screen for a slot machine menu with two reel games: one uses a 5 by 3 grid and the other
 * a 6 by 4 grid. It keeps the last state tag pushed by the server and a working copy called view
 * that it draws. A phase state machine is stepped once per frame from render: onUpdate turns a
 * spin result into a list of cascade steps, and advance walks them through reel stops, win
 * highlights, bursts, falls, the count-up and the big-win or jackpot screens. Clicks, scrolls and
 * the space key are mapped through the Ui.Fit scale into panel coordinates and send ActionPayload
 * packets. The grid, orbs, steps, stepIndex and phaseStart fields are shared between the animation
 * and drawing code, and they are only valid in the order startResult, then advance, then the
 * render methods.
 */
package ru.zentedex.slots.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.arcade.ArcadeService;
import ru.zentedex.slots.game.PearlMath;
import ru.zentedex.slots.game.SlotMath;
import ru.zentedex.slots.game.SlotService;
import ru.zentedex.slots.menu.SlotMenu;
import ru.zentedex.slots.network.ActionPayload;

/**
 * Container screen for SlotMenu with a 256 by 252 panel. All hit tests and drawing use panel-local
 * coordinates, shifted by ox when the screen is opened inside the casino wrapper.
 */
public class SlotScreen extends AbstractContainerScreen<SlotMenu> {

    /**
     * Every texture here is read through blit2 as a 512 by 512 image, with source coordinates
     * given at half scale.
     */
    private static final ResourceLocation BG = WsSlots.id("textures/gui/machine.png");
    private static final ResourceLocation SPRITES = WsSlots.id("textures/gui/symbols.png");
    private static final ResourceLocation PEARL_TEX = WsSlots.id("textures/gui/pearl.png");

    // ids спрайтов
    private static final int ORB_SKY = 12, ORB_ABYSS = 13, ORB_GOLD = 11, URN = 14, URN_OPEN = 15, COLLECT = 16;

    // ---- палитра ----
    private static final int GOLD = 0xFFFFD25A, GOLD_DARK = 0xFF8A5A12, SKY = 0xFF5CB8FF, ABYSS = 0xFFFF5A3C;
    /**
     * Further palette colours as opaque ARGB. RED and GREEN also serve as message colours for
     * errors and refunds.
     */
    private static final int SEA = 0xFF5CE0D0, WHITE = 0xFFFFFFFF, MUTED = 0xFFB9B0D8, RED = 0xFFFF6B6B, GREEN = 0xFF7CFF8A;

    // цвета 20 линий выплат
    private static final int[] LINE_COLORS = {
            0xFFFFD25A, 0xFF5CB8FF, 0xFFFF5A3C, 0xFF7CFF8A, 0xFFE07CFF,
            0xFFFFA43C, 0xFF3CFFE0, 0xFFFF7CB8, 0xFFB8FF3C, 0xFF7C9CFF,
            0xFFFFF07C, 0xFF3CA0FF, 0xFFFF3C7C, 0xFF9CFF7C, 0xFFC07CFF,
            0xFFFFC07C, 0xFF7CFFD0, 0xFFFF9C9C, 0xFFD0FF7C, 0xFF9CD0FF
    };
    /**
     * Auto-spin sizes cycled by right-clicking the auto button. The starting autoCountIndex of 1
     * selects 25.
     */
    private static final int[] AUTO_COUNTS = {10, 25, 50, 100, 250, 500, 1000};

    // ---- геометрия: сетка в ЛОКАЛЬНЫХ координатах GUI ----
    private record Geo(int cols, int rows, int x0, int y0, int cw, int ch, int wx0, int wy0, int wx1, int wy1, int sprite) {
        /**
         * Number of grid cells: 15 for the sky layout and 24 for the pearl layout. The cell loops
         * in renderEvent and renderWins use it as their bound.
         */
        int cells() { return cols * rows; }
    }
    /**
     * Sky layout: 5 columns of 3 rows with 35 by 32 cells, starting at local (41,18). The scissor
     * window spans x 40 to 216 and y 18 to 114.
     */
    private static final Geo SKY_GEO  = new Geo(5, 3, 41, 18, 35, 32, 40, 18, 216, 114, 32);
    /**
     * Pearl layout: 6 columns of 4 rows with 41 by 24 cells, 24 cells in all. That exactly fills
     * the 24-slot grid, orbs and fallFrom arrays.
     */
    private static final Geo PEARL_GEO = new Geo(6, 4,  5, 18, 41, 24,  4, 18, 252, 114, 24);

    // ---- фазы анимации ----
    private enum Phase { IDLE, WAIT, STOP, EVENT, WINS, BURST, FALL, ORBS, COUNT, BIG, JACKPOT, FS_INTRO, FS_END, PICK_END }

    /**
     * One cascade step decoded from the server. The grid and orbs are column-major, so cell i is
     * column i / rows and row i % rows. Bit i of removed marks cell i as burst. In each wins
     * entry, index 0 is the payline (negative when there is none), index 2 is the matched length,
     * and indexes 3 and 4 are the low and high 32 bits of a cell mask.
     */
    private record StepData(int[] grid, int[] orbs, long removed, double win, int mult, List<int[]> wins) {}

    /**
     * Static, so toggling music on one machine screen carries over to the next screen opened in
     * the same session.
     */
    static boolean musicOn = true; // общее для всех экранов автомата
    /**
     * Every x hit test and draw adds ox to leftPos, so the panel sits 32 pixels further right
     * inside the casino layout.
     */
    private final int ox; // сдвиг панели для CasinoScreen-обёртки
    /**
     * Set only by backToCasino, so that removed skips super.removed while the same menu is handed
     * to CasinoScreen.
     */
    private boolean switching;

    /**
     * Per-screen sound player. It is ticked every frame in advance and cleared in removed.
     */
    private final SlotSounds sounds = new SlotSounds();
    /**
     * Feeds the random filler symbols, the strip contents and the visual jitter of bolts, sparks
     * and the panel shake.
     */
    private final Random random = new Random();

    // визуальные состояния
    private final int[][] strips = new int[6][24];
    private CompoundTag view = new CompoundTag(); // что рисуем сейчас
    private CompoundTag server = new CompoundTag(); // последнее серверное состояние
    /**
     * Index into bets(). It is clamped whenever it is read, because the server's bet list can
     * shrink.
     */
    private int betIndex = 3;
    /**
     * Chooses the fast branch of every ms(normal, fast) timing. It can only be toggled while the
     * view reports turbo as allowed.
     */
    private boolean turbo;
    private boolean ante;
    /**
     * Remaining auto spins. It is set to zero by a server message, a reminder, a feature trigger,
     * or by pressing spin or auto again.
     */
    private int autoLeft;
    private int autoCountIndex = 1;
    private boolean showPaytable;
    private boolean showRecords;
    /**
     * While this is non-null, spins are blocked, clicks only dismiss it, and its overlay replaces
     * all others.
     */
    private Component reminder;
    /**
     * The game whose random symbols currently fill grid and strips. Starting at -1 forces the
     * first comparison to differ.
     */
    private int shownGame = -1;
    /**
     * Grid and orbs are sized for the larger 24-cell layout. The sky game uses only the first 15
     * entries.
     */
    private int[] grid = new int[24];
    private int[] orbs = new int[24];
    private Phase phase = Phase.IDLE;
    /**
     * phaseStart is when the current phase began. waitStart is when the reels began scrolling and
     * is kept across WAIT and STOP.
     */
    private long phaseStart, waitStart;

    /**
     * When IDLE was last entered. Auto-continue delays and the 4-second settled win display both
     * measure from it.
     */
    private long idleSince;
    private List<StepData> steps = List.of();
    private int stepIndex;
    /**
     * The last spin result tag. It stays set after returning to IDLE so the settled win can still
     * be drawn.
     */
    private CompoundTag spin;
    /**
     * The animated win figure. counterFrom and counterTo bound the interpolation in COUNT.
     */
    private double counter, counterFrom, counterTo;
    /**
     * Amount subtracted from the server's credit figure while a spin animates. First it is win
     * plus jackpot, then only the jackpot after the count finishes, then zero.
     */
    private long creditsHold;
    /**
     * For each cell, the row its symbol falls from during FALL. Negative values mean rows above
     * the grid.
     */
    private final int[] fallFrom = new int[24];
    /**
     * One flag per column, set as each reel lands in STOP. It is replaced with a fresh array for
     * every new spin.
     */
    private boolean[] reelStopped = new boolean[6];
    /**
     * Time of the last reel tick sound, used to throttle it to one per 95 ms (60 ms in turbo).
     */
    private long lastTick;
    private String message;
    private int messageColor = RED;
    /**
     * The message is drawn only while the current time is before this deadline.
     */
    private long messageUntil;
    /**
     * A "+amount" or "-amount" label that rises beside the balance for 1.5 seconds after a deposit
     * or cashout.
     */
    private String floater;
    private long floaterAt;
    /**
     * Cell of the last urn pick, or -1 for none. Together with pickedAt it drives a 300 ms shake.
     */
    private int pickedIndex = -1;
    private long pickedAt;
    /**
     * The full urn board revealed at the end of the pick bonus. While it is set, renderPick draws
     * it in place of the live board.
     */
    private int[] finalBoard;
    private long pickWin;
    /**
     * Glow strengths from 0 to 1 for the two side figures. A win sets them to 1 and advance lowers
     * them every frame.
     */
    private float flashSky, flashAbyss;

    /**
     * Restores the last known state from ClientHandler so that reopening the screen, or returning
     * from the casino, starts from the previous view rather than an empty tag.
     */
    public SlotScreen(SlotMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 256;
        this.imageHeight = 252;
        // The casino wrapper shifts the panel by 32 pixels. The shift is repeated in every hit
        // test through in().
        this.ox = menu.casino ? 32 : 0;
        SlotMenu.slotsVisible = true;
        if (ClientHandler.lastState != null) {
            server = ClientHandler.lastState.copy();
            view = server.copy();
        }
        // Fills the reels with random symbols for the current game so the grid is never blank
        // before the first result.
        resetGrid(game());
    }

    /**
     * While a result is animating, the game stored in the spin tag wins over the view. A game
     * switch that arrives mid-spin therefore does not redraw the running spin with the other
     * layout.
     */
    private int game() {
        return spin != null && phase != Phase.IDLE && phase != Phase.WAIT && phase != Phase.FS_INTRO
                ? spin.getInt("game") : view.getInt("game");
    }

    /**
     * Picks the cell layout for whichever game game() reports.
     */
    private Geo geo() { return game() == SlotService.GAME_PEARL ? PEARL_GEO : SKY_GEO; }

    /**
     * Random filler for the idle grid and the scrolling strips. Pearl symbols are 0 to 7 and sky
     * symbols 1 to 8, matching the sprite offsets used in drawSymbol and the paytable. Orb
     * multipliers are cleared.
     */
    private void resetGrid(int g) {
        shownGame = g;
        boolean pearl = g == SlotService.GAME_PEARL;
        for (int r = 0; r < 6; r++)
            for (int i = 0; i < strips[r].length; i++)
                strips[r][i] = pearl ? random.nextInt(8) : 1 + random.nextInt(8);
        for (int i = 0; i < grid.length; i++) {
            grid[i] = pearl ? random.nextInt(8) : 1 + random.nextInt(8);
            orbs[i] = 0;
        }
    }

    // ---- серверные апдейты ----

    public void onUpdate(CompoundTag tag) {
        server = tag;
        if (tag.contains("msg")) {
            // A server message ends auto-play. It also drops WAIT back to IDLE, so the spin button
            // works again without a result arriving.
            showMessage(Component.translatable(tag.getString("msg")).getString(), RED);
            autoLeft = 0;
            if (phase == Phase.WAIT) setPhase(Phase.IDLE);
        }
        if (tag.contains("deposit") || tag.contains("bankDeposit")) {
            // When both keys are present, deposit takes precedence over bankDeposit.
            long dep = tag.contains("deposit") ? tag.getLong("deposit") : tag.getLong("bankDeposit");
            floater = "+" + fmt(dep);
            floaterAt = Util.getMillis();
            sounds.play(WsSlots.SOUND_COIN.get(), 1.2f, 0.6f);
        }
        if (tag.contains("cashout")) {
            floater = "-" + fmt(tag.getLong("cashout"));
            floaterAt = Util.getMillis();
            sounds.play(WsSlots.SOUND_COIN.get(), 0.9f, 0.7f);
        }
        if (tag.contains("refund"))
            showMessage(Component.translatable("gui.wsslots.refund", fmt(tag.getLong("refund"))).getString(), GREEN);
        if (tag.contains("bought"))
            sounds.featureTrigger();
        // The reminder text shows the minutes played and the signed net result, for example "+1
        // 500" or "-300". Auto-play stops until the reminder is dismissed.
        if (tag.contains("remindMinutes")) {
            long net = tag.getLong("remindNet");
            reminder = Component.translatable("gui.wsslots.reminder", tag.getInt("remindMinutes"),
                    (net >= 0 ? "+" : "") + fmt(net));
            autoLeft = 0;
        }
        // The spin result is animated from startResult. The view is refreshed later by finishSpin
        // or the PICK_END handler, not here.
        if (tag.contains("spin")) {
            startResult(tag.getCompound("spin"));
            return;
        }
        if (tag.contains("picked")) {
            pickedIndex = tag.getInt("picked");
            pickedAt = Util.getMillis();
            int[] shown = tag.getIntArray("pickShown");
            // A pick counts as the losing outcome when the round ends (pickWin is present) or when
            // the revealed value at the picked cell is 0, which renderPick draws as the collect
            // sprite.
            boolean bomb = tag.contains("pickWin") || (pickedIndex < shown.length && shown[pickedIndex] == 0);
            if (bomb) sounds.abyss();
            else sounds.winJingle(1.0, true);
            // On the last pick, the whole board and the payout are stored for the PICK_END
            // overlay, and the view refresh waits until that phase expires.
            if (tag.contains("pickWin")) {
                finalBoard = tag.getIntArray("board");
                pickWin = tag.getLong("pickWin");
                setPhase(Phase.PICK_END);
                return;
            }
        }
        // Outside IDLE and WAIT the new state waits in server and is applied when the animation
        // finishes.
        if (phase == Phase.IDLE || phase == Phase.WAIT) applyView();
    }

    /**
     * Replaces the view with a copy of the latest server state. The old state is read first so
     * that entering free spins plays the intro exactly once per transition.
     */
    private void applyView() {
        int oldState = view.getInt("state");
        view = server.copy();
        if (view.getInt("game") != shownGame) resetGrid(view.getInt("game"));
        // In the sky game, mode 2 plays the abyss sound on entry. Every other free-spin entry
        // plays the feature trigger sound.
        if (oldState != SlotService.FREE_SPINS && view.getInt("state") == SlotService.FREE_SPINS) {
            if (view.getInt("game") == SlotService.GAME_SKY && view.getInt("fsMode") == 2) sounds.abyss();
            else sounds.featureTrigger();
            setPhase(Phase.FS_INTRO);
        }
    }

    /**
     * Turns the server result into StepData. A missing multiplier counts as 1. An empty step list
     * drops straight back to IDLE, because every later phase indexes steps.
     */
    private void startResult(CompoundTag tag) {
        // The tag is kept whole because later phases read win, jackpot, event, mult, free and the
        // trigger keys from it.
        spin = tag;
        steps = new ArrayList<>();
        for (Tag t : tag.getList("steps", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            List<int[]> wins = new ArrayList<>();
            // Each entry in w is an int array tag holding one win record, in the layout described
            // on StepData.
            for (Tag w : c.getList("w", Tag.TAG_INT_ARRAY)) wins.add(((IntArrayTag) w).getAsIntArray());
            steps.add(new StepData(c.getIntArray("g"), c.getIntArray("o"),
                    c.getLong("rm"), c.getDouble("sw"), Math.max(1, c.getInt("m")), wins));
        }
        if (steps.isEmpty()) {
            setPhase(Phase.IDLE);
            return;
        }
        // If the result belongs to another game, the filler is rebuilt so the spinning strips use
        // that game's symbol range.
        if (tag.getInt("game") != shownGame) resetGrid(tag.getInt("game"));
        // The balance shows the server credits minus this hold. With a win of 300 and no jackpot,
        // the balance stays 300 lower until COUNT finishes.
        creditsHold = tag.getLong("win") + tag.getLong("jackpot");
        counter = 0;
        stepIndex = 0;
        // A new array resets all columns to spinning for renderReels and the STOP loop.
        reelStopped = new boolean[6];
        // If trySpin already entered WAIT, the original waitStart is kept so reel scrolling
        // continues smoothly and stopBase subtracts the time already waited. Results that arrive
        // without a WAIT start timing now.
        if (phase != Phase.WAIT) waitStart = Util.getMillis();
        setPhase(Phase.STOP);
    }

    // ---- действия ----

    private void send(int action, int value) {
        // Sends the action code and its single integer argument to the server.
        PacketDistributor.sendToServer(new ActionPayload(action, value));
    }

    /**
     * Falls back to a single bet of 1 when the server sent no list, so indexing and clamping never
     * see an empty array.
     */
    private long[] bets() {
        long[] b = view.getLongArray("bets");
        return b.length == 0 ? new long[]{1} : b;
    }

    private long currentBet() {
        long[] b = bets();
        // Clamping covers a betIndex left over from a longer bet list. For example, index 5 with a
        // 4-entry list reads entry 3.
        return b[Mth.clamp(betIndex, 0, b.length - 1)];
    }

    /**
     * Ante applies only when the player toggled it and the server still offers it.
     */
    private boolean anteActive() { return ante && view.getBoolean("anteOn"); }

    /**
     * Ante adds 25 percent, rounded up. A bet of 100 costs 125, and a bet of 3 costs ceil(3.75) =
     * 4.
     */
    private long spinCost() { return anteActive() ? (long) Math.ceil(currentBet() * 1.25) : currentBet(); }

    /**
     * The buy-feature price is buyX times the bet, rounded up. With buyX 100 and a bet of 3, it
     * costs 300.
     */
    private long buyPrice() { return (long) Math.ceil(view.getDouble("buyX") * currentBet()); }

    /**
     * True only when bet-related controls may change: no animation, the base game state, no
     * reminder, and not the machine owner.
     */
    private boolean idleBase() {
        return phase == Phase.IDLE && view.getInt("state") == SlotService.IDLE && reminder == null && !view.getBoolean("isOwner");
    }

    /**
     * Spins are refused during any animation, with an overlay open, with a reminder pending, or
     * for the owner.
     */
    private void trySpin() {
        if (phase != Phase.IDLE || showPaytable || showRecords || reminder != null || view.getBoolean("isOwner"))
            return;
        int st = view.getInt("state");
        // Spins are only sent in the base game or during free spins. CHOOSE and PICK states are
        // handled by their own clicks.
        if (st == SlotService.FREE_SPINS || st == SlotService.IDLE) {
            // Free spins need no credits. In the base game, a shortfall shows a message and
            // cancels auto-play instead of sending.
            if (st == SlotService.IDLE && credits() < spinCost()) {
                showMessage(Component.translatable("message.wsslots.no_credits").getString(), RED);
                autoLeft = 0;
                return;
            }
            // The value packs the clamped bet index and, when ante is active, ORs in ANTE_FLAG.
            send(SlotService.ACT_SPIN, Mth.clamp(betIndex, 0, bets().length - 1) | (anteActive() ? SlotService.ANTE_FLAG : 0));
            waitStart = Util.getMillis();
            reelStopped = new boolean[6];
            setPhase(Phase.WAIT);
            // The cost is deducted locally straight away, so the balance drops at press time. The
            // next applyView replaces the view with the server's figure.
            if (st == SlotService.IDLE) view.putLong("credits", credits() - spinCost());
        }
    }

    private long credits() { return view.getLong("credits"); }

    /**
     * Messages stay on screen for 2.6 seconds and take the place of the win or hint line in
     * renderCounter.
     */
    private void showMessage(String s, int color) {
        message = s;
        messageColor = color;
        messageUntil = Util.getMillis() + 2600;
    }

    /**
     * Every phase measures its elapsed time from phaseStart. Entering IDLE also records idleSince
     * for auto-play delays.
     */
    private void setPhase(Phase p) {
        phase = p;
        phaseStart = Util.getMillis();
        if (p == Phase.IDLE) idleSince = phaseStart;
    }

    // ---- анимация (из render) ----

    private int ms(int normal, int fast) { return turbo ? fast : normal; }

    /**
     * Offset within STOP at which column 0 lands. The time already spent in WAIT is subtracted so
     * that quick results do not stop instantly. At normal speed, after 400 ms of waiting it is
     * 250, and after 900 ms it is 0.
     */
    private int stopBase() { return Math.max(ms(650, 220) - (int) (phaseStart - waitStart), 0); }

    /**
     * Time-driven state machine run once per rendered frame. Each phase checks how long it has
     * lasted and moves on. Sounds and music are serviced here too, so animation and audio pause
     * together when rendering stops.
     */
    private void advance() {
        long now = Util.getMillis();
        long el = now - phaseStart;
        sounds.tick();
        if (musicOn) sounds.music(musicTheme(), 1f);
        Geo g = geo();
        switch (phase) {
            case IDLE -> autoContinue(now);
            case WAIT -> spinTicks(now, g);
            case STOP -> {
                spinTicks(now, g);
                int base = stopBase();
                // The landing grid is the spin's pre grid when present (the board before an event
                // rewrites cells), otherwise the first cascade step.
                int[] pre = spin.contains("pre") ? spin.getIntArray("pre") : steps.get(0).grid();
                int[] preO = spin.contains("pre") ? spin.getIntArray("preO") : steps.get(0).orbs();
                for (int c = 0; c < g.cols(); c++) {
                    // Columns land 230 ms apart (60 ms in turbo). At normal speed with base 0,
                    // column 4 lands at 920 ms.
                    long at = base + c * (long) ms(230, 60);
                    if (!reelStopped[c] && el >= at) {
                        reelStopped[c] = true;
                        boolean scatter = false;
                        for (int r = 0; r < g.rows(); r++) {
                            // Column-major index into grid, matching the server layout.
                            int i = c * g.rows() + r;
                            grid[i] = pre[i];
                            orbs[i] = preO.length > i ? preO[i] : 0;
                            // Sky symbols at or above SlotMath.SCATTER count as scatters, while
                            // pearl needs an exact match. A landing scatter adds a spark with
                            // pitch rising by column.
                            scatter |= game() == SlotService.GAME_SKY ? pre[i] >= SlotMath.SCATTER : pre[i] == PearlMath.SCATTER;
                        }
                        sounds.play(WsSlots.SOUND_STOP.get(), 0.9f + c * 0.05f, 0.6f);
                        if (scatter) sounds.play(WsSlots.SOUND_SPARK.get(), SlotSounds.semis(c * 2), 0.6f);
                    }
                }
                // The next phase starts after the last column lands plus a 220 ms settle (110 in
                // turbo). With base 0 and 5 columns at normal speed, that is 4 × 230 + 220 = 1140
                // ms.
                long allStop = base + (g.cols() - 1) * (long) ms(230, 60) + ms(220, 110);
                if (reelStopped[g.cols() - 1] && el >= allStop) {
                    // Event 1 plays thunder, one strike per cell in the mask. Any other event
                    // plays the abyss sound. Both then hold in EVENT while renderEvent reveals the
                    // changed cells.
                    if (spin.contains("event")) {
                        // Each set bit in eventCells is one affected cell, so the bit count is the
                        // number of strikes.
                        int n = Long.bitCount(spin.getLong("eventCells"));
                        if (spin.getInt("event") == 1) sounds.wrath(n, ms(160, 60));
                        else sounds.abyss();
                        setPhase(Phase.EVENT);
                    } else {
                        enterStep();
                    }
                }
            }
            case EVENT -> {
                if (el >= eventDuration()) enterStep();
            }
            case WINS -> {
                if (el >= ms(1000, 380)) setPhase(Phase.BURST);
            }
            // The fall offsets are computed from the current step's removed cells before the grid
            // is swapped to the next step. FALL then slides the new symbols in from those offsets.
            // On the last step, next is the same step.
            case BURST -> {
                if (el >= ms(300, 120)) {
                    StepData cur = steps.get(stepIndex);
                    StepData next = steps.get(Math.min(stepIndex + 1, steps.size() - 1));
                    computeFall(cur.removed(), g);
                    grid = pad(next.grid());
                    orbs = pad(next.orbs());
                    sounds.play(WsSlots.SOUND_BURST.get(), 1f + stepIndex * 0.08f, 0.6f);
                    setPhase(Phase.FALL);
                }
            }
            // The step index is advanced before enterStep. enterStep clamps it back if it runs
            // past the end.
            case FALL -> {
                if (el >= ms(340, 140)) {
                    stepIndex++;
                    sounds.play(WsSlots.SOUND_STOP.get(), 1.3f, 0.4f);
                    enterStep();
                }
            }
            case ORBS -> {
                if (el >= ms(1000, 380)) startCount();
            }
            // Linear count-up. With counterFrom 40, counterTo 100 and t = 0.5, the counter shows
            // 70.
            case COUNT -> {
                double t = Math.min(1.0, el / (double) ms(700, 220));
                counter = counterFrom + (counterTo - counterFrom) * t;
                if (t >= 1.0) {
                    counter = counterTo;
                    // Once the count ends, only the jackpot remains held, so the ordinary win now
                    // appears in the balance.
                    creditsHold = spin.getLong("jackpot");
                    long win = spin.getLong("win");
                    // Uses the server's bet, with a floor of 1 so the ratios never divide by zero.
                    long bet = Math.max(1, server.getLong("bet"));
                    if (win > 0) sounds.winJingle((double) win / bet, turbo);
                    // Operator precedence groups this as (win ≥ 20× bet and not a free spin) or
                    // win ≥ 50× bet. With a bet of 10, a base spin needs 200 and a free spin needs
                    // 500 for the big-win screen.
                    if (win >= bet * 20 && !spin.getBoolean("free") || win >= bet * 50) {
                        sounds.bigWin();
                        setPhase(Phase.BIG);
                    } else {
                        afterWin();
                    }
                }
            }
            case BIG -> {
                if (el >= ms(3200, 1400)) afterWin();
            }
            // The jackpot screen lasts a fixed 4.5 seconds regardless of turbo, unless it is
            // skipped by click or space.
            case JACKPOT -> {
                if (el >= 4500) {
                    creditsHold = 0;
                    finishSpin();
                }
            }
            case FS_INTRO -> {
                if (el >= ms(1800, 900)) setPhase(Phase.IDLE);
            }
            case FS_END -> {
                if (el >= ms(2800, 1500)) setPhase(Phase.IDLE);
            }
            // After 2.6 seconds the revealed board is dropped and the held server state is
            // applied. If that state is the mode choice, the trigger sound plays.
            case PICK_END -> {
                if (el >= 2600) {
                    finalBoard = null;
                    pickedIndex = -1;
                    setPhase(Phase.IDLE);
                    applyView();
                    if (view.getInt("state") == SlotService.CHOOSE) sounds.featureTrigger();
                }
            }
        }
        // Flashes fade by 0.03 per rendered frame, so a full flash disappears after 34 frames.
        flashSky = Math.max(0, flashSky - 0.03f);
        flashAbyss = Math.max(0, flashAbyss - 0.03f);
    }

    /**
     * Free-spin music plays while the state is FREE_SPINS or while a free-spin result is still
     * animating. The sky game picks its free theme by fsMode, with 2 selecting the abyss track.
     */
    private int musicTheme() {
        boolean free = view.getInt("state") == SlotService.FREE_SPINS || (spin != null && spin.getBoolean("free") && phase != Phase.IDLE);
        if (game() == SlotService.GAME_PEARL) return free ? SlotSounds.PEARL_FS : SlotSounds.PEARL;
        return free ? (server.getInt("fsMode") == 2 ? SlotSounds.ABYSS_FS : SlotSounds.SKY_FS) : SlotSounds.SKY;
    }

    /**
     * Matches the reveal timing in renderEvent. Thunder lasts a lead-in, 160 ms per cell and a
     * tail: 3 cells take 300 + 480 + 300 = 1080 ms, or 450 ms in turbo. The other event is fixed
     * at 1300 ms (600 in turbo).
     */
    private int eventDuration() {
        int n = Math.max(1, Long.bitCount(spin.getLong("eventCells")));
        return spin.getInt("event") == 1 ? ms(300 + n * 160 + 300, 150 + n * 60 + 120) : ms(1300, 600);
    }

    /**
     * Always returns 24 entries. Longer input is cut off and shorter input is zero-filled, so grid
     * and orbs can be indexed by any cell of either layout.
     */
    private static int[] pad(int[] arr) {
        int[] out = new int[24];
        System.arraycopy(arr, 0, out, 0, Math.min(arr.length, 24));
        return out;
    }

    /**
     * Plays a tick with a slightly random pitch at most every 95 ms (60 in turbo), and only while
     * some column is still spinning.
     */
    private void spinTicks(long now, Geo g) {
        if (now - lastTick > ms(95, 60)) {
            lastTick = now;
            boolean any = false;
            for (int c = 0; c < g.cols(); c++) any |= !reelStopped[c];
            if (any) sounds.play(WsSlots.SOUND_TICK.get(), 1.5f + random.nextFloat() * 0.3f, 0.25f);
        }
    }

    /**
     * Shows the current step and chooses the next phase: WINS if the step paid, ORBS if the spin
     * has a multiplier above 1 and a positive total, otherwise straight to COUNT.
     */
    private void enterStep() {
        if (stepIndex >= steps.size()) stepIndex = steps.size() - 1;
        StepData s = steps.get(stepIndex);
        grid = pad(s.grid());
        orbs = pad(s.orbs());
        if (!s.wins().isEmpty()) {
            // Step wins add up in the counter, so it shows the running total before the
            // multiplier. COUNT later moves it to the spin's final win.
            counter += s.win();
            // Jingle intensity is the step win in bets, with a floor of 0.5, divided by 4. A step
            // paying 8 bets gives 2.0.
            sounds.winJingle(Math.max(0.5, s.win() / Math.max(1, server.getLong("bet"))) / 4.0, true);
            if (game() == SlotService.GAME_SKY) {
                // In the sky game, a win during abyss free spins flashes the right-hand figure and
                // any other win flashes the left one.
                boolean abyss = spin.getBoolean("free") && server.getInt("fsMode") == 2;
                if (abyss) flashAbyss = 1;
                else flashSky = 1;
            }
            setPhase(Phase.WINS);
        } else if (spin.getInt("mult") > 1 && spin.getLong("win") > 0) {
            sounds.play(WsSlots.SOUND_SPARK.get(), 1.0f, 0.9f);
            sounds.later(200, WsSlots.SOUND_THUNDER.get(), 1.4f, 0.4f);
            flashSky = 1;
            flashAbyss = 1;
            setPhase(Phase.ORBS);
        } else {
            startCount();
        }
    }

    /**
     * The count runs from whatever the cascades accumulated up to the spin's total win.
     */
    private void startCount() {
        counterFrom = counter;
        counterTo = spin.getLong("win");
        setPhase(Phase.COUNT);
    }

    /**
     * A jackpot in the result gets its own screen before the spin finishes. Otherwise it finishes
     * now.
     */
    private void afterWin() {
        if (spin.contains("jackpot")) {
            sounds.jackpot();
            setPhase(Phase.JACKPOT);
        } else {
            finishSpin();
        }
    }

    /**
     * Works out each cell's source row for the fall animation, column by column. Removed cells
     * leave gaps, survivors keep their order and drop to the bottom, and new symbols enter from
     * above with negative source rows. For a 3-row column with only row 1 removed: row 0 comes
     * from -1, row 1 from row 0, and row 2 stays at row 2.
     */
    private void computeFall(long removed, Geo g) {
        int rows = g.rows();
        for (int c = 0; c < g.cols(); c++) {
            int kept = 0;
            for (int r = 0; r < rows; r++)
                if ((removed & (1L << (c * rows + r))) == 0) kept++;
            int removedCount = rows - kept;
            int src = 0;
            for (int r = 0; r < rows; r++) {
                int i = c * rows + r;
                if (r < removedCount) {
                    fallFrom[i] = r - removedCount; // новые символы падают сверху
                } else {
                    while ((removed & (1L << (c * rows + src))) != 0) src++;
                    fallFrom[i] = src++; // выживший символ сдвигается со своей прежней строки
                }
            }
        }
    }

    /**
     * Ends a spin. The credit hold is released, feature triggers stop auto-play, a retrigger shows
     * a message, and the final free spin shows the end banner. Only after that does it return to
     * IDLE and apply the waiting server state.
     */
    private void finishSpin() {
        creditsHold = 0;
        boolean freeWas = spin != null && spin.getBoolean("free");
        if (spin != null && (spin.contains("trigger") || spin.getBoolean("pick"))) {
            autoLeft = 0;
            sounds.featureTrigger();
        }
        if (spin != null && spin.contains("retrigger")) {
            showMessage(Component.translatable("gui.wsslots.retrigger", spin.getInt("retrigger")).getString(), GOLD);
            sounds.featureTrigger();
        }
        // At the end of free spins, the view is refreshed directly and FS_END returns to IDLE
        // itself, so applyView is not called on this path.
        if (freeWas && spin.contains("fsEnd")) {
            view = server.copy();
            setPhase(Phase.FS_END);
            return;
        }
        // Only base-game spins use up the auto-play count. Free spins run on their own.
        if (!freeWas && autoLeft > 0) autoLeft--;
        setPhase(Phase.IDLE);
        applyView();
    }

    /**
     * Free spins continue by themselves 450 ms after each idle (150 in turbo), even without
     * auto-play. Base auto-play waits 350 ms (120 in turbo) while autoLeft is positive.
     */
    private void autoContinue(long now) {
        int st = view.getInt("state");
        if (st == SlotService.FREE_SPINS && view.getInt("fsLeft") > 0 && now - idleSince > ms(450, 150)) trySpin();
        else if (st == SlotService.IDLE && autoLeft > 0 && now - idleSince > ms(350, 120)) trySpin();
    }

    // ---- ввод ----
    // hit-тест в локальных координатах панели; мышь масштабируем

    private boolean in(double mx, double my, int x0, int y0, int x1, int y1) {
        return mx >= leftPos + ox + x0 && mx < leftPos + ox + x1 && my >= topPos + y0 && my < topPos + y1;
    }

    // ---- масштабирование панели под окно ----
    private Ui.Fit fit = Ui.NONE;
    /**
     * Throttles the big-win counting sound to one tick every 90 ms.
     */
    private long lastBigTick;

    /**
     * The backdrop is drawn at full window size. Everything else is drawn through the fit
     * transform, with mouse coordinates converted to the same virtual space.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Ui.backdrop(g, width, height);
        fit.begin(g);
        renderScaled(g, (int) fit.vx(mouseX), (int) fit.vy(mouseY), partialTick);
        g.pose().popPose();
    }

    /**
     * Redirected to renderBg, which draws the whole panel under the slots.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBg(g, partialTick, mouseX, mouseY);
    }

    /**
     * Every mouse handler maps window coordinates through fit before any hit test.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        return clickedScaled(fit.vx(mx), fit.vy(my), button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        return scrolledScaled(fit.vx(mx), fit.vy(my), sx, sy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        return super.mouseReleased(fit.vx(mx), fit.vy(my), button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Drag deltas are divided by the fit scale so they match the virtual coordinate space.
        return super.mouseDragged(fit.vx(mx), fit.vy(my), button, dx / fit.s(), dy / fit.s());
    }

    /**
     * Click handling in strict priority order. A reminder swallows every click, big-win or jackpot
     * screens are skipped, open overlays close, then come music and casino, owner controls, the
     * mode choice, urn picks, and finally the bet, spin and side buttons. Reordering these would
     * let clicks pass through overlays.
     */
    private boolean clickedScaled(double mouseX, double mouseY, int button) {
        int st = view.getInt("state");
        if (reminder != null) {
            // Only a click on the panel's upper area dismisses the reminder, but clicks anywhere
            // are consumed while it is shown.
            if (in(mouseX, mouseY, 0, 0, 256, 160)) reminder = null;
            return true;
        }
        // A click on the reel area skips the big-win screen to its follow-up, or ends the jackpot
        // screen and the spin.
        if ((phase == Phase.BIG || phase == Phase.JACKPOT) && in(mouseX, mouseY, 4, 18, 252, 114)) {
            if (phase == Phase.BIG) afterWin();
            else finishSpin();
            return true;
        }
        if (showPaytable && in(mouseX, mouseY, 0, 0, 256, 160)) {
            showPaytable = false;
            return true;
        }
        if (showRecords && in(mouseX, mouseY, 0, 0, 256, 160)) {
            showRecords = false;
            return true;
        }
        if (in(mouseX, mouseY, 238, 2, 254, 15)) {
            musicOn = !musicOn;
            return true;
        }
        // Going back to the casino is only possible between spins, so no animation is left
        // half-finished.
        if (menu.casino && in(mouseX, mouseY, 212, 238, 252, 250) && phase == Phase.IDLE) {
            backToCasino();
            return true;
        }
        // The owner sees only withdraw and the paytable. Clicks on the upper panel are consumed so
        // they reach no player control.
        if (view.getBoolean("isOwner")) {
            if (in(mouseX, mouseY, 88, 92, 168, 106) && view.getLong("bank") > 0) send(SlotService.ACT_OWNER_WITHDRAW, 0);
            if (in(mouseX, mouseY, 212, 222, 252, 236)) showPaytable = true;
            return in(mouseX, mouseY, 0, 0, 256, 160) || super.mouseClicked(mouseX, mouseY, button);
        }
        // The left and right halves of the choice area match the two cards drawn at x 44 and 130.
        // They send mode 1 and mode 2.
        if (phase == Phase.IDLE && st == SlotService.CHOOSE) {
            if (in(mouseX, mouseY, 40, 18, 128, 126)) {
                send(SlotService.ACT_CHOOSE, 1);
                return true;
            }
            if (in(mouseX, mouseY, 128, 18, 216, 126)) {
                send(SlotService.ACT_CHOOSE, 2);
                return true;
            }
        }
        // Maps the click to a 4 by 3 urn cell. At local (100, 70), column (100 - 40) / 44 = 1 and
        // row (70 - 28) / 29 = 1, giving cell 5. Only unopened cells, with a negative shown value,
        // are sent.
        if (phase == Phase.IDLE && st == SlotService.PICK && in(mouseX, mouseY, 40, 28, 216, 114)) {
            // сетка 4x3, ячейки 44x29
            int col = (int) ((mouseX - leftPos - ox - 40.0) / 44.0);
            int row = (int) ((mouseY - topPos - 28.0) / 29.0);
            int i = Mth.clamp(row, 0, 2) * 4 + Mth.clamp(col, 0, 3);
            int[] shown = view.getIntArray("pickShown");
            if (i < shown.length && shown[i] < 0) send(SlotService.ACT_PICK, i);
            return true;
        }
        // Bet, game, ante and buy buttons consume their clicks even when they are not active, so
        // clicks never fall through to the slots.
        boolean betMode = idleBase();
        if (in(mouseX, mouseY, 8, 130, 24, 148)) {
            if (betMode) {
                betIndex = Math.max(0, betIndex - 1);
                sounds.play(WsSlots.SOUND_TICK.get(), 1f, 0.6f);
            }
            return true;
        }
        if (in(mouseX, mouseY, 88, 130, 104, 148)) {
            if (betMode) {
                betIndex = Math.min(bets().length - 1, betIndex + 1);
                sounds.play(WsSlots.SOUND_TICK.get(), 1.2f, 0.6f);
            }
            return true;
        }
        // The spin button doubles as the stop button while auto-play runs.
        if (in(mouseX, mouseY, 108, 127, 148, 151)) {
            if (autoLeft > 0) autoLeft = 0;
            else trySpin();
            return true;
        }
        // A right click cycles the auto size and wraps to the first size once it exceeds the
        // server's cap. With cap 100, 100 goes to 250, which is over the cap, so it wraps to 10. A
        // left click starts auto-play at the smaller of cap and size, or stops it.
        if (in(mouseX, mouseY, 152, 130, 196, 148)) {
            int cap = view.getInt("maxAuto");
            if (button == 1) { // ПКМ: цикл размера автоигры
                autoCountIndex = (autoCountIndex + 1) % AUTO_COUNTS.length;
                if (AUTO_COUNTS[autoCountIndex] > cap) autoCountIndex = 0;
            } else {
                if (autoLeft > 0) autoLeft = 0;
                else if (cap > 0) {
                    autoLeft = Math.min(cap, AUTO_COUNTS[autoCountIndex]);
                    trySpin();
                }
            }
            return true;
        }
        // Turbo can only change while the server reports it as allowed.
        if (in(mouseX, mouseY, 200, 130, 248, 148)) {
            if (view.getBoolean("turbo")) turbo = !turbo;
            return true;
        }
        if (in(mouseX, mouseY, 4, 222, 44, 238)) return true; // клик в этой зоне поглощается
        if (in(mouseX, mouseY, 212, 156, 252, 170)) {
            // Sends 1 minus the current game number as the game to switch to.
            if (betMode && view.getBoolean("pearlOn")) send(SlotService.ACT_GAME, 1 - view.getInt("game"));
            return true;
        }
        if (in(mouseX, mouseY, 212, 172, 252, 186)) {
            if (betMode && view.getBoolean("anteOn")) ante = !ante;
            return true;
        }
        if (in(mouseX, mouseY, 212, 188, 252, 202)) {
            // Credits are checked locally first, so the server only gets a buy request the view
            // can afford.
            if (betMode && view.contains("buyX")) {
                if (credits() < buyPrice()) showMessage(Component.translatable("message.wsslots.no_credits").getString(), RED);
                else send(SlotService.ACT_BUY, Mth.clamp(betIndex, 0, bets().length - 1));
            }
            return true;
        }
        // Records and paytable are mutually exclusive, so opening one closes the other.
        if (in(mouseX, mouseY, 212, 204, 252, 218)) {
            showRecords = !showRecords;
            showPaytable = false;
            return true;
        }
        if (in(mouseX, mouseY, 212, 222, 252, 236)) {
            showPaytable = !showPaytable;
            showRecords = false;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Scrolling over the bet controls steps the bet: up raises it, down lowers it, clamped to the
     * list.
     */
    private boolean scrolledScaled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (in(mouseX, mouseY, 8, 130, 104, 148) && idleBase()) {
            betIndex = Mth.clamp(betIndex + (scrollY > 0 ? 1 : -1), 0, bets().length - 1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Space closes the reminder, skips big-win or jackpot, or spins.
        if (keyCode == GLFW.GLFW_KEY_SPACE) { // пробел = Spin
            if (reminder != null) reminder = null;
            else if (phase == Phase.BIG) afterWin();
            else if (phase == Phase.JACKPOT) finishSpin();
            else trySpin();
            // Space is always consumed, even when none of its actions applies.
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // ---- рендер ----

    private void renderScaled(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The state machine is advanced before anything is drawn, so each frame shows the current
        // phase. Overlays are drawn afterwards at panel origin and depth 300, above the panel and
        // items, then tooltips go on top.
        advance();
        super.render(g, mouseX, mouseY, partialTick);
        g.pose().pushPose();
        g.pose().translate(leftPos + ox, topPos, 300);
        renderOverlays(g);
        g.pose().popPose();
        this.renderTooltip(g, mouseX, mouseY);
        renderButtonTooltips(g, mouseX, mouseY);
    }

    /**
     * Left empty so the default container title and inventory labels are not drawn over the panel.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // лейблы GUI не нужны: вся инфа на панели
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Panel origin in the virtual space. The pushPose wraps the whole panel so the shake moves
        // all of it together.
        int x = leftPos + ox, y = topPos;
        long now = Util.getMillis();
        g.pose().pushPose(); // тряска панели в начале крупного выигрыша
        long since = now - phaseStart;
        // The shake fades linearly over 700 ms with amplitude 2.5, or 4 for the jackpot. Halfway
        // through a big win, each offset lies within ±1.25 pixels.
        if ((phase == Phase.BIG || phase == Phase.JACKPOT) && since < 700) {
            float s = (700 - since) / 700f * (phase == Phase.JACKPOT ? 4f : 2.5f);
            g.pose().translate((random.nextFloat() - 0.5f) * s * 2f, (random.nextFloat() - 0.5f) * s * 2f, 0);
        }
        blit2(g, BG, x, y, 0, 0, imageWidth, imageHeight);

        Geo geo = geo();
        boolean pearl = game() == SlotService.GAME_PEARL;
        if (pearl) {
            // The pearl game draws its own sea backdrop over the reel area. The other game draws
            // the two side figures.
            blit2(g, PEARL_TEX, x + 4, y + 17, 0, 32, 248, 98);
            renderBubbles(g, x, y, now);
        } else {
            renderGods(g, x, y, now);
        }
        renderHeader(g, x, y, now);

        // обрезка выпавших/падающих символов по геометрии сетки
        fit.scissor(g, x + geo.wx0(), y + geo.wy0(), x + geo.wx1(), y + geo.wy1());
        // During the urn bonus the reels are hidden, because the pick overlay covers the same
        // area.
        boolean pick = view.getInt("state") == SlotService.PICK && (phase == Phase.IDLE || phase == Phase.PICK_END);
        if (!pick) {
            renderReels(g, x, y, now, geo);
            if (phase == Phase.WINS) renderWins(g, x, y, now, geo);
            if (phase == Phase.EVENT) renderEvent(g, x, y, now, geo);
        }
        g.disableScissor();

        // Counter, buttons and side panel are drawn after the scissor is cleared so they are not
        // clipped.
        renderCounter(g, x, y, now);
        renderButtons(g, x, y, mouseX, mouseY, now);
        renderSide(g, x, y, now, mouseX, mouseY);
        g.pose().popPose();
    }

    /**
     * Coins with fixed horizontal positions derived from their index. They fall at one of four
     * speeds and wrap every 100 pixels. Width follows a sine so each coin seems to spin. For coin
     * 1, x is 8 + (53 + 7) % 240 = 68.
     */
    private void coinRain(GuiGraphics g, long el, int count) {
        for (int i = 0; i < count; i++) {
            int dx = 8 + (i * 53 + i * i * 7) % 240;
            int dy = 18 + (int) ((el / (5 + i % 4) + i * 37) % 100);
            int flip = Math.max(1, (int) (3f * Math.abs(Mth.sin(el / 110f + i))));
            g.fill(dx - flip, dy - 3, dx + flip, dy + 3, 0xFFB8860B);
            g.fill(dx - Math.max(1, flip - 1), dy - 2, dx + Math.max(1, flip - 1), dy + 2, GOLD);
        }
    }

    /**
     * Nine bubbles rise at different speeds and wrap every 94 pixels back to the bottom of the
     * reel area.
     */
    private void renderBubbles(GuiGraphics g, int x, int y, long now) {
        for (int i = 0; i < 9; i++) {
            int bx = x + 8 + (i * 29) % 240;
            int by = y + 112 - (int) ((now / (18 + i * 3) + i * 37) % 94);
            g.fill(bx, by, bx + 2, by + 2, 0x60CFFFFF);
        }
    }

    /**
     * Each side figure glows from its flash, or with a pulse between 0.2 and 0.8 while its
     * free-spin mode runs. During an event the side that matches the event glows fully. The two
     * figures bob in opposite directions.
     */
    private void renderGods(GuiGraphics g, int x, int y, long now) {
        int fsMode = view.getInt("state") == SlotService.FREE_SPINS ? view.getInt("fsMode") : 0;
        float bob = Mth.sin(now / 600f) * 1.5f;
        float skyGlow = Math.max(flashSky, fsMode == 1 ? 0.5f + 0.3f * Mth.sin(now / 200f) : 0);
        float abyssGlow = Math.max(flashAbyss, fsMode == 2 ? 0.5f + 0.3f * Mth.sin(now / 200f) : 0);
        if (phase == Phase.EVENT && spin != null) {
            if (spin.getInt("event") == 1) skyGlow = 1;
            else abyssGlow = 1;
        }
        // Glow fills the columns beside the reels. Glow 1 gives alpha 90.
        if (skyGlow > 0) g.fill(x + 5, y + 19, x + 38, y + 113, argb((int) (90 * skyGlow), 0x5CB8FF));
        if (abyssGlow > 0) g.fill(x + 218, y + 19, x + 251, y + 113, argb((int) (90 * abyssGlow), 0xFF5A3C));
        g.pose().pushPose();
        g.pose().translate(0, bob, 0);
        blit2(g, SPRITES, x + 5, y + 34, 0, 96, 32, 64);
        g.pose().popPose();
        g.pose().pushPose();
        g.pose().translate(0, -bob, 0);
        blit2(g, SPRITES, x + 219, y + 34, 32, 96, 32, 64);
        g.pose().popPose();
        // Lightning appears over the left figure only when its glow is above 0.6, and only in one
        // of every three 70 ms slices, so it flickers.
        if (skyGlow > 0.6f && (now / 70) % 3 == 0) {
            bolt(g, x + 21, y + 20, x + 21 + random.nextInt(9) - 4, y + 40);
        }
    }

    /**
     * A two-segment bolt through a midpoint jittered by up to 3 pixels sideways.
     */
    private void bolt(GuiGraphics g, int x0, int y0, int x1, int y1) {
        int mx = (x0 + x1) / 2 + random.nextInt(7) - 3;
        int my = (y0 + y1) / 2;
        line(g, x0, y0, mx, my, 0xFFE8F6FF, 1);
        line(g, mx, my, x1, y1, 0xFFE8F6FF, 1);
    }

    /**
     * The header shows the free-spin count (played of total, with the accumulated multiplier,
     * floor 1) during free spins or their end banner. Otherwise, when three jackpot values exist,
     * it alternates every 5 seconds between the jackpot amounts and the game title.
     */
    private void renderHeader(GuiGraphics g, int x, int y, long now) {
        int st = view.getInt("state");
        boolean pearl = game() == SlotService.GAME_PEARL;
        MutableComponent line;
        int color = pearl ? SEA : GOLD;
        long[] jp = view.getCompound("casino").getLongArray("jackpots");
        if (st == SlotService.FREE_SPINS || phase == Phase.FS_END) {
            int num = server.getInt("fsPlayed");
            int left = server.getInt("fsLeft");
            line = Component.translatable("gui.wsslots.fs_header", num, num + left,
                    Math.max(1, server.getInt("fsAcc")));
            color = pearl ? SEA : view.getInt("fsMode") == 2 ? ABYSS : SKY;
        } else if (jp.length == 3 && (now / 5000) % 2 == 1) {
            line = Component.translatable("gui.wsslots.jackpots",
                    compact(jp[0]), compact(jp[1]), compact(jp[2]));
            color = 0xFFFFE58A;
        } else {
            line = Component.translatable(pearl ? "gui.wsslots.title_pearl" : "gui.wsslots.title");
        }
        // длинный заголовок ужимаем до 226px
        float sc = font.width(line) > 226 ? 226f / font.width(line) : 1f;
        g.pose().pushPose();
        // The vertical offset of (1 - sc) × 4 keeps a shrunken title centred on the same line.
        g.pose().translate(x + 124, y + 5 + (1 - sc) * 4, 0);
        g.pose().scale(sc, sc, 1f);
        g.drawCenteredString(font, line, 0, 0, color);
        g.pose().popPose();
        // The music toggle icon sits inside the hit area checked in clickedScaled.
        g.drawString(font, musicOn ? "\u266b" : "\u00b7", x + 242, y + 5, musicOn ? GOLD : 0xFF888780, true);
    }

    /**
     * Spinning columns scroll symbols from their random strip. Stopped columns draw the grid with
     * a spring on landing, a fall offset during FALL, and a grow-and-fade on burst cells.
     */
    private void renderReels(GuiGraphics g, int x, int y, long now, Geo geo) {
        int fsMode = server.getInt("fsMode");
        // Orbs switch to their free-spin look while a free-spin result animates or the state is
        // FREE_SPINS.
        boolean freeSkin = spin != null && spin.getBoolean("free") && phase != Phase.IDLE
                || view.getInt("state") == SlotService.FREE_SPINS;
        int game = game();
        int rows = geo.rows();
        for (int c = 0; c < geo.cols(); c++) {
            int cx = x + geo.x0() + c * geo.cw();
            boolean spinning = (phase == Phase.WAIT || phase == Phase.STOP) && !reelStopped[c];
            if (spinning) {
                // Scroll distance in pixels, scaled by cell height so both layouts move the same
                // number of cells per second. Turbo doubles it. After 1000 ms at normal speed in
                // the sky layout it is 1100 pixels, which is symbol 34 with a 12-pixel offset.
                double pos = (now - waitStart) * ms(1, 2) * 1.1 * geo.ch() / 32.0; // пропорция к высоте ячейки
                int off = (int) (pos % geo.ch());
                int idx = (int) (pos / geo.ch());
                // Starting at row -1 fills the gap that opens above the top cell as the strip
                // moves down.
                for (int row = -1; row < rows; row++) {
                    // Subtracting the row makes the symbol order run downward. floorMod keeps the
                    // index inside the 24-entry strip.
                    int sym = strips[c][Math.floorMod(idx - row, strips[c].length)];
                    int cy = y + geo.y0() + row * geo.ch() + off;
                    // A second, fainter copy a quarter cell higher gives a motion blur.
                    drawSymbol(g, game, sym, 0, cx, cy, 0.55f, freeSkin, fsMode);
                    drawSymbol(g, game, sym, 0, cx, cy - geo.ch() / 4, 0.25f, freeSkin, fsMode);
                }
            } else {
                // пружинный поп остановки
                float bounce = 0;
                // The landing spring starts a full cell high, since easeOutBack(0) - 1 = -1. It
                // overshoots slightly past its place, then settles at 0 by 200 ms (100 in turbo).
                if (phase == Phase.STOP && reelStopped[c]) {
                    long at = stopBase() + c * (long) ms(230, 60);
                    float k = Math.min(1f, (float) (now - phaseStart - at) / ms(200, 100));
                    bounce = (easeOutBack(k) - 1f) * geo.ch();
                }
                for (int row = 0; row < rows; row++) {
                    int i = c * rows + row;
                    float dy = bounce;
                    float alpha = 1;
                    float sc = 1;
                    // During FALL each symbol starts at its source row and bounces into place. A
                    // symbol with source row -1 drawn at row 0 starts one cell above.
                    if (phase == Phase.FALL) {
                        float k = Math.min(1f, (float) (now - phaseStart) / ms(340, 140));
                        float from = (fallFrom[i] - row) * geo.ch();
                        dy = from * (1 - easeOutBounce(k));
                    }
                    // Cells removed in the current step grow to 1.35× and fade out over 300 ms
                    // (120 in turbo), over a white flash that fades with them.
                    if (phase == Phase.BURST && stepIndex < steps.size()
                            && (steps.get(stepIndex).removed() & (1L << i)) != 0) {
                        float k = Math.min(1f, (float) (now - phaseStart) / ms(300, 120));
                        sc = 1 + 0.35f * k;
                        alpha = 1 - k;
                        int burst = 0xFFFFFFFF;
                        g.fill(cx, y + geo.y0() + row * geo.ch(), cx + geo.cw() - 1, y + geo.y0() + (row + 1) * geo.ch(),
                                argb((int) (160 * (1 - k)), burst));
                    }
                    int cy = (int) (y + geo.y0() + row * geo.ch() + dy);
                    // Scaling is done around the cell centre, so the symbol is drawn at minus half
                    // a cell after translating there.
                    if (sc != 1) {
                        g.pose().pushPose();
                        g.pose().translate(cx + geo.cw() / 2f, cy + geo.ch() / 2f, 0);
                        g.pose().scale(sc, sc, 1);
                        drawSymbol(g, game, grid[i], orbs[i], -geo.cw() / 2, -geo.ch() / 2, alpha, freeSkin, fsMode);
                        g.pose().popPose();
                    } else {
                        drawSymbol(g, game, grid[i], orbs[i], cx, cy, alpha, freeSkin, fsMode);
                    }
                    // мигающая рамка вокруг орбов
                    if (phase == Phase.ORBS && game == SlotService.GAME_SKY && grid[i] == ORB_GOLD) {
                        float glowK = 0.5f + 0.5f * Mth.sin((now - phaseStart) / 60f);
                        frame(g, cx, cy, geo.cw() - 1, geo.ch(), argb((int) (200 * glowK), 0xFFFFFF));
                    }
                }
            }
        }
    }

    /**
     * Alpha is applied through the shader colour and reset to opaque afterwards so later draws are
     * unaffected. Pearl symbols are 24-pixel tiles in one row. Sky symbols are 32-pixel tiles, 8
     * per row, so tile 11 reads from (96, 32).
     */
    private void drawSymbol(GuiGraphics g, int game, int sym, int orbMult, int cx, int cy, float alpha, boolean freeSkin, int fsMode) {
        RenderSystem.enableBlend();
        g.setColor(1, 1, 1, alpha);
        if (game == SlotService.GAME_PEARL) {
            blit2(g, PEARL_TEX, cx + 8, cy, sym * 24, 0, 24, 24);
            g.setColor(1, 1, 1, 1);
            return;
        }
        int tile = sym;
        // Gold orbs take the sky or abyss look while free spins run.
        if (sym == ORB_GOLD) tile = freeSkin ? (fsMode == 2 ? ORB_ABYSS : ORB_SKY) : ORB_GOLD;
        blit2(g, SPRITES, cx + 1, cy, tile % 8 * 32, tile / 8 * 32, 32, 32);
        g.setColor(1, 1, 1, 1);
        // The multiplier label is drawn only while the orb is mostly visible, so it disappears
        // halfway through a burst.
        if (sym == ORB_GOLD && orbMult > 0 && alpha > 0.5f) {
            String line = "x" + orbMult;
            g.drawString(font, line, cx + 17 - font.width(line) / 2, cy + 12, WHITE, true);
        }
    }

    /**
     * Reveals the event's changed cells from the first step's grid, one by one. With event 1 each
     * cell lands at lead-in + hit × interval, so the third marked cell lands at 300 + 2 × 160 =
     * 620 ms. Otherwise all cells land together at lead-in + 300, after a charging bar. Writing
     * into grid here is what makes the reveal persist.
     */
    private void renderEvent(GuiGraphics g, int x, int y, long now, Geo geo) {
        long el = now - phaseStart;
        long cells = spin.getLong("eventCells");
        int[] base = steps.get(0).grid();
        int[] baseO = steps.get(0).orbs();
        boolean wrath = spin.getInt("event") == 1;
        int rows = geo.rows();
        int hit = 0;
        int hitInterval = ms(160, 60); // интервал вспышек гнева
        int leadIn = ms(300, 150);
        for (int i = 0; i < geo.cells(); i++) {
            if ((cells & (1L << i)) == 0) continue;
            long at = wrath ? leadIn + hit * (long) hitInterval : leadIn + 300;
            hit++;
            int c = i / rows, r = i % rows;
            int cx = x + geo.x0() + c * geo.cw(), cy = y + geo.y0() + r * geo.ch();
            if (el >= at) {
                grid[i] = base[i];
                orbs[i] = baseO[i];
                long k = el - at;
                // Each revealed cell flashes for 180 ms, fading from alpha 220.
                if (k < 180) {
                    g.fill(cx, cy, cx + geo.cw() - 1, cy + geo.ch(),
                            argb((int) (220 * (1 - k / 180f)), wrath ? 0xE8F6FF : 0xFF5A3C));
                    if (wrath) bolt(g, cx + 17, y + geo.y0(), cx + 17, cy + 16);
                }
            } else if (!wrath) {
                g.fill(cx + 4, cy + 14, cx + 30, cy + 18,
                        argb((int) (220 * (el / (float) at)), 0xFF5A3C));
            }
        }
        // A red tint over the whole reel area pulses between alpha 20 and 80 during the
        // non-thunder event.
        if (!wrath) {
            g.fill(x + geo.wx0(), y + geo.wy0(), x + geo.wx1(), y + geo.wy1(),
                    argb((int) (50 + 30 * Mth.sin(el / 90f)), 0x8A1C1C));
        }
        MutableComponent txt = Component.translatable(wrath ? "gui.wsslots.event_wrath" : "gui.wsslots.event_rift");
        g.pose().pushPose();
        g.pose().translate(x + 128, y + 58, 50);
        // The event title pops in over 250 ms, overshooting slightly, up to a 1.4× scale.
        float sc = 1.4f * easeOutBack(Math.min(1, el / 250f));
        g.pose().scale(sc, sc, 1);
        g.drawCenteredString(font, txt, 0, -4, wrath ? SKY : ABYSS);
        g.pose().popPose();
    }

    /**
     * Outlines each winning cell and, in the sky game, draws its payline. Unless turbo is on, wins
     * appear one at a time every max(60, 600 / count) ms, so 4 wins appear 150 ms apart. A step
     * multiplier above 1 is shown in the middle.
     */
    private void renderWins(GuiGraphics g, int x, int y, long now, Geo geo) {
        StepData s = steps.get(stepIndex);
        long el = now - phaseStart;
        // Outline alpha pulses between 50 and 250.
        int fade = 150 + (int) (100 * Mth.sin(el / 70f));
        int drawn = s.wins().size();
        if (!turbo) drawn = Math.min(drawn, 1 + (int) (el / Math.max(60, 600 / Math.max(1, s.wins().size()))));
        int rows = geo.rows();
        for (int w = 0; w < drawn; w++) {
            int[] win = s.wins().get(w);
            // Payline wins take their line's colour. Wins without a line, where index 0 is
            // negative, use the game's accent colour.
            int color = win[0] >= 0 ? LINE_COLORS[win[0] % LINE_COLORS.length]
                    : game() == SlotService.GAME_PEARL ? SEA : GOLD;
            // Rebuilds the 64-bit cell mask. The low half is masked to avoid sign extension, and
            // the high half is shifted into the top 32 bits.
            long cells = ((long) win[3] & 0xFFFFFFFFL) | ((long) win[4] << 32);
            for (int i = 0; i < geo.cells(); i++) {
                if ((cells & (1L << i)) == 0) continue;
                int c = i / rows, r = i % rows;
                frame(g, x + geo.x0() + c * geo.cw(), y + geo.y0() + r * geo.ch(),
                        geo.cw() - 1, geo.ch(), (fade << 24) | (color & 0xFFFFFF));
            }
            // линия выплаты: после совпавших символов — полупрозрачная
            if (win[0] >= 0 && game() == SlotService.GAME_SKY) {
                // The payline gives one row per column. Segments join the centres of neighbouring
                // columns.
                int[] line = SlotMath.PAYLINES[win[0]];
                for (int c = 0; c < 4; c++) {
                    int sx0 = x + geo.x0() + c * geo.cw() + 17, sy0 = y + geo.y0() + line[c] * geo.ch() + 16;
                    int sx1 = x + geo.x0() + (c + 1) * geo.cw() + 17, sy1 = y + geo.y0() + line[c + 1] * geo.ch() + 16;
                    // Segments inside the matched length are opaque and the rest are faint. A
                    // 3-symbol win draws segments 0 and 1 solidly and segments 2 and 3
                    // translucent.
                    line(g, sx0, sy0, sx1, sy1, (c < win[2] - 1 ? 0xFF000000 : 0x60000000) | (color & 0xFFFFFF), 2);
                }
            }
        }
        if (s.mult() > 1) {
            float sc = 1.6f + 0.2f * Mth.sin(el / 80f);
            g.pose().pushPose();
            g.pose().translate(x + 128, y + 62, 50);
            g.pose().scale(sc, sc, 1);
            g.drawCenteredString(font, "x" + s.mult(), 0, -4, SEA);
            g.pose().popPose();
        }
    }

    /**
     * The win line has priority: an active message replaces everything, then the animated win
     * during win phases, then the final win for 4 seconds after the spin settles. In the idle base
     * game it otherwise shows the hint, or for someone else's machine the owner and bank.
     */
    private void renderCounter(GuiGraphics g, int x, int y, long now) {
        int ty = y + 118;
        if (message != null && now < messageUntil) {
            g.drawCenteredString(font, message, x + 128, ty, messageColor);
            return;
        }
        boolean showWin = phase == Phase.WINS || phase == Phase.BURST || phase == Phase.FALL
                || phase == Phase.ORBS || phase == Phase.COUNT || phase == Phase.BIG;
        boolean settled = phase == Phase.IDLE && spin != null && spin.getLong("win") > 0
                && now - idleSince < 4000;
        if (showWin || settled) {
            // Once idle, the exact win from the result is shown rather than the rounded counter.
            long v = phase == Phase.IDLE ? spin.getLong("win") : Math.round(counter);
            MutableComponent line = Component.translatable("gui.wsslots.win", fmt(v));
            if (phase == Phase.ORBS) {
                line = Component.translatable("gui.wsslots.win_mult", fmt(Math.round(counter)),
                        spin.getInt("mult"));
            }
            // The win figure pulses only while it is animating. The settled figure stays still.
            float pulse = 1f + 0.12f * Mth.sin(now / 90f) * (showWin ? 1 : 0);
            g.pose().pushPose();
            g.pose().translate(x + 128, ty + 4, 0);
            g.pose().scale(pulse, pulse, 1);
            g.drawCenteredString(font, line, 0, -4, GOLD);
            g.pose().popPose();
        } else if (phase == Phase.IDLE && view.getInt("state") == SlotService.IDLE) {
            // на чужом автомате показываем владельца и его банк
            MutableComponent hint = view.getBoolean("house") || view.getBoolean("isOwner")
                    ? Component.translatable("gui.wsslots.hint")
                    : Component.translatable("gui.wsslots.owned_hint", view.getString("owner"),
                    compact(view.getLong("bank")));
            small(g, hint, x + 128, ty + 1, MUTED, 0.85f);
        }
    }

    /**
     * Draws the bet stepper, spin button, auto button and turbo button, using the same rectangles
     * that clickedScaled tests.
     */
    private void renderButtons(GuiGraphics g, int x, int y, int mx, int my, long now) {
        boolean betMode = idleBase();
        // [-] / ставка / [+]
        button(g, x + 8, y + 130, 16, 18, "-", betMode, in(mx, my, 8, 130, 24, 148), 0xFF3C3489);
        g.fill(x + 26, y + 130, x + 86, y + 148, 0xFF1E1A45);
        frame(g, x + 26, y + 130, 60, 18, anteActive() ? 0xFFFFA43C : 0xFF8A7CE0);
        small(g, Component.translatable(anteActive() ? "gui.wsslots.bet_ante" : "gui.wsslots.bet"),
                x + 56, y + 132, MUTED, 0.75f);
        // In the base game the stake shown is the full spin cost including ante. In other states
        // it is the server's current bet.
        long bet = view.getInt("state") == SlotService.IDLE ? spinCost() : view.getLong("bet");
        g.drawCenteredString(font, fmt(bet), x + 56, y + 139, WHITE);
        button(g, x + 88, y + 130, 16, 18, "+", betMode, in(mx, my, 88, 130, 104, 148), 0xFF3C3489);

        // кнопка спина
        boolean hot = in(mx, my, 108, 127, 148, 151);
        boolean busy = phase == Phase.WAIT || phase == Phase.STOP;
        // Spin button frames sit side by side in the sprite sheet at u 0, 48 and 96.
        int u = busy ? 96 : hot ? 48 : 0; // кадр: обычная / наведение / занята
        RenderSystem.enableBlend();
        g.pose().pushPose();
        g.pose().translate(x + 128, y + 139, 0);
        float sc = busy ? 1f : 1f + 0.04f * Mth.sin(now / 250f);
        g.pose().scale(sc, sc, 1);
        blit2(g, SPRITES, -20, -12, u, 160, 40, 24);
        g.pose().popPose();
        String label = autoLeft > 0
                ? Component.translatable("gui.wsslots.stop").getString()
                : view.getInt("state") == SlotService.FREE_SPINS ? Component.translatable("gui.wsslots.free").getString()
                : Component.translatable("gui.wsslots.spin").getString();
        g.drawCenteredString(font, label, x + 128, y + 135, busy ? MUTED : 0xFF412402);

        // авто-спин с циклом размера
        int cap = view.getInt("maxAuto");
        // The idle auto label shows the size that a click would start: the chosen size, but no
        // more than the cap (taken as at least 1).
        MutableComponent autoLabel = autoLeft > 0
                ? Component.translatable("gui.wsslots.auto_left", autoLeft)
                : Component.translatable("gui.wsslots.auto", Math.min(Math.max(cap, 1), AUTO_COUNTS[autoCountIndex]));
        button(g, x + 152, y + 130, 44, 18, autoLabel.getString(), cap > 0,
                in(mx, my, 152, 130, 196, 148), autoLeft > 0 ? 0xFF993C1D : 0xFF3C3489);
        button(g, x + 200, y + 130, 48, 18, Component.translatable("gui.wsslots.turbo").getString(),
                view.getBoolean("turbo"), in(mx, my, 200, 130, 248, 148), turbo ? 0xFFBA7517 : 0xFF3C3489);
    }

    /**
     * Shows the player's balance or the owner's bank, the deposit hint, the rising deposit or
     * cashout floater, an optional loss limit, and the mode buttons. While a spin animates, the
     * balance is the server figure minus creditsHold: with 1000 on the server and 200 held, it
     * shows 800.
     */
    private void renderSide(GuiGraphics g, int x, int y, long now, int mx, int my) {
        boolean bank = view.getBoolean("isOwner");
        // кошелёк игрока или банк владельца
        small(g, Component.translatable(bank ? "gui.wsslots.bank" : "gui.wsslots.credits"), x + 24, y + 156, MUTED, 0.75f);
        long shown = phase == Phase.IDLE
                ? view.getLong("credits")
                : server.getLong("credits") - creditsHold;
        g.drawCenteredString(font, compact(bank ? view.getLong("bank") : shown), x + 24, y + 165, GOLD);
        if (!bank) small(g, Component.translatable("gui.wsslots.deposit"), x + 24, y + 182, MUTED, 0.75f);
        else small(g, Component.translatable("gui.wsslots.deposit_bank"), x + 24, y + 182, MUTED, 0.75f);
        // The floater rises 14 pixels over 1.5 seconds as it fades. Alpha is kept at 8 or more
        // until it disappears.
        if (floater != null && now - floaterAt < 1500) {
            float k = (now - floaterAt) / 1500f;
            int fy = (int) (y + 165 - 14 * k);
            g.drawCenteredString(font, floater, x + 24, fy,
                    argb(Math.max((int) (255 * (1 - k)), 8), floater.startsWith("+") ? 0x7CFF8A : 0xFFD25A));
        }
        if (view.contains("lossLeft"))
            small(g, Component.translatable("gui.wsslots.loss_left", compact(view.getLong("lossLeft"))),
                    x + 24, y + 242, MUTED, 0.6f);

        // кнопки режимов
        boolean betMode = idleBase();
        // The game button reads the view, not game(), so it shows the selected game even mid-spin.
        boolean pearl = view.getInt("game") == SlotService.GAME_PEARL;
        button(g, x + 212, y + 156, 40, 14, Component.translatable(
                pearl ? "gui.wsslots.game_pearl" : "gui.wsslots.game_sky").getString(),
                betMode && view.getBoolean("pearlOn"), in(mx, my, 212, 156, 252, 170),
                pearl ? 0xFF0F6E56 : 0xFF185FA5);
        button(g, x + 212, y + 172, 40, 14, Component.translatable("gui.wsslots.ante").getString(),
                betMode && view.getBoolean("anteOn"), in(mx, my, 212, 172, 252, 186),
                anteActive() ? 0xFFBA7517 : 0xFF3C3489);
        button(g, x + 212, y + 188, 40, 14, view.contains("buyX")
                        ? Component.translatable("gui.wsslots.buy", compact(buyPrice())).getString()
                        : Component.translatable("gui.wsslots.buy_off").getString(),
                betMode && view.contains("buyX"), in(mx, my, 212, 188, 252, 202), 0xFF993556);
        button(g, x + 212, y + 204, 40, 14, Component.translatable("gui.wsslots.records").getString(),
                true, in(mx, my, 212, 204, 252, 218), showRecords ? 0xFFBA7517 : 0xFF3C3489);
        button(g, x + 212, y + 222, 40, 14, "?", true, in(mx, my, 212, 222, 252, 236),
                showPaytable ? 0xFFBA7517 : 0xFF3C3489);
        if (menu.casino)
            button(g, x + 212, y + 238, 40, 12, Component.translatable("gui.wsslots.to_casino").getString(),
                    phase == Phase.IDLE, in(mx, my, 212, 238, 252, 250), 0xFF993556);
    }

    /**
     * Only one overlay is drawn per frame, in priority order: reminder, paytable, records, owner
     * panel, then the phase-specific banners or bonus boards. Coordinates are panel-local because
     * renderScaled already translated to the panel origin.
     */
    private void renderOverlays(GuiGraphics g) {
        long now = Util.getMillis();
        int st = view.getInt("state");
        if (reminder != null) {
            renderReminder(g);
            return;
        }
        if (showPaytable) {
            renderPaytable(g);
            return;
        }
        if (showRecords) {
            renderRecords(g);
            return;
        }
        if (view.getBoolean("isOwner")) {
            renderOwner(g);
            return;
        }
        if (phase == Phase.BIG) {
            renderBigWin(g, now);
        } else if (phase == Phase.JACKPOT) {
            renderJackpot(g, now);
        } else if (phase == Phase.FS_INTRO) {
            renderBanner(g, now, fsIntroText(), fsColor());
        } else if (phase == Phase.FS_END) {
            renderBanner(g, now, Component.translatable("gui.wsslots.fs_end",
                    fmt(spin == null ? 0 : spin.getLong("fsEnd"))), GOLD);
        } else if (phase == Phase.PICK_END || (phase == Phase.IDLE && st == SlotService.PICK)) {
            renderPick(g, now);
        } else if (phase == Phase.IDLE && st == SlotService.CHOOSE) {
            renderChoose(g, now);
        }
    }

    /**
     * The sky intro names the chosen mode: mode 2 is abyss, anything else is sky.
     */
    private Component fsIntroText() {
        if (view.getInt("game") == SlotService.GAME_PEARL)
            return Component.translatable("gui.wsslots.fs_intro_pearl", view.getInt("fsLeft"));
        return Component.translatable("gui.wsslots.fs_intro", view.getInt("fsLeft"),
                Component.translatable(view.getInt("fsMode") == 2 ? "gui.wsslots.abyss" : "gui.wsslots.sky"));
    }

    private int fsColor() {
        if (view.getInt("game") == SlotService.GAME_PEARL) return SEA;
        return view.getInt("fsMode") == 2 ? ABYSS : SKY;
    }

    /**
     * Sets the big-win tier from the win in bets: 100 or more is epic, 50 or more is mega,
     * otherwise big. The amount counts up with an ease-out cubic over 2.4 seconds (0.9 in turbo).
     * At k = 0.5 it shows 1 - 0.125 = 87.5 percent of the win.
     */
    private void renderBigWin(GuiGraphics g, long now) {
        long el = now - phaseStart;
        long win = spin.getLong("win");
        double mult = (double) win / Math.max(1, server.getLong("bet"));
        String key = mult >= 100 ? "gui.wsslots.epic_win" : mult >= 50 ? "gui.wsslots.mega_win" : "gui.wsslots.big_win";
        g.fill(4, 18, 252, 114, 0xC0100828);
        for (int i = 0; i < 5; i++) { // молнии слева, языки пламени справа
            if (random.nextInt(4) == 0)
                bolt(g, 10 + random.nextInt(80), 18, 10 + random.nextInt(80), 114);
            int tx = 244 - random.nextInt(80);
            g.fill(tx, 114 - (8 + random.nextInt(26)), tx + 3, 114, argb(140, random.nextBoolean() ? 0xFF5A3C : 0xFFA43C));
        }
        float sc = 2.2f * easeOutBack(Math.min(1, el / 350f))
                + 0.1f * Mth.sin(el / 120f);
        g.pose().pushPose();
        g.pose().translate(128, 48, 0);
        g.pose().scale(sc, sc, 1);
        g.drawCenteredString(font, Component.translatable(key), 0, -4, GOLD);
        g.pose().popPose();
        coinRain(g, el, 36);
        double k = Math.min(1, el / (double) ms(2400, 900));
        long shown = Math.round(win * (1 - Math.pow(1 - k, 3))); // easeOutCubic
        // звук счётчика не чаще раза в 90 мс
        if (k < 1 && now - lastBigTick > 90) {
            lastBigTick = now;
            sounds.play(WsSlots.sfx("count_tick"), 0.8f + 0.9f * (float) k, 0.3f);
        }
        g.pose().pushPose();
        g.pose().translate(128, 80, 0);
        g.pose().scale(2f, 2f, 1);
        g.drawCenteredString(font, fmt(shown), 0, -4, WHITE);
        g.pose().popPose();
        g.drawCenteredString(font, "x" + Math.round(mult), 128, 100, MUTED);
    }

    /**
     * The jackpot tier is clamped to 0 to 2 to index JACKPOT_KEYS. The amount counts up over a
     * fixed 3 seconds with the same cubic easing as the big win.
     */
    private void renderJackpot(GuiGraphics g, long now) {
        long el = now - phaseStart;
        int tier = spin.getInt("jackpotTier");
        long amount = spin.getLong("jackpot");
        g.fill(4, 18, 252, 114, 0xE0201000);
        for (int i = 0; i < 8; i++) { // искры
            int px = 8 + random.nextInt(240), py = 20 + random.nextInt(92);
            g.fill(px, py, px + 2, py + 2, argb(200, random.nextBoolean() ? 0xFFD25A : 0xFFFFFF));
        }
        if (random.nextInt(3) == 0) // молнии гуще
            bolt(g, 20 + random.nextInt(216), 18, 20 + random.nextInt(216), 114);
        coinRain(g, el, 60); // монеты
        float sc = 2.4f * easeOutBack(Math.min(1, el / 400f))
                + 0.12f * Mth.sin(el / 100f);
        g.pose().pushPose();
        g.pose().translate(128, 40, 0);
        g.pose().scale(sc, sc, 1);
        g.drawCenteredString(font, Component.translatable("gui.wsslots.jackpot"), 0, -4, GOLD);
        g.pose().popPose();
        g.drawCenteredString(font, Component.translatable(JACKPOT_KEYS[Mth.clamp(tier, 0, 2)]), 128, 62, WHITE);
        double k = Math.min(1, el / 3000.0);
        g.pose().pushPose();
        g.pose().translate(128, 88, 0);
        g.pose().scale(2.2f, 2.2f, 1);
        g.drawCenteredString(font, fmt(Math.round(amount * (1 - Math.pow(1 - k, 3)))), 0, -4, 0xFFFFE58A);
        g.pose().popPose();
    }

    /**
     * Pops the text in to 1.4× over 300 ms, then limits it to 236 pixels wide. A 200-pixel text at
     * 1.4× would be 280, so it is drawn at 1.18×.
     */
    private void renderBanner(GuiGraphics g, long now, Component text, int color) {
        long el = now - phaseStart;
        g.fill(4, 18, 252, 114, 0xB0100828);
        float sc = 1.4f * easeOutBack(Math.min(1, el / 300f));
        // длинный текст ужимаем до 236px
        if (font.width(text) * sc > 236) sc = 236f / font.width(text);
        g.pose().pushPose();
        g.pose().translate(128, 64, 0);
        g.pose().scale(sc, sc, 1);
        g.drawCenteredString(font, text, 0, -4, color);
        g.pose().popPose();
    }

    /**
     * Both cards pulse in opposite phase, so one brightens while the other dims. They sit at x 44
     * and 130, inside the two click halves.
     */
    private void renderChoose(GuiGraphics g, long now) {
        g.fill(40, 18, 216, 126, 0xE0100828);
        int pending = view.getInt("pendingFs");
        small(g, Component.translatable("gui.wsslots.choose", pending), 128, 21, GOLD, 0.85f);
        float pulse = 0.5f + 0.5f * Mth.sin(now / 250f);
        // карточки пульсируют попеременно
        chooseCard(g, 44, 0, SKY, "gui.wsslots.sky", "gui.wsslots.sky_desc", pulse);
        chooseCard(g, 130, 32, ABYSS, "gui.wsslots.abyss", "gui.wsslots.abyss_desc", 1 - pulse);
    }

    /**
     * The u offset picks the sky or abyss figure sprite (0 or 32 at v 96), the same ones drawn
     * beside the reels.
     */
    private void chooseCard(GuiGraphics g, int bx, int u, int color, String name, String desc, float pulse) {
        int by = 32, bw = 82, bh = 92;
        g.fill(bx, by, bx + bw, by + bh, 0xFF1E1A45);
        frame(g, bx, by, bw, bh, argb(150 + (int) (105 * pulse), color));
        blit2(g, SPRITES, bx + 4, by + 6, u, 96, 32, 64);
        g.drawString(font, Component.translatable(name), bx + 38, by + 8, color, true);
        // описание мелким шрифтом, не больше 7 строк
        java.util.List<FormattedCharSequence> lines = font.split(Component.translatable(desc), 56);
        g.pose().pushPose();
        g.pose().translate(bx + 38, by + 22, 0);
        g.pose().scale(0.75f, 0.75f, 1);
        // The description is wrapped at 56 pixels and capped at 7 lines so it stays inside the
        // card.
        for (int i = 0; i < lines.size() && i < 7; i++)
            g.drawString(font, lines.get(i), 0, i * 10, WHITE, false);
        g.pose().popPose();
        g.drawCenteredString(font, Component.translatable("gui.wsslots.pick_this"), bx + bw / 2, by + bh - 12, GOLD);
    }

    /**
     * The board comes from the final reveal if present, otherwise from the server's pick state
     * when it has all 12 cells, otherwise from the view. Negative cells are closed urns, 0 is the
     * collect symbol, and positive values are multipliers. After the end, cells the player never
     * opened are drawn at 45 percent alpha.
     */
    private void renderPick(GuiGraphics g, long now) {
        g.fill(40, 18, 216, 114, 0xF0140A20);
        int[] shown = server.getIntArray("pickShown");
        int[] board = finalBoard != null ? finalBoard : shown.length == 12 ? shown : view.getIntArray("pickShown");
        small(g, finalBoard != null
                        ? Component.translatable("gui.wsslots.pick_end", fmt(pickWin))
                        : Component.translatable("gui.wsslots.pick_head", server.getInt("pickSum"), server.getInt("lives")),
                128, 20, GOLD, 0.85f);
        for (int i = 0; i < 12 && i < board.length; i++) {
            // Cell positions sit within the 44 by 29 grid used by the click mapping, inset so the
            // urn sprite is centred.
            int cx = 46 + (i % 4) * 44, cy = 30 + (i / 4) * 29;
            boolean open = finalBoard != null || board[i] >= 0;
            boolean opened = shown.length == 12 && shown[i] >= 0;
            float shake = 0;
            if (i == pickedIndex && now - pickedAt < 300) shake = Mth.sin((now - pickedAt) / 25f) * 2;
            int sym = open ? (board[i] == 0 ? COLLECT : URN_OPEN) : URN;
            RenderSystem.enableBlend();
            if (finalBoard != null && !opened) g.setColor(1, 1, 1, 0.45f);
            blit2(g, SPRITES, (int) (cx + shake), cy - 3, sym % 8 * 32, sym / 8 * 32, 32, 32);
            g.setColor(1, 1, 1, 1);
            if (open && board[i] > 0) {
                // Multiplier colours rise with value: 20 or more uses the abyss colour, 5 or more
                // the sky colour, smaller values white.
                g.drawCenteredString(font, "x" + board[i], cx + 16, cy + 9,
                        board[i] >= 20 ? ABYSS : board[i] >= 5 ? SKY : WHITE);
            }
        }
    }

    /**
     * The owner panel shows the bank, stats, and how many minimum bets the bank covers. The cover
     * line is green when bank ≥ minimum bet × cover: with a bet of 10 and a cover of 50, a bank of
     * 500 turns it green. The stats line appends the signed difference of the second and third
     * stats.
     */
    private void renderOwner(GuiGraphics g) {
        g.fill(4, 18, 252, 126, 0xF0140A20);
        frame(g, 4, 18, 248, 108, GOLD);
        g.drawCenteredString(font, Component.translatable("gui.wsslots.owner_title"), 128, 24, GOLD);
        long[] st = view.getLongArray("machineStats");
        long bank = view.getLong("bank");
        int cover = view.getInt("cover");
        long bet = bets()[0];
        small(g, Component.translatable("gui.wsslots.owner_bank", fmt(bank)), 128, 40, 0xFFFFFFFF, 1f);
        if (st.length == 3)
            small(g, Component.translatable("gui.wsslots.owner_stats",
                    fmt(st[0]), fmt(st[1]), fmt(st[2]), (st[1] - st[2] >= 0 ? "+" : "") + fmt(st[1] - st[2])),
                    128, 54, MUTED, 0.75f);
        small(g, Component.translatable("gui.wsslots.owner_cover",
                cover, fmt(bet * cover)), 128, 66, bank >= bet * cover ? GREEN : RED, 0.75f);
        small(g, Component.translatable("gui.wsslots.owner_hint"), 128, 78, MUTED, 0.75f);
        button(g, 88, 92, 80, 14, Component.translatable("gui.wsslots.owner_withdraw").getString(),
                bank > 0, false, 0xFF0F6E56);
    }

    /**
     * Lists the daily best if present, then recent wins, then the ranked top list. Each row is 8
     * pixels lower. The empty top list gets a placeholder line.
     */
    private void renderRecords(GuiGraphics g) {
        g.fill(4, 16, 252, 160, 0xF0140A20);
        frame(g, 4, 16, 248, 144, GOLD);
        g.drawCenteredString(font, Component.translatable("gui.wsslots.records_title"), 128, 20, GOLD);
        net.minecraft.nbt.CompoundTag casino = view.getCompound("casino");
        int yy = 34;
        if (casino.contains("daily")) {
            net.minecraft.nbt.CompoundTag d = casino.getCompound("daily");
            small(g, Component.translatable("gui.wsslots.daily_best",
                    d.getString("n"), fmt(d.getLong("a")), d.getLong("r")), 128, yy, 0xFFFFE58A, 0.8f);
            yy += 12;
        }
        small(g, Component.translatable("gui.wsslots.recent"), 128, yy, SKY, 0.8f);
        yy += 10;
        for (Tag t : casino.getList("recent", Tag.TAG_COMPOUND)) {
            small(g, Component.literal(winLine((net.minecraft.nbt.CompoundTag) t)), 128, yy, WHITE, 0.7f);
            yy += 8;
        }
        yy += 4;
        small(g, Component.translatable("gui.wsslots.top"), 128, yy, ABYSS, 0.8f);
        yy += 10;
        int n = 1;
        for (Tag t : casino.getList("top", Tag.TAG_COMPOUND)) {
            small(g, Component.literal(n++ + ". " + winLine((net.minecraft.nbt.CompoundTag) t)), 128, yy, WHITE, 0.7f);
            yy += 8;
        }
        if (casino.getList("top", Tag.TAG_COMPOUND).isEmpty())
            small(g, Component.translatable("message.wsslots.top_empty"), 128, yy, MUTED, 0.7f);
    }

    /**
     * Formats one record as "name — amount (xratio)". Kinds starting with jackpot_ get their
     * translated tier name as a prefix.
     */
    private static String winLine(net.minecraft.nbt.CompoundTag t) {
        String kind = t.getString("w");
        String pfx = kind.startsWith("jackpot_")
                ? Component.translatable("gui.wsslots." + kind).getString() + ": " : "";
        return pfx + t.getString("n") + " — " + fmt(t.getLong("a")) + " (x" + t.getLong("r") + ")";
    }

    /**
     * Wraps the reminder at 220 pixels and centres each line, 11 pixels apart, above the dismiss
     * hint.
     */
    private void renderReminder(GuiGraphics g) {
        g.fill(4, 18, 252, 126, 0xF0140A20);
        frame(g, 4, 18, 248, 108, SKY);
        List<FormattedCharSequence> lines = font.split(reminder, 220);
        for (int i = 0; i < lines.size(); i++)
            g.drawCenteredString(font, lines.get(i), 128, 44 + i * 11, WHITE);
        g.drawCenteredString(font, Component.translatable("gui.wsslots.reminder_ok"), 128, 104, GOLD);
    }

    /**
     * Shows payouts for 8 symbols in two columns, scaled by the current bet and the server's scale
     * (default 1). Sky pay values are read at symbol + 1 and divided by 20: a value of 40 with bet
     * 10 shows 20. Pearl values are multiplied directly.
     */
    private void renderPaytable(GuiGraphics g) {
        g.fill(4, 16, 252, 160, 0xF0140A20);
        frame(g, 4, 16, 248, 144, GOLD);
        g.drawCenteredString(font, Component.translatable("gui.wsslots.paytable"), 128, 20, GOLD);
        long bet = view.getInt("state") == SlotService.IDLE ? currentBet() : view.getLong("bet");
        double k = view.contains("scale") ? view.getDouble("scale") : 1;
        boolean pearl = view.getInt("game") == SlotService.GAME_PEARL;
        // данные — из игровой математики
        for (int sym = 0; sym < 8; sym++) {
            int col = sym % 2, row = sym / 2;
            int px = 10 + col * 122, py = 32 + row * 22;
            g.pose().pushPose();
            g.pose().translate(px, py, 0);
            if (pearl) {
                g.pose().scale(0.8f, 0.8f, 1);
                blit2(g, PEARL_TEX, 0, 0, sym * 24, 0, 24, 24);
            } else {
                g.pose().scale(0.6f, 0.6f, 1);
                blit2(g, SPRITES, 0, 0, (sym + 1) % 8 * 32, (sym + 1) / 8 * 32, 32, 32);
            }
            g.pose().popPose();
            StringBuilder pays = new StringBuilder();
            // The column labels are the symbol counts that pay: 8, 10 and 12 for pearl, 3, 4 and 5
            // for sky.
            String[] lens = pearl ? new String[]{"8", "10", "12"} : new String[]{"3", "4", "5"};
            for (int i = 0; i < 3; i++) {
                if (i > 0) pays.append("  ");
                long v = Math.round((pearl ? PearlMath.PAYS[sym][i] : SlotMath.PAYS[sym + 1][i] / 20.0) * k * bet);
                pays.append(lens[i]).append(':').append(compact(v));
            }
            g.pose().pushPose();
            g.pose().translate(px + 22, py + 7, 0);
            g.pose().scale(0.75f, 0.75f, 1);
            g.drawString(font, pays.toString(), 0, 0, WHITE, false);
            g.pose().popPose();
        }
        List<FormattedCharSequence> lines = font.split(Component.translatable(
                pearl ? "gui.wsslots.rules_pearl" : "gui.wsslots.rules"), 316);
        g.pose().pushPose(); // правила мелким — не больше 5 строк
        g.pose().translate(10, 122, 0);
        g.pose().scale(0.75f, 0.75f, 1);
        for (int i = 0; i < lines.size() && i < 5; i++)
            g.drawString(font, lines.get(i), 0, i * 9, MUTED, false);
        g.pose().popPose();
    }

    /**
     * The first matching rectangle wins. The deposit tip appears only when nothing is carried and
     * slot 0 is empty, so it does not hide the item tooltip.
     */
    private void renderButtonTooltips(GuiGraphics g, int mx, int my) {
        String key = null;
        if (in(mx, my, 152, 130, 196, 148)) key = "gui.wsslots.auto_tip";
        else if (in(mx, my, 200, 130, 248, 148)) key = "gui.wsslots.turbo_tip";
        else if (in(mx, my, 212, 156, 252, 170)) key = "gui.wsslots.game_tip";
        else if (in(mx, my, 212, 172, 252, 186)) key = "gui.wsslots.ante_tip";
        else if (in(mx, my, 212, 188, 252, 202)) key = "gui.wsslots.buy_tip";
        else if (in(mx, my, 238, 2, 254, 15)) key = "gui.wsslots.music_tip";
        else if (in(mx, my, 17, 195, 35, 213) && menu.getCarried().isEmpty()
                && !menu.getSlot(0).hasItem())
            key = "gui.wsslots.deposit_tip";
        if (key != null) g.renderComponentTooltip(font, List.of(Component.translatable(key)), mx, my);
    }

    // ---- механика ----

    // подпись по центру с авто-ужатием до 240px
    private void small(GuiGraphics g, Component text, int cx, int cy, int color, float scale) {
        MutableComponent t = Ui.body(text);
        float sc = scale;
        // The scale is lowered so the text fits in 240 pixels: a 300-pixel text at 0.85 would be
        // 255, so it is drawn at 0.8.
        if (font.width(t) * sc > 240) sc = 240f / font.width(t);
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        g.pose().scale(sc, sc, 1);
        g.drawCenteredString(font, t, 0, 0, color);
        g.pose().popPose();
    }

    /**
     * Disabled buttons are grey with a dim frame. Hovered enabled buttons are brightened. A label
     * wider than the button minus 4 pixels is scaled down: a 50-pixel label in a 40-pixel button
     * is drawn at 0.72. The 4 × sc lift centres the 8-pixel glyph height.
     */
    private void button(GuiGraphics g, int x, int y, int w, int h, String label, boolean enabled, boolean hover, int fill) {
        int base = enabled ? (hover ? brighten(fill) : fill) : 0xFF2C2C2A;
        g.fill(x, y, x + w, y + h, base);
        g.fill(x, y, x + w, y + 1, 0x50FFFFFF); // лёгкий верхний блик
        g.fill(x, y + h - 1, x + w, y + h, 0x60000000); // нижняя тень
        frame(g, x, y, w, h, enabled ? GOLD_DARK : 0xFF444441);
        // подпись ужимается по ширине кнопки
        float sc = 1;
        if (font.width(Ui.body(label)) > w - 4) sc = (float) (w - 4) / font.width(Ui.body(label));
        g.pose().pushPose();
        g.pose().translate(x + w / 2f, y + h / 2f - 4 * sc, 0);
        g.pose().scale(sc, sc, 1);
        g.drawCenteredString(font, Ui.body(label), 0, 0, enabled ? WHITE : 0xFF888780);
        g.pose().popPose();
    }

    /**
     * Adds 40 to each channel, capped at 255, and forces full alpha. 0xFF3C3489 becomes
     * 0xFF645CB1.
     */
    private static int brighten(int c) {
        int a = 0xFF000000;
        int r = Math.min(255, ((c >> 16) & 0xFF) + 40);
        int gg = Math.min(255, ((c >> 8) & 0xFF) + 40);
        int b = Math.min(255, (c & 0xFF) + 40);
        return a | (r << 16) | (gg << 8) | b;
    }

    /** blit из 512px-текстуры, координаты источника — в половинном масштабе. */
    static void blit2(GuiGraphics g, ResourceLocation tex, int x, int y, int sx, int sy, int w, int h) {
        // Draws w by h pixels on screen from a 2w by 2h region at doubled source coordinates, so
        // the textures are sampled at twice the screen resolution.
        g.blit(tex, x, y, w, h, sx * 2.0f, sy * 2.0f, w * 2, h * 2, 512, 512);
    }

    /**
     * A one-pixel border drawn inside the rectangle. The side strips skip the corners already
     * covered by the top and bottom strips.
     */
    private static void frame(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * Steps one pixel at a time along the longer axis with integer interpolation, filling a thick
     * by thick square at each point. The max(1, steps) guard makes a zero-length line draw a
     * single point.
     */
    private static void line(GuiGraphics g, int x0, int y0, int x1, int y1, int color, int thick) {
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++) {
            int px = x0 + (x1 - x0) * i / Math.max(1, steps);
            int py = y0 + (y1 - y0) * i / Math.max(1, steps);
            g.fill(px, py, px + thick, py + thick, color);
        }
    }

    /**
     * Alpha is clamped to 0 to 255 before packing, so callers can pass computed values that drift
     * slightly out of range.
     */
    private static int argb(int alpha, int rgb) {
        return Mth.clamp(alpha, 0, 255) << 24 | (rgb & 0xFFFFFF);
    }

    /**
     * Returns 0 at t = 0 and 1 at t = 1, rising above 1 in between before settling. Callers use
     * this for pops and landing springs.
     */
    private static float easeOutBack(float t) {
        float c1 = 1.70158f, c3 = c1 + 1;
        float u = t - 1;
        return 1 + c3 * u * u * u + c1 * u * u;
    }

    /**
     * Four parabolic arcs that end at exactly 1 when t = 1, giving the bouncing landing of falling
     * symbols.
     */
    private static float easeOutBounce(float t) {
        float n1 = 7.5625f, d1 = 2.75f;
        if (t < 1 / d1) return n1 * t * t;
        if (t < 2 / d1) return n1 * (t -= 1.5f / d1) * t + 0.75f;
        if (t < 2.5 / d1) return n1 * (t -= 2.25f / d1) * t + 0.9375f;
        return n1 * (t -= 2.625f / d1) * t + 0.984375f;
    }

    /**
     * Groups digits in threes with spaces and keeps the sign in front: 1234567 becomes "1 234 567"
     * and -1500 becomes "-1 500".
     */
    static String fmt(long v) {
        String s = Long.toString(Math.abs(v));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && (s.length() - i) % 3 == 0) out.append(' ');
            out.append(s.charAt(i));
        }
        return (v < 0 ? "-" : "") + out;
    }

    /**
     * Tier names for the jackpot screen, indexed by the clamped jackpotTier.
     */
    private static final String[] JACKPOT_KEYS = {
            "gui.wsslots.jackpot_0", "gui.wsslots.jackpot_1", "gui.wsslots.jackpot_2"};

    /** Ключ заголовка по номеру игры. */
    static String titleKey(int game) {
        return switch (game) {
            case ArcadeService.GAME_FLIGHT -> "gui.wsslots.title_flight";
            case SlotService.GAME_PEARL -> "gui.wsslots.title_pearl";
            case ArcadeService.GAME_FRONT -> "gui.wsslots.title_front";
            case ArcadeService.GAME_BOBR -> "gui.wsslots.title_bobr";
            default -> "gui.wsslots.title";
        };
    }

    /**
     * Short amounts for tight spots: 12 345 678 gives "12M", 2 500 000 gives "2.5M", 150 000 gives
     * "150k", and smaller values use fmt. Locale.ROOT keeps the decimal point a dot.
     */
    static String compact(long v) {
        if (v >= 10_000_000L) return (v / 1_000_000L) + "M";
        if (v >= 1_000_000L) return String.format(Locale.ROOT, "%.1fM", v / 1e6);
        if (v >= 100_000L) return (v / 1_000L) + "k";
        return fmt(v);
    }

    @Override
    protected void init() {
        super.init();
        // The fit is recomputed on every init, including resizes, from the window size and the
        // panel size.
        fit = Ui.fit(width, height, imageWidth, imageHeight);
        leftPos = -ox; // позиция на экране задаётся масштабированием fit
        topPos = 0;
    }

    /**
     * Uses the same ox-shifted bounds as in(), so clicks on the shifted panel are not treated as
     * outside.
     */
    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop,
                                        int mouseButton) {
        return mouseX < guiLeft + ox || mouseY < guiTop
                || mouseX >= guiLeft + ox + imageWidth || mouseY >= guiTop + imageHeight;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Saves the view for the casino screen's constructor and opens it on the same menu. The
     * switching flag keeps removed from calling super.removed during the handover.
     */
    private void backToCasino() {
        switching = true;
        ClientHandler.lastState = view.copy();
        minecraft.setScreen(new CasinoScreen(menu, minecraft.player.getInventory(), title));
    }

    @Override
    public void removed() {
        if (!switching) super.removed();
        sounds.clear();
        ClientHandler.lastState = view.copy();
    }
}
