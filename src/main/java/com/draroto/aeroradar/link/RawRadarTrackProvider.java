/*
 * Exposes a radar block entity's own tracks so they can be merged with its paired radar's tracks.
 */
package com.draroto.aeroradar.link;

import com.happysg.radar.block.radar.track.RadarTrack;

import java.util.Collection;

public interface RawRadarTrackProvider {
	Collection<RadarTrack> createAeroRadar$rawTracks();
}
