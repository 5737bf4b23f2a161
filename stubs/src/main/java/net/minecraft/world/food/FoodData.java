// Stand-in for Minecraft's FoodData (host, not available here): a player's food level and exhaustion.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float exhaustion;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = level; }
    public void setExhaustion(float exhaustion) { this.exhaustion = exhaustion; }
}
