// Stand-in for Minecraft's InteractionResultHolder (host, not available here): only what this project calls.
package net.minecraft.world;

public record InteractionResultHolder<T>(InteractionResult getResult, T getObject) {
    public static <T> InteractionResultHolder<T> success(T o) { return new InteractionResultHolder<>(InteractionResult.SUCCESS, o); }
    public static <T> InteractionResultHolder<T> consume(T o) { return new InteractionResultHolder<>(InteractionResult.CONSUME, o); }
    /**
     * Lacks Minecraft's fail factory.
     */
    public static <T> InteractionResultHolder<T> pass(T o) { return new InteractionResultHolder<>(InteractionResult.PASS, o); }
    public static <T> InteractionResultHolder<T> sidedSuccess(T o, boolean client) { return client ? success(o) : consume(o); }
}
