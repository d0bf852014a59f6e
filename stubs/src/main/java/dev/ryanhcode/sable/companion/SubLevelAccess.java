// Stand-in for Sable (dev.ryanhcode.sable.companion.SubLevelAccess): read access to a sub-level (a ship).
package dev.ryanhcode.sable.companion;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;

public interface SubLevelAccess {
    UUID getUniqueId();

    BoundingBox3d boundingBox();

    Pose3d logicalPose();
}
