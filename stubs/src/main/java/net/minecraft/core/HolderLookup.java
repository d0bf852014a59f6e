// Stand-in for Minecraft (net.minecraft.core.HolderLookup): only its Provider type is named by the mod; nothing here reads it.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
