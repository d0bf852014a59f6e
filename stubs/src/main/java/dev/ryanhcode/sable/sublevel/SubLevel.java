// Stand-in for Sable (dev.ryanhcode.sable.sublevel.SubLevel): a ship. Its blocks live in a plot region far from the
// world's blocks; its pose maps them into the world, and each tick it moves by its velocity.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class SubLevel implements SubLevelAccess {
    private final UUID id = UUID.randomUUID();
    private final BlockPos plotMin, plotMax;
    private final Pose3d pose = new Pose3d();
    private Vec3 velocity = Vec3.ZERO;

    /** A ship whose plot spans plotMin..plotMax, with the plot's centre placed at worldPos. */
    public SubLevel(BlockPos plotMin, BlockPos plotMax, Vec3 worldPos) {
        this.plotMin = plotMin;
        this.plotMax = plotMax;
        pose.plotOrigin.set((plotMin.getX() + plotMax.getX() + 1) / 2.0, (plotMin.getY() + plotMax.getY() + 1) / 2.0,
                (plotMin.getZ() + plotMax.getZ() + 1) / 2.0);
        pose.position.set(worldPos.x, worldPos.y, worldPos.z);
    }

    @Override
    public UUID getUniqueId() { return id; }

    @Override
    public Pose3d logicalPose() { return pose; }

    public Vec3 getVelocity() { return velocity; }
    public void setVelocity(Vec3 velocity) { this.velocity = velocity; }
    public void setYaw(double yawDeg) { pose.yawDeg = yawDeg; }

    public boolean inPlot(BlockPos pos) {
        return pos.getX() >= plotMin.getX() && pos.getX() <= plotMax.getX() && pos.getY() >= plotMin.getY()
                && pos.getY() <= plotMax.getY() && pos.getZ() >= plotMin.getZ() && pos.getZ() <= plotMax.getZ();
    }

    /** The world box around the plot's corners as the pose places them. */
    @Override
    public BoundingBox3d boundingBox() {
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int corner = 0; corner < 8; corner++) {
            Vector3d p = pose.transformPosition(new Vector3d(
                    (corner & 1) == 0 ? plotMin.getX() : plotMax.getX() + 1,
                    (corner & 2) == 0 ? plotMin.getY() : plotMax.getY() + 1,
                    (corner & 4) == 0 ? plotMin.getZ() : plotMax.getZ() + 1));
            double[] c = {p.x, p.y, p.z};
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], c[i]);
                max[i] = Math.max(max[i], c[i]);
            }
        }
        return new BoundingBox3d(min[0], min[1], min[2], max[0], max[1], max[2]);
    }

    public void tick() {
        pose.position.add(velocity.x, velocity.y, velocity.z);
    }
}
