// Stand-in for the radar mod (com.happysg.radar.block.radar.track.RadarTrack): one thing a radar saw, by id (a UUID
// string), with where it was, how it moved and the game time of the scan.
package com.happysg.radar.block.radar.track;

import net.minecraft.world.phys.Vec3;

public record RadarTrack(String id, TrackCategory trackCategory, Vec3 position, Vec3 velocity, long scannedTime) {
    public String getId() {
        return id;
    }
}
