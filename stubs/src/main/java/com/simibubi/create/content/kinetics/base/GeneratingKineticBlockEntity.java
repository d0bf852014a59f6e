// Stand-in for Create (com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity): a kinetic source whose
// speed becomes its generated speed when updateGeneratedRotation() runs.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class GeneratingKineticBlockEntity extends KineticBlockEntity {
    public GeneratingKineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public float getGeneratedSpeed() {
        return 0;
    }

    public float calculateAddedStressCapacity() {
        return 0;
    }

    public void updateGeneratedRotation() {
        speed = getGeneratedSpeed();
        notifyUpdate();
    }
}
