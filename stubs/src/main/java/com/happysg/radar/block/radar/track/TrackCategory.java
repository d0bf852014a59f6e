// Stand-in for the radar mod (com.happysg.radar.block.radar.track.TrackCategory): what kind of thing a track is.
package com.happysg.radar.block.radar.track;

public enum TrackCategory {
    PLAYER, MOB, SABLE
}
