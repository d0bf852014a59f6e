// Stand-in for Minecraft (net.minecraft.world.level.block.state.properties.Property): a named block state property.
package net.minecraft.world.level.block.state.properties;

public record Property<T extends Comparable<T>>(String name) {
}
