/*
 * merge receives a radar's own tracks and, when RadarNetworkLinks pairs that radar with another,
 * folds in the partner's raw tracks read through RawRadarTrackProvider, with addFreshest deciding
 * which track to keep for each id.
 */
package com.draroto.aeroradar.link;

import com.happysg.radar.block.radar.track.RadarTrack;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Merges the tracks of linked radars.
 */
public final class RadarTrackMerging {
	private RadarTrackMerging() {
	}

	/**
	 * Returns the tracks of the radar and its linked radars, deduplicated by id,
	 * keeping the most recently scanned track for each id.
	 */
	public static Collection<RadarTrack> merge(Level level, BlockPos radarPos, Collection<RadarTrack> original) {
		// Client levels and a null collection pass through unchanged.
		if (!(level instanceof ServerLevel serverLevel) || original == null) {
			return original;
		}

		List<BlockPos> linked = RadarNetworkLinks.get(serverLevel).linkedRadars(serverLevel.dimension(), radarPos);
		// A one-element list means no pair, and the original collection is then returned as it is,
		// without a copy.
		if (linked.size() <= 1) {
			return original;
		}

		// Insertion order keeps the original tracks first, and a partner track replaces one of
		// them only when it is strictly newer.
		Map<String, RadarTrack> byId = new LinkedHashMap<>();
		addFreshest(byId, original);
		for (BlockPos linkedRadar : linked) {
			if (linkedRadar.equals(radarPos)) {
				continue;
			}

			BlockEntity be = level.getBlockEntity(linkedRadar);
			// A partner whose block entity does not implement the interface contributes nothing.
			if (be instanceof RawRadarTrackProvider provider) {
				addFreshest(byId, provider.createAeroRadar$rawTracks());
			}
		}
		return List.copyOf(byId.values());
	}

	private static void addFreshest(Map<String, RadarTrack> byId, Collection<RadarTrack> tracks) {
		if (tracks == null) {
			return;
		}
		for (RadarTrack track : tracks) {
			if (track == null || track.id() == null) {
				continue;
			}
			RadarTrack existing = byId.get(track.id());
			// A tie in scannedTime keeps the stored track. Example: times 40 then 40 keep the
			// first track, while a later 45 replaces it.
			if (existing == null || track.scannedTime() > existing.scannedTime()) {
				byId.put(track.id(), track);
			}
		}
	}
}
