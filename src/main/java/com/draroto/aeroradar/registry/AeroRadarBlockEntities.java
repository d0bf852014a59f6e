/*
 * Registers the yaw and pitch controller block entity types with the shared Registrate instance.
 * Each is tied to the block of the same name in AeroRadarBlocks. Both entries are built in static
 * field initializers, so registration happens when this class first loads.
 */
package com.draroto.aeroradar.registry;

import com.draroto.aeroradar.CreateAeroRadar;
import com.draroto.aeroradar.block.controller.MechanicalPitchControllerBlockEntity;
import com.draroto.aeroradar.block.controller.MechanicalYawControllerBlockEntity;
import com.tterrag.registrate.util.entry.BlockEntityEntry;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

public class AeroRadarBlockEntities {

    public static final BlockEntityEntry<MechanicalYawControllerBlockEntity> MECHANICAL_YAW_CONTROLLER =
            CreateAeroRadar.REGISTRATE.blockEntity("mechanical_yaw_controller", MechanicalYawControllerBlockEntity::new)
                    .validBlocks(new NonNullSupplier[]{AeroRadarBlocks.MECHANICAL_YAW_CONTROLLER})
                    .register();

    public static final BlockEntityEntry<MechanicalPitchControllerBlockEntity> MECHANICAL_PITCH_CONTROLLER =
            CreateAeroRadar.REGISTRATE.blockEntity("mechanical_pitch_controller", MechanicalPitchControllerBlockEntity::new)
                    .validBlocks(new NonNullSupplier[]{AeroRadarBlocks.MECHANICAL_PITCH_CONTROLLER})
                    .register();

    public static void register() {
        // Class load triggers registration
    }
}
