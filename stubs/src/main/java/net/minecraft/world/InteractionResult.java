// Stand-in for Minecraft's InteractionResult (host, not available here): only what this project calls.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * Lacks Minecraft's SUCCESS_NO_ITEM_USED and CONSUME_PARTIAL.
     */
    SUCCESS, CONSUME, PASS, FAIL;

    public static InteractionResult sidedSuccess(boolean client) { return client ? SUCCESS : CONSUME; }

    public boolean consumesAction() { return this == SUCCESS || this == CONSUME; }
}
