/*
 * Registers the yaw and pitch aim controller blocks through Registrate. They share a soft-metal
 * base, no occlusion, strength 0.8, axe-or-pickaxe tags and a plain block item. Both use one block
 * class and differ only in their boolean argument and the block entity type they supply.
 */
package com.draroto.aeroradar.registry;

import com.draroto.aeroradar.CreateAeroRadar;
import com.draroto.aeroradar.block.controller.MechanicalAimControllerBlock;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.tterrag.registrate.util.entry.BlockEntry;

public class AeroRadarBlocks {

    public static final BlockEntry<MechanicalAimControllerBlock> MECHANICAL_YAW_CONTROLLER =
            CreateAeroRadar.REGISTRATE.block(
                            "mechanical_yaw_controller",
                            p -> new MechanicalAimControllerBlock(p, () -> AeroRadarBlockEntities.MECHANICAL_YAW_CONTROLLER.get(), true)
                    )
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> p.noOcclusion())
                    .properties(p -> p.strength(0.8f))
                    .transform(TagGen.axeOrPickaxe())
                    .simpleItem()
                    .register();

    public static final BlockEntry<MechanicalAimControllerBlock> MECHANICAL_PITCH_CONTROLLER =
            CreateAeroRadar.REGISTRATE.block(
                            "mechanical_pitch_controller",
                            p -> new MechanicalAimControllerBlock(p, () -> AeroRadarBlockEntities.MECHANICAL_PITCH_CONTROLLER.get(), false)
                    )
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> p.noOcclusion())
                    .properties(p -> p.strength(0.8f))
                    .transform(TagGen.axeOrPickaxe())
                    .simpleItem()
                    .register();

    public static void register() {
        // Class load triggers registration
    }
}
