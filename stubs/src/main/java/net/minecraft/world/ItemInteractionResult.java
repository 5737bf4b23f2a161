// Stand-in for Minecraft's ItemInteractionResult (host, not available here): only what this project calls.
package net.minecraft.world;

public enum ItemInteractionResult {
    /**
     * Lacks Minecraft's CONSUME_PARTIAL.
     */
    SUCCESS, CONSUME, PASS_TO_DEFAULT_BLOCK_INTERACTION, SKIP_DEFAULT_BLOCK_INTERACTION, FAIL;

    public static ItemInteractionResult sidedSuccess(boolean client) { return client ? SUCCESS : CONSUME; }

    public InteractionResult result() {
        return switch (this) {
            case SUCCESS -> InteractionResult.SUCCESS;
            case CONSUME -> InteractionResult.CONSUME;
            case FAIL -> InteractionResult.FAIL;
            default -> InteractionResult.PASS;
        };
    }
}
