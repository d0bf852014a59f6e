// Stand-in for Sable (dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem): a level's physics, running unless paused.
package dev.ryanhcode.sable.sublevel.system;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

public class SubLevelPhysicsSystem {
    private static final Map<Level, SubLevelPhysicsSystem> SYSTEMS = new WeakHashMap<>();
    private boolean paused;

    public static synchronized SubLevelPhysicsSystem get(Level level) {
        return SYSTEMS.computeIfAbsent(level, l -> new SubLevelPhysicsSystem());
    }

    public boolean getPaused() { return paused; }
    public void setPaused(boolean paused) { this.paused = paused; }
}
