/*
 * Runs the client side of two slot-machine variants on one screen: `game` selects the 5×4 layout
 * with 40-px cells or the 6×5 layout with 33-px cells, along with its texture, scatter symbol and
 * rules. A click or space calls play, which sends the bet to the server and waits. onResult turns
 * the reply into a queue of scenario tags (base spin, intro marker, free spins, outro marker).
 * tickGame then advances a Phase state machine, timing every phase by dt = now - t and calling
 * nextFromQueue when a spin finishes. The render methods read the same phase, t and per-cell
 * arrays to draw each frame, and clickGame reuses the render coordinates as hit boxes.
 */
package ru.zentedex.slots.client;

import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

import ru.zentedex.slots.WsSlots;
import ru.zentedex.slots.arcade.ArcadeService;
import ru.zentedex.slots.arcade.FrontMath;
import ru.zentedex.slots.menu.SlotMenu;

/**
 * Cells are stored column-major (index = c * rows + r) in grid, prevGrid, bombs and fall, and bit
 * i of the removed and highlight masks refers to that same cell.
 */
public class ReelScreen extends ArcadeScreen {

    // Поле в координатах полотна.
    private static final int GX = 14, GY = 30;
    // Боковая полоса.
    private static final int SIDE_X = 230;
    /**
     * clickGame repeats the side-panel geometry that renderSide draws with, so a change to these
     * values must keep both in step.
     */
    private static final int SIDE_W = 162;
    // Нижняя полоса.
    private static final int BAR_Y = 224;

    private final int game;
    private final boolean front;
    private final ResourceLocation tex;
    /**
     * The field width is cols * cell: 5 * 40 = 200 or 6 * 33 = 198. Starting at GX = 14, the field
     * ends at 214 or 212, left of SIDE_X = 230.
     */
    private final int cols, rows, cell;

    // ---- анимация ----
    private enum Phase { IDLE, WAIT, DROP, EXPAND, WINS, POP, FALL, BOMBS, PAUSE, FS_INTRO, FS_OUTRO }
    /**
     * busy() reports true for every phase except IDLE.
     */
    private Phase phase = Phase.IDLE;
    /**
     * Each phase's timing is measured from this value, and set() refreshes it on every phase
     * change.
     */
    private long t;                       // момент входа в фазу (getMillis)

    /**
     * Kept after the queue drains so that endSpin and the outro can still read the bet and whether
     * the round had free spins.
     */
    private CompoundTag result;           // результат сервера последнего спина
    /**
     * Intro and outro entries are synthetic tags carrying only a boolean flag. Free-spin entries
     * also carry "free" = true.
     */
    private final Deque<CompoundTag> queue = new ArrayDeque<>(); // база, intro, фри-спины…, outro
    private CompoundTag spin;             // спин, проигрываемый сейчас
    private boolean inFs;                 // играем фри-спины
    private int fsTotalSpins, fsPlayed;
    private long fsWin, roundWin;         // фанфары/итог
    private long spinShown, lastTick;     // счётчик выигрыша и тикание
    /**
     * counterTarget is the win the counter should reach, and tickGame moves counterShown toward it
     * a little each tick.
     */
    private long counterTarget, counterShown;

    /**
     * wild defaults to length 6 so that wild[c] stays in range for either column count when the
     * spin provides no array.
     */
    private int[] grid, prevGrid, bombs, wild = new int[6];
    /**
     * Per-cell drop distance in whole cells, filled by collapseTo and consumed by the FALL
     * animation in renderGrid.
     */
    private float[] fall;                 // смещение падения по клеткам
    /**
     * step indexes the current cascade step, winIndex is -1 until the first win is shown, and bit
     * c of freshMask marks column c as a new wild this spin.
     */
    private int step, winIndex, freshMask;
    /**
     * Bitmask of the cells cleared in the current cascade step, in the same column-major order.
     */
    private long removed;
    private int meter;                    // ЗХМНТ
    private boolean anticipation;

    // ---- общие настройки ----
    private static int frontSide;         // выбранная сторона (0/1)
    private static boolean turbo;         // ускоренная анимация
    /**
     * These three are static, so the side choice, turbo and auto-spin carry over to every
     * ReelScreen instance.
     */
    private static boolean auto;          // авто-спин после окончания

    /**
     * Sizes all per-cell arrays from cols * rows and fills the grid with random symbols so the
     * screen has something to show before the first result.
     */
    public ReelScreen(SlotMenu menu, Inventory inv, Component title, int game) {
        super(menu, inv, title);
        this.game = game;
        this.front = game == ArcadeService.GAME_FRONT;
        this.tex = WsSlots.id(front ? "textures/gui/front.png" : "textures/gui/bobr.png");
        this.cols = front ? 5 : 6;
        this.rows = front ? 4 : 5;
        this.cell = front ? 40 : 33;
        this.grid = new int[cols * rows];
        this.bombs = new int[cols * rows];
        this.fall = new float[cols * rows];
        // Values start at 2, so the idle grid never contains 0 or 1, which the code treats as
        // scatter, bomb or wild. For the 5×4 layout, 2 + nextInt(10) gives 2..11. For the other, 2
        // + nextInt(7) gives 2..8.
        for (int i = 0; i < grid.length; i++) grid[i] = 2 + random.nextInt((front ? 12 : 9) - 2);
        // The first DROP slides prevGrid out, so it must hold the initial symbols.
        this.prevGrid = grid.clone();
    }

    @Override Component gameTitle() {
        return Component.translatable(front ? "gui.wsslots.title_front" : "gui.wsslots.title_bobr");
    }

    /**
     * Plain RGB with no alpha. Callers wrap it with argb(...) to add one.
     */
    @Override int accent() { return front ? 0xFF4A3A : 0xFF3AB0; }

    @Override boolean busy() { return phase != Phase.IDLE; }

    /**
     * Turbo halves every scaled duration, for example 280 ms → 140 ms. ms() is read on each call,
     * so toggling turbo also changes phases already running.
     */
    private int ms(int base) { return turbo ? base / 2 : base; }

    /**
     * The multiplier comes from the arcade config, with a per-side key for the 5×4 layout. The
     * price is never below one bet. Example: multiplier 100 with bet 10 gives 1000. A missing key
     * gives 0, so the price falls back to the bet.
     */
    private long buyPrice() {
        CompoundTag cfg = arcade();
        double m = front ? cfg.getDouble("frontBuy" + frontSide) : cfg.getDouble("bobrBuy");
        return Math.max(bet(), Math.round(m * bet()));
    }

    /**
     * Returns without effect unless the screen is IDLE and no big-win overlay is shown. Each
     * refusal also switches auto off, which stops the auto-spin loop from retrying every tick.
     */
    private void play(boolean buy) {
        if (phase != Phase.IDLE || bigWinShowing()) return;
        if (!arcade().getBoolean("ready")) {
            showMessage(Component.translatable("message.wsslots.calibrating").getString(), 0xFFFF6B6B);
            auto = false;
            return;
        }
        long price = buy ? buyPrice() : bet();
        // The balance check here runs on the client only, before the request is sent.
        if (balance() < price) {
            showMessage(Component.translatable("message.wsslots.no_credits").getString(), 0xFFFF6B6B);
            auto = false;
            return;
        }
        // WAIT is entered before the reply arrives. tickGame drops back to IDLE after 2500 ms if
        // no result comes.
        phase = Phase.WAIT; t = Util.getMillis();
        audio.play("ui_click", 1f, 0.6f);
        // The payload packs the bet index in the low 8 bits, bit 256 for front side 1 and bit 512
        // for a bought spin, so betIndex must stay below 256. Example: betIndex 3, bought, side 1 →
        // 3|256|512 = 771.
        send(front ? ArcadeService.ACT_FRONT : ArcadeService.ACT_BOBR,
                betIndex | (buy ? ArcadeService.BUY_FLAG : 0) | (front && frontSide == 1 ? ArcadeService.SIDE_FLAG : 0));
    }

    // ====== входящий результат: кладём сценарий в очередь ======

    @Override void onResult(CompoundTag res) {
        int gid = res.getInt("game");
        if (gid != game) return;
        result = res;
        queue.clear();
        roundWin = 0; fsWin = 0; inFs = false;
        // сценарий: база, затем intro → фри-спины → outro
        if (res.contains("base")) queue.add(res.getCompound("base"));
        if (res.contains("fs")) {
            CompoundTag intro = new CompoundTag(); intro.putBoolean("intro", true); queue.add(intro);
            ListTag fsList = res.getList("fs", Tag.TAG_COMPOUND);
            for (int i = 0; i < fsList.size(); i++) {
                // Each free spin is copied before it is tagged "free", so the list inside res is
                // left unchanged.
                CompoundTag s = fsList.getCompound(i).copy(); s.putBoolean("free", true); queue.add(s);
            }
            CompoundTag outro = new CompoundTag(); outro.putBoolean("outro", true); queue.add(outro);
            fsTotalSpins = res.getInt("fsSpins");
        }
        // The meter is zeroed for the new round. The 6×5 spins then load their own starting value
        // from "meter0".
        meter = 0;
        nextFromQueue(Util.getMillis());
    }

    /**
     * Takes the next scenario entry. Marker entries only switch into the intro or outro phases.
     * Spin entries load the grid and reset all per-spin counters before DROP. An empty queue ends
     * the round.
     */
    private void nextFromQueue(long now) {
        spin = queue.poll();
        if (spin == null) { finishRound(now); return; }
        if (spin.getBoolean("intro")) {
            // inFs is set here and not on each free spin, so fsPlayed counts only the real spins
            // that follow the intro.
            inFs = true; fsPlayed = 0; fsWin = 0;
            set(Phase.FS_INTRO, now);
            audio.play("feature", 1f, 0.9f);
            audio.play(front ? "siren" : "aaa", 1f, 0.6f);
            audio.duck(0.2f, 2500);
            shake(3, 600);
            burst(200, 100, front ? 0xFF4A3A : 0xFF3AB0, 80, false);
            return;
        }
        if (spin.getBoolean("outro")) {
            set(Phase.FS_OUTRO, now);
            audio.play(front ? "victory" : "airhorn", 1f, 0.9f);
            return;
        }
        if (inFs) fsPlayed++;
        // The 5×4 layout stores its final grid directly in "g". The 6×5 layout starts from step 0
        // of its cascade list, which also supplies the bomb values.
        int[] g = front ? spin.getIntArray("g") : spin.getList("steps", Tag.TAG_COMPOUND).getCompound(0).getIntArray("g");
        // The previous grid is saved so that renderGrid can slide the old symbols out while each
        // column is still dropping.
        prevGrid = grid.clone();
        grid = g.clone();
        bombs = front ? new int[grid.length] : spin.getList("steps", Tag.TAG_COMPOUND).getCompound(0).getIntArray("b");
        wild = front ? spin.getIntArray("w") : new int[6];
        freshMask = front ? spin.getInt("f") : 0;
        step = 0; winIndex = -1; removed = 0; spinShown = 0;
        counterTarget = 0; counterShown = 0;
        // droppedCols must restart at 0, or DROP would treat columns from the previous spin as
        // already landed.
        droppedCols = 0;
        anticipation = false;
        if (!front) meter = spin.getInt("meter0");
        set(Phase.DROP, now);
    }

    /**
     * Every phase change goes through here so that t and phase always change together.
     */
    private void set(Phase p, long now) { phase = p; t = now; }

    // ---- падение столбцов ----
    private int droppedCols;

    private int scatterSym() { return front ? 1 : 0; }
    private int triggerCount() { return front ? 3 : 4; }
    private int colDelay() { return ms(110); } // задержка между столбцами
    /**
     * Time after DROP starts at which column c lands. After triggerCount() - 1 scatters in earlier
     * columns, each later column waits longer. Example (5×4, no turbo) with scatters in columns 0
     * and 1, so firstTenseCol() = 2: column 2 lands at 280+220+400 = 900 ms, column 3 at
     * 280+330+500+400 = 1510 ms, and column 4 at 2120 ms.
     */
    private long colLand(int c) {
        long land = ms(280) + (long) c * colDelay();
        // если до столбца уже выпало trigger-1 scatter — затягиваем остановку
        int have = 0;
        for (int j = 0; j < c; j++) for (int k = 0; k < rows; k++) if (grid[j * rows + k] == scatterSym()) have++;
        // The extra delay applies only when c ≥ firstTenseCol(), so (c - firstTenseCol()) is never
        // negative here.
        if (have >= triggerCount() - 1) land += (long) (c - firstTenseCol()) * ms(500) + ms(400);
        return land;
    }
    /** Первый столбец, перед которым уже выпало trigger-1 scatter. */
    private int firstTenseCol() {
        int have = 0;
        for (int c = 0; c < cols; c++) {
            if (have >= triggerCount() - 1) return c;
            for (int k = 0; k < rows; k++) if (grid[c * rows + k] == scatterSym()) have++;
        }
        return cols;
    }

    // ====== тик ======

    @Override void tickGame(long now) {
        long dt = now - t;
        // музыка
        if (SlotScreen.musicOn && !bigWinShowing()) audio.music(inFs ? "music_bonus" : (front ? "music_front" : "music_bobr"), inFs ? 0.5f : 0.42f);
        else if (!SlotScreen.musicOn && !bigWinShowing()) audio.music(null, 0);

        // тикающий счётчик выигрыша
        if (counterShown < counterTarget) {
            long increment = Math.max(1, (counterTarget - counterShown) / 6);
            counterShown = Math.min(counterTarget, counterShown + increment);
            if (now - lastTick > 70) {
                lastTick = now;
                audio.play("count_tick", 0.9f + Math.min(0.9f, (float) counterShown / Math.max(1L, bet() * 20L)), 0.25f);
            }
        }

        switch (phase) {
            case WAIT -> { if (dt > 2500) set(Phase.IDLE, now); /* таймаут */ }
            case DROP -> {
                // A loop rather than an if, so that several columns can land in one late tick.
                // Anticipation sounds once, when the next column to land is the first tense one.
                while (droppedCols < cols && dt >= colLand(droppedCols)) {
                    int c = droppedCols++;
                    boolean scatter = false;
                    for (int k = 0; k < rows; k++) if (grid[c * rows + k] == scatterSym()) scatter = true;
                    audio.play(scatter ? "reel_scatter" : "reel_stop", scatter ? 1f : 0.9f + c * 0.05f, scatter ? 0.8f : 0.5f);
                    if (droppedCols < cols && droppedCols == firstTenseCol() && !anticipation) {
                        anticipation = true;
                        audio.play("anticipation", 1f, 0.6f);
                    }
                }
                // Moves on 150 ms after the last column lands.
                if (droppedCols >= cols && dt >= colLand(cols - 1) + ms(150)) afterDrop(now);
            }
            case EXPAND -> { if (dt > ms(900)) startWins(now); }
            // Wins are shown one at a time, each for `per` ms. idx = dt / per picks the current
            // one, and a change of idx adds that win's amount w[5] to the counter. Example: 3 wins
            // at 750 ms start at 0, 750 and 1500 ms, and endSpin runs at 2500 ms.
            case WINS -> {
                ListTag wins = spin.getList("wins", Tag.TAG_INT_ARRAY);
                int per = ms(wins.size() > 6 ? 450 : 750);
                int idx = (int) (dt / per);
                if (idx != winIndex && idx < wins.size()) {
                    winIndex = idx;
                    int[] w = ((IntArrayTag) wins.get(idx)).getAsIntArray();
                    counterTarget += w[5];
                    // The sound level is min(4, 1 + w[4] / 10). A multiplier of 2 gives mult_1, 25
                    // gives mult_3 and 40 gives mult_4. A multiplier of 1 or less uses win_small.
                    audio.play(w[4] > 1 ? "mult_" + Math.min(4, 1 + w[4] / 10) : "win_small", 1f + idx * 0.04f, 0.55f);
                }
                if (dt >= (long) per * wins.size() + ms(250)) endSpin(now);
            }
            case POP -> {
                // Dust bursts at the cleared cells, then the next step's grid is dropped in.
                if (dt > ms(650)) {
                    // частицы пыли
                    for (int i = 0; i < grid.length; i++) if ((removed & (1L << i)) != 0) {
                        float[] cc = cellCenter(i);
                        burst(cc[0], cc[1], symbolColor(grid[i]), 6, false);
                    }
                    audio.play("bulk", 0.8f + step * 0.1f, 0.6f);
                    collapseTo(step + 1, now);
                }
            }
            // Once the fall ends, startStep handles the removals of the step that collapseTo
            // loaded.
            case FALL -> { if (dt > ms(380)) startStep(now); }
            case BOMBS -> { if (dt > ms(1300)) endSpin(now); }
            case PAUSE -> { if (dt > ms(inFs ? 450 : 250)) nextFromQueue(now); }
            case FS_INTRO -> { if (dt > 2600) nextFromQueue(now); }
            // Moving t back 10000 ms lets PAUSE expire on the next tick, so the empty queue leads
            // straight to finishRound. The win_big sound plays only when bigWin(...) returns
            // false.
            case FS_OUTRO -> { if (dt > 2800) { set(Phase.PAUSE, now); t = now - 10000; inFs = false; if (!bigWin(fsWin, result.getLong("bet"))) audio.play("win_big", 1, 0.8f); } }
            default -> {}
        }

        // авто-спин
        if (phase == Phase.IDLE && auto && !bigWinShowing() && dt > 400) play(false);
    }

    /**
     * The 5×4 layout either animates newly expanded wild columns or goes straight to the wins. The
     * 6×5 layout starts its cascade at step 0.
     */
    private void afterDrop(long now) {
        if (front) {
            if (freshMask != 0) {
                set(Phase.EXPAND, now);
                audio.play("wild_expand", 1f, 0.9f);
                audio.duck(0.3f, 1200);
                int maxMult = 0;
                for (int c = 0; c < cols; c++) if ((freshMask & (1 << c)) != 0) maxMult = Math.max(maxMult, wild[c]);
                // The sound level follows the largest new wild multiplier: ≥50 → 4, ≥10 → 3, ≥5 →
                // 2, otherwise 1.
                audio.later(ms(350), "mult_" + Math.min(4, maxMult >= 50 ? 4 : maxMult >= 10 ? 3 : maxMult >= 5 ? 2 : 1), 1f, 0.8f);
                shake(maxMult >= 25 ? 5 : 3, 500);
                for (int c = 0; c < cols; c++) if ((freshMask & (1 << c)) != 0)
                    burst(GX + c * cell + cell / 2f, GY + rows * cell / 2f, 0xFFD25A, 30, false);
            } else startWins(now);
        } else startStep(now); // бобр: каскад
    }

    private void startWins(long now) {
        ListTag wins = spin.getList("wins", Tag.TAG_INT_ARRAY);
        // With no wins the spin ends immediately and never enters WINS.
        if (wins.isEmpty()) endSpin(now);
        else { set(Phase.WINS, now); winIndex = -1;
            if (wins.size() >= 3) audio.play(front ? "machinegun" : "wow", 1f, 0.5f); }
    }

    /**
     * Handles the current cascade step. A non-zero removal mask leads to POP, and POP leads to
     * collapseTo(step + 1). A step with nothing removed ends the payouts and moves to the bomb
     * stage or endSpin.
     */
    private void startStep(long now) {
        ListTag steps = spin.getList("steps", Tag.TAG_COMPOUND);
        CompoundTag st = steps.getCompound(step);
        removed = st.getLong("rm");
        if (removed != 0) {
            set(Phase.POP, now);
            // The step's win "sw" is rounded and added to the counter. The sound depends on how
            // many cells are cleared: ≥12 goose, ≥8 squeak, otherwise pop.
            counterTarget += Math.round(st.getDouble("sw"));
            int n = Long.bitCount(removed);
            audio.play(n >= 12 ? "goose" : n >= 8 ? "squeak" : "pop", 1f, 0.7f);
            return;
        }
        // выплаты закончены — бонусные ЗХМНТ и БУМ
        int bmb = spin.getInt("bombs");
        // The bomb stage needs a positive base win, plus either bombs on the board or, in a free
        // spin, a positive "meter1".
        if (spin.getDouble("baseWin") > 0 && (bmb > 0 || (spin.getBoolean("free") && spin.getInt("meter1") > 0))) {
            set(Phase.BOMBS, now);
            meter = spin.getInt("meter1");
            // Here the counter jumps straight to the spin's total win instead of adding to it.
            counterTarget = spin.getLong("win");
            audio.play("boom", 1f, 1f);
            audio.later(ms(300), "zhmyh", 1f, 0.6f);
            audio.duck(0.25f, 1500);
            shake(5, 700);
            // Bursts are drawn over every cell holding symbol 1, the symbol that renderGrid labels
            // with its bomb value.
            for (int i = 0; i < grid.length; i++) if (grid[i] == 1) { float[] cc = cellCenter(i); burst(cc[0], cc[1], 0xFFD25A, 24, true); }
        } else {
            if (spin.getBoolean("free")) meter = spin.getInt("meter1");
            if (spin.getInt("bombs") > 0 && spin.getBoolean("free")) audio.play("zhmyh", 1.2f, 0.5f);
            endSpin(now);
        }
    }

    /**
     * Loads step s and fills fall[] so that the new grid animates down from the old positions.
     * Every cell of every column gets an entry. The survivors take the bottom rows, and the top
     * removedInCol rows take the new symbols.
     */
    private void collapseTo(int s, long now) {
        ListTag steps = spin.getList("steps", Tag.TAG_COMPOUND);
        // Running past the last step ends the spin without a FALL.
        if (s >= steps.size()) { endSpin(now); return; }
        CompoundTag st = steps.getCompound(s);
        int[] newGrid = st.getIntArray("g");
        // падение: оставшиеся + новые сверху, с офсетом
        for (int c = 0; c < cols; c++) {
            int removedInCol = 0;
            for (int k = 0; k < rows; k++) if ((removed & (1L << (c * rows + k))) != 0) removedInCol++;
            for (int k = 0; k < removedInCol; k++) fall[c * rows + k] = removedInCol; // новые сверху — падают на число выбывших
            int kept = 0;
            // Survivors are walked from the bottom up, and each gets the distance it moves down.
            // Example with 5 rows and rows 1 and 3 removed: row 4 gets 0, row 2 → row 3 gets 1,
            // row 0 → row 2 gets 2, and new rows 0 and 1 get 2.
            for (int k = rows - 1; k >= 0; k--) {
                if ((removed & (1L << (c * rows + k))) == 0) { int to = rows - 1 - kept; fall[c * rows + to] = to - k; kept++; }
            }
        }
        grid = newGrid.clone();
        bombs = st.getIntArray("b");
        removed = 0;
        step = s;
        set(Phase.FALL, now);
    }

    /**
     * Adds the spin's win to the round and free-spin totals and pauses before the next queue
     * entry. Win sounds here cover only base rounds without free spins. Free spins play a single
     * small sound.
     */
    private void endSpin(long now) {
        long win = spin.getLong("win");
        counterTarget = win;
        roundWin += win;
        if (inFs) fsWin += win;
        reveal(win);
        if (!inFs && win > 0 && !result.contains("fs")) {
            // Win-to-bet ratio, with the bet floored at 1 to avoid dividing by zero. Example: bet
            // 100, win 600 → 6.0, which gives win_big and coins.
            double m = (double) win / Math.max(1, result.getLong("bet"));
            if (!bigWin(win, result.getLong("bet")))
                audio.play(m >= 5 ? "win_big" : m >= 1.5 ? "win_medium" : "win_small", 1, 0.7f);
            if (m >= 2) audio.play("coins", 1, 0.4f);
        } else if (inFs && win > 0) {
            audio.play("win_small", 1.2f, 0.5f);
        }
        set(Phase.PAUSE, now);
    }

    /**
     * Auto-spin is switched off after a bought round, so a purchase never repeats itself.
     */
    private void finishRound(long now) {
        reveal(Long.MAX_VALUE);
        set(Phase.IDLE, now);
        if (auto && result != null && result.getBoolean("buy")) auto = false;
    }

    @Override void onBigWinDone() { t = Util.getMillis(); }

    // ---- утилиты сцены ----

    private float[] cellCenter(int idx) {
        int c = idx / rows, r = idx % rows;
        return new float[]{GX + c * cell + cell / 2f, GY + r * cell + cell / 2f};
    }

    /**
     * Out-of-range symbols are clamped, so any value ≥ 8 takes the last colour and negatives take
     * the first.
     */
    private static int symbolColor(int s) {
        int[] c = {0xFF3060, 0xFFD25A, 0xC08A50, 0xFFFFFF, 0xB0B0C0, 0xFFC060, 0xFFD84A, 0xD06BFF, 0xFFF0D0};
        return c[Mth.clamp(s, 0, c.length - 1)];
    }

    // ====== рендер ======

    @Override void renderGame(GuiGraphics g, long now, int mx, int my) {
        renderBackground(g, now);
        renderGrid(g, now);
        renderSide(g, now, mx, my);
        renderControls(g, now, mx, my);
        if (phase == Phase.FS_INTRO) renderFsIntro(g, now);
        if (phase == Phase.FS_OUTRO) renderFsOutro(g, now);
    }

    private void renderBackground(GuiGraphics g, long now) {
        if (front) {
            // градиент + лучи
            g.fillGradient(0, 0, 400, 224, inFs ? 0xFF4A0A0A : 0xFF3A1A10, 0xFF0E0806);
            // лучи
            for (int i = 0; i < 3; i++) {
                float a = Mth.sin(now / 1800.0f + i * 2) * 0.6f;
                int cx = 40 + i * 120;
                line(g, cx, 224, cx + (int) (a * 120), 20, 0x18FFF0C0, 6);
            }
            // искры
            for (int i = 0; i < 14; i++) {
                // Sparks drift right with time and wrap at the 400-px canvas width.
                int x = (i * 53 + (int) (now / 40)) % 400, y = 150 + (i * 17) % 50;
                int a = 120 + (int) (100 * Mth.sin(now / 200.0f + i));
                g.fill(x, y, x + 2, y + 2, argb(a, 0xFF8A3A));
            }
        } else {
            // градиент с оттенком по ЗХМНТ
            g.fillGradient(0, 0, 400, 224, 0xFF2A0A5A, argb(255, 0x3A0A3A + (Mth.clamp(meter * 3, 0, 120) << 16)));
            // цветные пятна
            for (int i = 0; i < 10; i++) {
                // Blobs move at one of three speeds (i % 3 + 1). The range wraps over 440 px
                // shifted by -20, so each blob enters and leaves off-screen.
                float x = (i * 37 + now / 30.0f * (i % 3 + 1)) % 440.0f - 20;
                float y = 30 + (i * 29) % 160 + Mth.sin(now / 700.0f + i) * 8;
                int c = new int[]{0x6BD5FF, 0xFFE06B, 0x9AFF6A, 0xFF6BD5}[i % 4];
                g.fill((int) x - 6, (int) y - 6, (int) x + 6, (int) y + 6, argb(28, c));
                g.fill((int) x - 3, (int) y - 3, (int) x + 3, (int) y + 3, argb(50, c));
            }
        }
        // рамка поля
        int fw = cols * cell, fh = rows * cell;
        g.fill(GX - 4, GY - 4, GX + fw + 4, GY + fh + 4, 0xFF1A0F05);
        g.fillGradient(GX - 3, GY - 3, GX + fw + 3, GY + fh + 3, front ? 0xFFB8860B : 0xFFFF3AB0, front ? 0xFF5A3A00 : 0xFF5A1A9A);
        g.fill(GX - 1, GY - 1, GX + fw + 1, GY + fh + 1, front ? 0xF0201810 : 0xF0180A30);
        // сетка-разделители
        for (int c = 1; c < cols; c++)
            g.fill(GX + c * cell, GY, GX + c * cell + 1, GY + fh, 0x30FFFFFF);
    }

    /**
     * Drawing is clipped to the field, so symbols sliding in or out never spill over the frame.
     */
    private void renderGrid(GuiGraphics g, long now) {
        long dt = now - t;
        int fw = cols * cell, fh = rows * cell;
        fit().scissor(g, GX, GY, GX + fw, GY + fh);

        // подсветка линии / взорванных клеток
        long hl = 0;
        if (phase == Phase.WINS && winIndex >= 0) {
            ListTag wins = spin.getList("wins", Tag.TAG_INT_ARRAY);
            // The cell mask is taken as unsigned 32 bits so that a set bit 31 does not sign-extend
            // into the upper bits of the long.
            if (winIndex < wins.size()) hl = ((IntArrayTag) wins.get(winIndex)).getAsIntArray()[3] & 0xFFFFFFFFL;
        }
        if (phase == Phase.POP) hl = removed;

        for (int c = 0; c < cols; c++) {
            // During DROP a wild column appears only once that column has landed.
            boolean showWild = front && wild[c] > 0 && (phase != Phase.DROP || dt >= colLand(c));
            float fillY = 0; // смещение сверху

            boolean colGone = false;
            if (phase == Phase.DROP) {
                long land = colLand(c);
                // p runs from 0 to 1 over the last 260 ms before the column lands.
                float p = Mth.clamp(1 - (float) (land - dt) / ms(260), 0, 1);
                if (dt < land - ms(260)) { // ещё не встал — старые символы уезжают вниз
                    colGone = true;
                    // The old symbols start sliding out c * colDelay() after DROP begins. The
                    // offset is capped at fh + 10 so they end up fully below the clip.
                    fillY = Math.min(fh + 10, (float) (dt - c * colDelay()) / ms(260) * fh);
                    if (fillY < 0) fillY = 0;
                } else {
                    // fillY starts at -fh and reaches 0 as p reaches 1, overshooting briefly
                    // through easeOutBack.
                    fillY = -(1 - easeOutBack(p)) * fh; // приземление с отскоком
                }
                if (anticipation && c >= firstTenseCol() && dt < land) {
                    // тревожное свечение над ещё не вставшими столбцами
                    g.fill(GX + c * cell, GY, GX + c * cell + cell, GY + fh, argb(70 + (int) (60 * Mth.sin(now / 80.0f)), 0xFFD25A));
                }
            }

            if (showWild && !colGone) {
                renderWildColumn(g, c, now, dt);
                continue;
            }

            // While a column is still sliding out it draws prevGrid, and only then the new grid.
            for (int r = 0; r < rows; r++) {
                int idx = c * rows + r;
                int sym = colGone ? prevGrid[idx] : grid[idx];
                float x = GX + c * cell + 1, y = GY + r * cell + 1 + fillY;
                // падение после каскада
                if (phase == Phase.FALL) {
                    float p = Mth.clamp((float) dt / ms(380), 0, 1);
                    // A cell starts fall[idx] cells higher and bounces down into place over 380
                    // ms.
                    y -= fall[idx] * cell * (1 - easeOutBounce(p));
                }
                boolean hot = (hl & (1L << idx)) != 0;
                float scale = 1f;
                if (hot) {
                    scale = 1.08f + 0.08f * Mth.sin(now / 70.0f);
                    g.fill((int) x - 1, (int) y - 1, (int) x + cell - 1, (int) y + cell - 1,
                            argb(110 + (int) (80 * Mth.sin(now / 90.0f)), 0xFFD25A));
                }
                // затемнение не-победных во время показа
                boolean dim = (phase == Phase.WINS || phase == Phase.POP) && hl != 0 && !hot;
                float sz = (cell - 2) * scale;
                // The texture is an atlas of 64-px tiles, 8 per row. Example: symbol 10 reads the
                // tile at u = 128, v = 64.
                sprite(g, tex, x + ((cell - 2 - sz) / 2), y + ((cell - 2 - sz) / 2), sz, sz,
                        (sym % 8) * 64, (sym / 8) * 64, 64, 64, dim ? 0.45f : 1f);
                if (!front && sym == 1 && bombs[idx] > 0)
                    title(g, Component.literal("x" + bombs[idx]), (int) (x + cell / 2f), (int) (y + cell - 11), 0xFFFFE58A, 0.85f);
            }
        }
        g.disableScissor();

        // фронт: линия выигрышной комбинации + бейдж
        if (front && phase == Phase.WINS && winIndex >= 0) {
            ListTag wins = spin.getList("wins", Tag.TAG_INT_ARRAY);
            if (winIndex < wins.size()) {
                int[] w = ((IntArrayTag) wins.get(winIndex)).getAsIntArray();
                int[] line = FrontMath.PAYLINES[w[0]];
                int color = new int[]{0xFFFFD25A, 0xFF5CE0FF, 0xFFFF6BD5, 0xFF5CFF9A}[w[0] % 4];
                for (int i = 0; i < cols - 1; i++)
                    line(g, GX + i * cell + cell / 2, GY + line[i] * cell + cell / 2,
                            GX + (i + 1) * cell + cell / 2, GY + line[i + 1] * cell + cell / 2, color, 2);
                int end = w[2];
                int ex = GX + (end - 1) * cell + cell / 2, ey = GY + line[end - 1] * cell + cell / 2;
                String lbl = "+" + SlotScreen.fmt(w[5]) + (w[4] > 1 ? " (x" + w[4] + ")" : "");
                g.fill(ex - 32, ey - 7, ex + 32, ey + 7, 0xE8140A26);
                title(g, Component.literal(lbl), ex, ey - 4, 0xFFFFD25A, 0.75f);
            }
        }
        // бобр: шаг выплаты — число над комбинацией
        if (!front && phase == Phase.POP) {
            CompoundTag st = spin.getList("steps", Tag.TAG_COMPOUND).getCompound(step);
            float lx = 0, ly = 0; int n = 0; // центр масс выбитых клеток
            for (int i = 0; i < grid.length; i++) if ((removed & (1L << i)) != 0) { float[] cc = cellCenter(i); lx += cc[0]; ly += cc[1]; n++; }
            if (n > 0)
                title(g, Component.literal("+" + SlotScreen.fmt(Math.round(st.getDouble("sw")))), (int) (lx / n), (int) (ly / n) - 4 - (int) (dt / 40), 0xFFFFD25A, 1.2f);
        }
        // бобр: БУМ — огромный счётчик и сумма
        if (!front && phase == Phase.BOMBS) {
            float p = Mth.clamp(dt / 500.0f, 0, 1);
            int cx = GX + fw / 2, cy = GY + fh / 2;
            // The scale grows from 1 to about 3.2 over 500 ms. Free spins show "meter1", and base
            // spins show the bomb count.
            title(g, Component.literal("x" + (spin.getBoolean("free") ? spin.getInt("meter1") : spin.getInt("bombs"))), cx, cy - 16, 0xFFFFE58A, 1f + 2.2f * easeOutBack(p));
            title(g, Component.literal(SlotScreen.fmt(spin.getLong("win")) + " ₽"), cx, cy + 18, 0xFFFFFFFF, 1.5f * p);
        }

        // нижняя строка табло
        int statusY = GY + fh + 7;
        g.fill(GX - 2, statusY, GX + fw + 2, statusY + 18, 0xD0140A26);
        frame(g, GX - 2, statusY, fw + 4, 18, argb(160, accent()));
        // сумма-выигрыш или сколько фри-спинов осталось
        long sh = counterShown;
        // A positive counter shows the win. Otherwise the line shows free spins left (total minus
        // played) during the feature, or the good-luck line.
        Component left = sh > 0 ? Component.translatable("gui.wsslots.win", SlotScreen.fmt(sh))
                : Component.translatable(inFs ? "gui.wsslots.fs_left" : "gui.wsslots.good_luck", Math.max(0, fsTotalSpins - fsPlayed));
        if (sh > 0) title(g, left, GX + fw / 2, statusY + 5, 0xFFFFD25A, 1f);
        else text(g, left, GX + fw / 2, statusY + 5, 0xFFB9B0D8, 1f);
    }

    /**
     * A new wild grows from the column's centre over 450 ms during DROP or EXPAND. Every other
     * wild is drawn at full height.
     */
    private void renderWildColumn(GuiGraphics g, int c, long now, long dt) {
        int x = GX + c * cell, fh = rows * cell;
        boolean fresh = (freshMask & (1 << c)) != 0 && (phase == Phase.EXPAND || phase == Phase.DROP);
        float grow = fresh ? Mth.clamp((float) dt / ms(450), 0, 1) : 1f;
        int hgt = (int) (fh * easeOutBack(grow));
        int top = GY + (fh - hgt) / 2;
        // золотой столбец с искрами
        g.fillGradient(x + 1, top, x + cell - 1, top + hgt, 0xFFFFE58A, 0xFF8A2A00);
        g.fill(x + 3, top + 2, x + cell - 3, top + hgt - 2, 0xC0400A00);
        for (int i = 0; i < 4; i++) {
            // Sparks rise and wrap within the column height. Math.max(1, ...) matters because
            // easeOutBack(0) is 0, which makes hgt 0 at the first frame.
            int sy = top + hgt - (int) ((now / 6 + i * 37) % Math.max(1, hgt));
            g.fill(x + 4 + (i * 7) % (cell - 8), sy, x + 6 + (i * 7) % (cell - 8), sy + 2, 0xC0FFF0A0);
        }
        // символ wild + множитель
        float sz = cell - 4;
        sprite(g, tex, x + 2, GY + fh / 2f - sz / 2 - 8, sz, sz, 0, 0, 64, 64, 1f);
        g.fill(x + 3, GY + fh / 2 + 10, x + cell - 3, GY + fh / 2 + 24, 0xF0140A26);
        // The multiplier label of a new wild shrinks from 1.8× to 1× as it grows. Settled wilds
        // pulse slightly.
        title(g, Component.literal("x" + wild[c]), x + cell / 2, GY + fh / 2 + 13, 0xFFFFE58A, fresh ? 1f + 0.8f * (1 - grow) : 1f + 0.06f * Mth.sin(now / 160.0f));
    }

    // ---- боковая полоса ----

    private void renderSide(GuiGraphics g, long now, int mx, int my) {
        int sx = SIDE_X, sw = SIDE_W, cx = sx + sw / 2;
        boolean idle = phase == Phase.IDLE && !bigWinShowing();
        g.fill(sx, 28, sx + sw, 220, 0xD0140A26);
        frame(g, sx, 28, sw, 192, argb(0xFF, accent()));

        if (front) {
            title(g, Component.translatable("gui.wsslots.front_side"), cx, 33, 0xFFFFD25A, 0.95f);
            for (int s = 0; s < 2; s++) {
                int y = 45 + s * 50;
                boolean on = frontSide == s;
                boolean hover = in(mx, my, sx + 5, y, sx + sw - 5, y + 46);
                g.fill(sx + 5, y, sx + sw - 5, y + 46, on ? (s == 0 ? 0xFF3E5A26 : 0xFF2A4A6A) : (hover && idle ? 0xFF2A2350 : 0xFF1A1430));
                frame(g, sx + 5, y, sw - 10, 46, on ? 0xFFFFD25A : 0xFF534AB7);
                sprite(g, tex, sx + 8, y + 6, 34, 34, (s == 0 ? 2 : 3) * 64, 0, 64, 64, 1f);
                textFit(g, Component.translatable("gui.wsslots.side_" + s), sx + 98, y + 5, on ? 0xFFFFD25A : 0xFFFFFFFF, 0.95f, sw - 54);
                wrap(g, Component.translatable("gui.wsslots.side_" + s + "_desc"), sx + 98, y + 18, sw - 56, 0xFFB9B0D8, 0.8f);
            }
        } else {
            // ЗХМНТ — баночка-счётчик
            title(g, Component.translatable("gui.wsslots.zhmyh_meter"), cx, 33, 0xFFFFD25A, 0.95f);
            // Both the wobble speed and its size grow with the meter. Example: meter 20 gives a
            // divisor of 120 and amplitude 5, which is a swing of up to 15°.
            float wob = meter > 0 ? Mth.sin(now / Math.max(40f, 200 - meter * 4)) * Math.min(6, meter / 4f) : 0;
            g.pose().pushPose();
            g.pose().translate(cx, 66, 0);
            g.pose().mulPose(Axis.ZP.rotationDegrees(wob * 3));
            sprite(g, tex, -20, -20, 40, 40, 64, 0, 64, 64, 1f);
            g.pose().popPose();
            // Base spins show at least x1, while free spins can show x0.
            title(g, Component.literal("x" + Math.max(inFs ? 0 : 1, meter)), cx, 92, inFs ? 0xFFFF6BD5 : 0xFFB9B0D8, inFs ? 1.7f : 1.2f);
            wrap(g, Component.translatable(inFs ? "gui.wsslots.zhmyh_fs" : "gui.wsslots.zhmyh_base"), cx, 110, sw - 14, 0xFFB9B0D8, 0.8f);
        }

        if (inFs) {
            text(g, Component.translatable("gui.wsslots.fs_counter", fsPlayed, fsTotalSpins), cx, 146, 0xFFFF6BD5, 0.95f);
            title(g, Component.literal(SlotScreen.fmt(fsWin) + " ₽"), cx, 158, 0xFFFFD25A, 1.1f);
        }

        // кнопки покупки, авто и турбо
        if (arcade().getBoolean("buyOn")) {
            // The buy button is drawn only when the config enables it, and it is enabled only when
            // idle and affordable.
            boolean ok = idle && balance() >= buyPrice();
            button(g, sx + 6, 168, sw - 12, 22,
                    Component.translatable("gui.wsslots.buy_fs", SlotScreen.compact(buyPrice())).getString(),
                    ok, in(mx, my, sx + 6, 168, sx + sw - 6, 190), 0xFFBA3A7A);
        }
        // Each half-width button is (162 - 16) / 2 = 73 px. clickGame computes the same bw.
        int by = 194, bw = (sw - 16) / 2;
        button(g, sx + 6, by, bw, 22, Component.translatable(auto ? "gui.wsslots.arc_auto_on" : "gui.wsslots.arc_auto").getString(), true,
                in(mx, my, sx + 6, by, sx + 6 + bw, by + 22), auto ? 0xFFBA7517 : 0xFF2A2350);
        button(g, sx + 10 + bw, by, bw, 22, Component.translatable("gui.wsslots.turbo").getString(), true,
                in(mx, my, sx + 10 + bw, by, sx + sw - 6, by + 22), turbo ? 0xFFBA7517 : 0xFF2A2350);
    }

    private void renderControls(GuiGraphics g, long now, int mx, int my) {
        g.fillGradient(0, BAR_Y, 400, 270, 0xF0140A26, 0xFF0A0418);
        g.fill(0, BAR_Y, 400, BAR_Y + 1, argb(0xFF, accent()));
        boolean idle = phase == Phase.IDLE && !bigWinShowing();
        renderBet(g, 10, BAR_Y + 10, mx, my, idle);
        // подсказка по таблице выплат
        wrap(g, Component.translatable("gui.wsslots.paytable_hint_" + (front ? "front" : "bobr")),
                166, BAR_Y + 11, 120, 0xFFB9B0D8, 0.75f);
        // The label shows spin when idle, free during the free-spin feature, and spinning
        // otherwise.
        playButton(g, 234, BAR_Y + 7, 100, 32,
                Component.translatable(idle ? "gui.wsslots.spin" : (inFs ? "gui.wsslots.free" : "gui.wsslots.spinning")),
                idle, in(mx, my, 234, BAR_Y + 7, 334, BAR_Y + 39),
                front ? 0xFFA0201A : 0xFFC0208A, now);
        button(g, 342, BAR_Y + 10, 50, 26, Component.translatable("gui.wsslots.back").getString(), idle,
                in(mx, my, 342, BAR_Y + 10, 392, BAR_Y + 36), 0xFF534AB7);
    }

    private void renderFsIntro(GuiGraphics g, long now) {
        // The overlay fades in over 400 ms to alpha 170. The rule text appears after p > 0.5,
        // which is 200 ms in.
        float p = Mth.clamp((now - t) / 400f, 0, 1);
        g.fill(0, 0, 400, 270, argb((int) (170 * p), 0x0A0418));
        title(g, Component.translatable(front ? "gui.wsslots.fs_front" : "gui.wsslots.fs_bobr"),
                200, 74, front ? 0xFFFF6B5A : 0xFFFF6BD5, 2.4f * easeOutBack(p));
        title(g, Component.translatable("gui.wsslots.fs_spins", fsTotalSpins), 200, 112, 0xFFFFD25A, 1.5f * p);
        if (p > 0.5f) wrap(g, Component.translatable(front ? "gui.wsslots.fs_front_rule" : "gui.wsslots.fs_bobr_rule"),
                200, 140, 300, 0xFFFFFFFF, 1f);
    }

    private void renderFsOutro(GuiGraphics g, long now) {
        float p = Mth.clamp((now - t) / 400f, 0, 1);
        g.fill(0, 0, 400, 270, argb((int) (170 * p), 0x0A0418));
        title(g, Component.translatable("gui.wsslots.fs_total"), 200, 84, 0xFFB9B0D8, 1.3f * p);
        title(g, Component.literal(SlotScreen.fmt(fsWin) + " ₽"), 200, 112, 0xFFFFD25A, 2.6f * easeOutBack(p));
    }

    // ====== ввод ======

    @Override boolean clickGame(double mx, double my, int button) {
        boolean idle = phase == Phase.IDLE;
        int sx = SIDE_X, sw = SIDE_W, bw = (sw - 16) / 2;
        if (idle && clickBet(mx, my, 10, BAR_Y + 10)) return true;
        if (in(mx, my, 234, BAR_Y + 7, 334, BAR_Y + 39)) { play(false); return true; }
        if (in(mx, my, 342, BAR_Y + 10, 392, BAR_Y + 36)) { auto = false; backToCasino(); return true; }
        if (front && idle) for (int s = 0; s < 2; s++) {
            int y = 45 + s * 50;
            if (in(mx, my, sx + 5, y, sx + sw - 5, y + 46)) { frontSide = s; audio.play("ui_click", s == 0 ? 0.9f : 1.1f, 0.5f); return true; }
        }
        if (idle && arcade().getBoolean("buyOn") && in(mx, my, sx + 6, 168, sx + sw - 6, 190)) { play(true); return true; }
        // Switching auto on while idle starts a spin at once. Otherwise tickGame starts it later.
        if (in(mx, my, sx + 6, 194, sx + 6 + bw, 216)) { auto = !auto; audio.play("ui_click", 1, 0.5f); if (auto && idle) play(false); return true; }
        // Turbo can be toggled mid-animation, which changes the thresholds of the running phase.
        if (in(mx, my, sx + 10 + bw, 194, sx + sw - 6, 216)) { turbo = !turbo; audio.play("ui_click", 1.2f, 0.5f); return true; }
        return false;
    }

    @Override void onSpace() { play(false); }

    // ====== easing ======

    static float easeOutBack(float x) {
        float c1 = 1.70158f, c3 = c1 + 1;
        return 1 + c3 * (float) Math.pow(x - 1, 3) + c1 * (float) Math.pow(x - 1, 2);
    }
    /**
     * Four parabolic arcs that rebound below 1. It ends at exactly 1 for x = 1, where the last
     * branch gives 0.015625 + 0.984375.
     */
    static float easeOutBounce(float x) {
        float n1 = 7.5625f, d1 = 2.75f;
        if (x < 1 / d1) return n1 * x * x;
        if (x < 2 / d1) { x -= 1.5f / d1; return n1 * x * x + 0.75f; }
        if (x < 2.5f / d1) { x -= 2.25f / d1; return n1 * x * x + 0.9375f; }
        x -= 2.625f / d1; return n1 * x * x + 0.984375f;
    }
}
