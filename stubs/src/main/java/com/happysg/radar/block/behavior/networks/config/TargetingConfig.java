// Stand-in for the radar mod (com.happysg.radar.block.behavior.networks.config.TargetingConfig): a filterer group's
// targeting settings, read from its tag: auto-target on or off and the categories that may be targeted.
package com.happysg.radar.block.behavior.networks.config;

import java.util.EnumSet;
import java.util.Set;

import com.happysg.radar.block.radar.track.TrackCategory;

import net.minecraft.nbt.CompoundTag;

public record TargetingConfig(boolean autoTarget, Set<TrackCategory> categories) {
    public static TargetingConfig fromTag(CompoundTag tag) {
        Set<TrackCategory> categories = EnumSet.noneOf(TrackCategory.class);
        for (TrackCategory c : TrackCategory.values()) if (tag == null || !tag.contains(c.name()) || tag.getBoolean(c.name())) categories.add(c);
        return new TargetingConfig(tag != null && tag.getBoolean("AutoTarget"), categories);
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("AutoTarget", autoTarget);
        for (TrackCategory c : TrackCategory.values()) tag.putBoolean(c.name(), categories.contains(c));
        return tag;
    }

    public boolean test(TrackCategory category) {
        return categories.contains(category);
    }
}
