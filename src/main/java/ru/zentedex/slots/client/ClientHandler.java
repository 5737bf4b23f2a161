package ru.zentedex.slots.client;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;

/** Клиентские обработчики: отдача входящего состояния открытому экрану. */
public final class ClientHandler {

    /** Последнее состояние, полученное без открытого экрана игры. */
    static CompoundTag lastState;

    /** Передаёт состояние открытому экрану игры; иначе запоминает его копию без поля spin. */
    public static void onUpdate(CompoundTag state) {
        // Checked in order SlotScreen, ArcadeScreen, CasinoScreen; only one of them gets the
        // update.
        if (Minecraft.getInstance().screen instanceof SlotScreen s) {
            s.onUpdate(state);
        } else if (Minecraft.getInstance().screen instanceof ArcadeScreen a) {
            a.onUpdate(state);
        } else if (Minecraft.getInstance().screen instanceof CasinoScreen c) {
            c.onUpdate(state);
        } else {
            // Stores a copy without spin; the incoming tag itself is left unchanged.
            CompoundTag copy = state.copy();
            copy.remove("spin");
            // Only the latest state is kept; an earlier one is replaced.
            lastState = copy;
        }
    }

    private ClientHandler() {}
}
