// Stand-in for the radar mod (com.happysg.radar.block.behavior.networks.WeaponNetworkData): weapon groups by dimension
// and position, each with the weapon positions merged into it.
package com.happysg.radar.block.behavior.networks;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Groups are made on first request under a dimension-and-position key and kept in insertion order;
 * a merge adds the weapon to the group's set, so a repeated position is kept once, and marks the
 * data dirty.
 */
public class WeaponNetworkData extends SavedData {
    private static final Factory<WeaponNetworkData> FACTORY = new Factory<>(WeaponNetworkData::new, (tag, registries) -> new WeaponNetworkData());
    private final Map<NetworkData.GroupKey, Group> groups = new LinkedHashMap<>();

    public static WeaponNetworkData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, "radar_weapon_network_data");
    }

    public Group getOrCreateGroup(ResourceKey<Level> dim, BlockPos pos) {
        return groups.computeIfAbsent(new NetworkData.GroupKey(dim, pos), k -> new Group());
    }

    public void tryMergeIntoGroup(Group group, BlockPos weaponPos, BlockPos yawControllerPos, BlockPos pitchControllerPos) {
        group.weapons.add(weaponPos);
        setDirty();
    }

    /** Rebuilt from the weapons after a load, so nothing is written. */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        return tag;
    }

    public static class Group {
        public final Set<BlockPos> weapons = new LinkedHashSet<>();
    }
}
