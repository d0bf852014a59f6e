// Stand-in for Sable (dev.ryanhcode.sable.companion.math.BoundingBox3d): a sub-level's box in the world.
package dev.ryanhcode.sable.companion.math;

import org.joml.Vector3d;

public record BoundingBox3d(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    public Vector3d center(Vector3d dest) {
        return dest.set((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }
}
