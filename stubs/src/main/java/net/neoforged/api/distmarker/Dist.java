// Stand-in for NeoForge (net.neoforged.api.distmarker.Dist): which physical side is running.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
