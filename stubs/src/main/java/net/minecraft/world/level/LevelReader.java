// Stand-in for Minecraft (net.minecraft.world.level.LevelReader): read access to a world.
package net.minecraft.world.level;

public interface LevelReader {
}
