// Stand-in for the radar mod (com.happysg.radar.block.radar.track.RadarTrackUtil).
package com.happysg.radar.block.radar.track;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Velocity comes straight from the sub-level itself.
 */
public final class RadarTrackUtil {
    private RadarTrackUtil() {
    }

    public static Vec3 getVelocity(SubLevel subLevel, ServerLevel level) {
        return subLevel.getVelocity();
    }
}
