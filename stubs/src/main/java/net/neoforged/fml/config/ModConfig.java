// Stand-in for NeoForge FML (net.neoforged.fml.config.ModConfig): a config spec registered by a mod for one side.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(ModConfig.Type getType, ModConfigSpec getSpec, ModContainer getModContainer) {
    public enum Type {
        SERVER
    }
}
