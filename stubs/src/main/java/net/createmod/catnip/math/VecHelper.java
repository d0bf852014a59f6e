// Stand-in for Catnip (net.createmod.catnip.math.VecHelper).
package net.createmod.catnip.math;

import net.minecraft.world.phys.Vec3;

public final class VecHelper {
    private VecHelper() {
    }

    /** Sixteenths of a block to blocks. */
    public static Vec3 voxelSpace(double x, double y, double z) {
        return new Vec3(x, y, z).scale(1 / 16.0);
    }
}
