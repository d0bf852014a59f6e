// Stand-in for the radar mod (com.happysg.radar.block.controller.networkcontroller.NetworkFiltererBlockEntity): linked to
// one radar; its targeting and detection settings are written into its network group by applyFiltersToNetwork().
package com.happysg.radar.block.controller.networkcontroller;

import java.util.EnumSet;

import com.happysg.radar.block.behavior.networks.NetworkData;
import com.happysg.radar.block.behavior.networks.config.DetectionConfig;
import com.happysg.radar.block.behavior.networks.config.TargetingConfig;
import com.happysg.radar.block.radar.track.TrackCategory;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * applyFiltersToNetwork acts only on a server level: it finds or makes the group keyed by this
 * block's dimension and position, overwrites its radar and settings tags, then marks the data
 * dirty.
 */
public class NetworkFiltererBlockEntity extends BlockEntity {
    public BlockPos radarPos;
    public TargetingConfig targeting = new TargetingConfig(false, EnumSet.allOf(TrackCategory.class));
    public DetectionConfig detection = new DetectionConfig(EnumSet.allOf(TrackCategory.class));

    public NetworkFiltererBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void applyFiltersToNetwork() {
        if (!(level instanceof ServerLevel server)) return;
        NetworkData data = NetworkData.get(server);
        NetworkData.Group group = data.getOrCreateGroup(server.dimension(), worldPosition);
        group.radarPos = radarPos;
        group.targetingTag = targeting.toTag();
        group.detectionTag = detection.toTag();
        data.setDirty();
    }
}
