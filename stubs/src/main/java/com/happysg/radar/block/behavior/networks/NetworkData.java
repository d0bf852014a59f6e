// Stand-in for the radar mod (com.happysg.radar.block.behavior.networks.NetworkData): the radar networks of a world,
// one group per filterer (by dimension and position) with its radar, selected target, weapon endpoints and the
// filterer's targeting and detection tags. An endpoint belongs to at most one group.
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

public class NetworkData extends SavedData {
    private static final Factory<NetworkData> FACTORY = new Factory<>(NetworkData::new, (tag, registries) -> new NetworkData());
    private final Map<GroupKey, Group> groups = new LinkedHashMap<>();

    public static NetworkData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, "radar_network_data");
    }

    public Map<GroupKey, Group> getGroups() {
        return groups;
    }

    public Group getOrCreateGroup(ResourceKey<Level> dim, BlockPos filtererPos) {
        return groups.computeIfAbsent(new GroupKey(dim, filtererPos), Group::new);
    }

    public boolean canAttachWeaponEndpoint(Group group, BlockPos endpointPos, BlockPos controllerPos) {
        return groups.values().stream().noneMatch(g -> g != group && g.weaponEndpoints.contains(endpointPos));
    }

    public void attachWeaponEndpoint(Group group, BlockPos endpointPos, BlockPos controllerPos) {
        group.weaponEndpoints.add(endpointPos);
        setDirty();
    }

    public void setSelectedTargetId(Group group, String id) {
        group.selectedTargetId = id;
        setDirty();
    }

    /** Networks are rebuilt by their filterers after a load, so nothing of them is written. */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        return tag;
    }

    public record GroupKey(ResourceKey<Level> dim, BlockPos filtererPos) {
    }

    public static class Group {
        public final GroupKey key;
        public BlockPos radarPos;
        public String selectedTargetId;
        public final Set<BlockPos> weaponEndpoints = new LinkedHashSet<>();
        public CompoundTag targetingTag = new CompoundTag();
        public CompoundTag detectionTag = new CompoundTag();

        Group(GroupKey key) {
            this.key = key;
        }
    }
}
