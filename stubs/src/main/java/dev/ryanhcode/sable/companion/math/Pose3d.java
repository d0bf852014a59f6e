// Stand-in for Sable (dev.ryanhcode.sable.companion.math.Pose3d): where a sub-level's plot sits in the world. A plot
// position is turned by the yaw about the plot origin and moved to the world position.
package dev.ryanhcode.sable.companion.math;

import org.joml.Vector3d;

public class Pose3d {
    public final Vector3d plotOrigin = new Vector3d();
    public final Vector3d position = new Vector3d();
    public double yawDeg;

    public Vector3d transformPosition(Vector3d v) {
        return v.sub(plotOrigin).rotateY(Math.toRadians(-yawDeg)).add(position);
    }

    /** A world direction in the sub-level's frame. */
    public Vector3d inverseTransformDirection(Vector3d v) {
        return v.rotateY(Math.toRadians(yawDeg));
    }
}
