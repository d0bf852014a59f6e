// Stand-in for Minecraft (net.minecraft.core.component.DataComponentType): the key of one kind of item stack data.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
