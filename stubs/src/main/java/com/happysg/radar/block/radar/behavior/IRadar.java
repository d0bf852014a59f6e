// Stand-in for the radar mod (com.happysg.radar.block.radar.behavior.IRadar): a radar block entity.
package com.happysg.radar.block.radar.behavior;

import java.util.Collection;

import com.happysg.radar.block.radar.track.RadarTrack;

public interface IRadar {
    String getRadarType();

    boolean isRunning();

    Collection<RadarTrack> getTracks();
}
