// Stand-in for Create (com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock): a shaft along its axis, with a shaft
// end on both faces of that axis. Its block entity's speed is set directly, standing in for whatever drives it.
package com.simibubi.create.content.kinetics.simpleRelays;

import java.util.Set;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ShaftBlock extends RotatedPillarKineticBlock implements EntityBlock {
    private BlockEntityType<KineticBlockEntity> type;

    public ShaftBlock(Properties properties) {
        super(properties);
        type = new BlockEntityType<>((pos, state) -> new KineticBlockEntity(this.type, pos, state), Set.of(this));
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face.getAxis() == state.getValue(AXIS);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.create(pos, state);
    }
}
