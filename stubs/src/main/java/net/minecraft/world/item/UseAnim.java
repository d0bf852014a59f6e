// Stand-in for Minecraft (net.minecraft.world.item.UseAnim): how an item in use is held.
package net.minecraft.world.item;

public enum UseAnim {
    NONE, DRINK
}
