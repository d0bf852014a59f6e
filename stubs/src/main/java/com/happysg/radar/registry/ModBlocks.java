// Stand-in for the radar mod's blocks (com.happysg.radar.registry.ModBlocks): the radars and the network filterer.
package com.happysg.radar.registry;

import com.happysg.radar.block.controller.networkcontroller.NetworkFiltererBlockEntity;
import com.happysg.radar.block.radar.bearing.RadarBearingBlockEntity;
import com.happysg.radar.block.radar.plane.StationaryRadarBlockEntity;

import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Three blocks with default properties, each tied to its block entity's constructor.
 */
public final class ModBlocks {
    public static final BaseEntityBlock RADAR_BEARING = new BaseEntityBlock(BlockBehaviour.Properties.of(), RadarBearingBlockEntity::new);
    public static final BaseEntityBlock STATIONARY_RADAR = new BaseEntityBlock(BlockBehaviour.Properties.of(), StationaryRadarBlockEntity::new);
    public static final BaseEntityBlock NETWORK_FILTERER = new BaseEntityBlock(BlockBehaviour.Properties.of(), NetworkFiltererBlockEntity::new);

    private ModBlocks() {
    }
}
