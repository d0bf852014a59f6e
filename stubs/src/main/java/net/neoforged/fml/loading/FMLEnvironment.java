// Stand-in for NeoForge FML (net.neoforged.fml.loading.FMLEnvironment): the physical side, set by the launcher before
// mods load. A single-player game, as the example runs, is the client.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
