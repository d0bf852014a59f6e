// Stand-in for the radar mod's Sable compat (com.happysg.radar.compat.vs2.SableUtils): finds sub-levels and maps between
// a sub-level's plot and the world.
package com.happysg.radar.compat.vs2;

import java.util.List;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * getShipManagingPos returns the first loaded sub-level whose plot holds the position, or null.
 * getWorldVec maps through that sub-level's pose, getShipVecDirectionTransform maps a world
 * direction back inversely, and getLoadedShips keeps sub-levels whose bounds overlap the box.
 */
public final class SableUtils {
    private SableUtils() {
    }

    public static SubLevelAccess getShipManagingPos(Level level, BlockPos pos) {
        for (SubLevel ship : SubLevelContainer.getContainer(level).getAllSubLevels()) if (ship.inPlot(pos)) return ship;
        return null;
    }

    public static Vec3 getShipVecDirectionTransform(Vec3 worldDir, SubLevelAccess ship) {
        Vector3d v = ship.logicalPose().inverseTransformDirection(new Vector3d(worldDir.x, worldDir.y, worldDir.z));
        return new Vec3(v.x, v.y, v.z);
    }

    /** A plot position mapped into the world; a world position stays as it is. */
    public static Vec3 getWorldVec(Level level, Vec3 pos) {
        SubLevelAccess ship = getShipManagingPos(level, BlockPos.containing(pos.x, pos.y, pos.z));
        if (ship == null) return pos;
        Vector3d v = ship.logicalPose().transformPosition(new Vector3d(pos.x, pos.y, pos.z));
        return new Vec3(v.x, v.y, v.z);
    }

    public static List<SubLevel> getLoadedShips(ServerLevel level, AABB box) {
        return SubLevelContainer.getContainer(level).getAllSubLevels().stream().filter(ship -> {
            BoundingBox3d b = ship.boundingBox();
            return box.intersects(new AABB(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()));
        }).toList();
    }
}
