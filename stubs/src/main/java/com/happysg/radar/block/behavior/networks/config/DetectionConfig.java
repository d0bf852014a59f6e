// Stand-in for the radar mod (com.happysg.radar.block.behavior.networks.config.DetectionConfig): a filterer group's
// detection settings, read from its tag: the categories of tracks that are shown at all.
package com.happysg.radar.block.behavior.networks.config;

import java.util.EnumSet;
import java.util.Set;

import com.happysg.radar.block.radar.track.RadarTrack;
import com.happysg.radar.block.radar.track.TrackCategory;

import net.minecraft.nbt.CompoundTag;

public record DetectionConfig(Set<TrackCategory> categories) {
    public static DetectionConfig fromTag(CompoundTag tag) {
        Set<TrackCategory> categories = EnumSet.noneOf(TrackCategory.class);
        for (TrackCategory c : TrackCategory.values()) if (tag == null || !tag.contains(c.name()) || tag.getBoolean(c.name())) categories.add(c);
        return new DetectionConfig(categories);
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        for (TrackCategory c : TrackCategory.values()) tag.putBoolean(c.name(), categories.contains(c));
        return tag;
    }

    public boolean test(RadarTrack track) {
        return categories.contains(track.trackCategory());
    }
}
