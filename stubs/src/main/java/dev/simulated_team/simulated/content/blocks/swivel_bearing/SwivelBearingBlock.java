// Stand-in for Simulated (dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlock): a swivel bearing
// turning about its axis, placed along the clicked face's axis.
package dev.simulated_team.simulated.content.blocks.swivel_bearing;

import java.util.Set;

import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SwivelBearingBlock extends RotatedPillarKineticBlock implements EntityBlock {
    private BlockEntityType<SwivelBearingBlockEntity> type;

    public SwivelBearingBlock(Properties properties) {
        super(properties);
        type = new BlockEntityType<>((pos, state) -> new SwivelBearingBlockEntity(this.type, pos, state), Set.of(this));
    }

    /** Only the back of the bearing takes a shaft; its turning side is the assembled structure. */
    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return false;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.create(pos, state);
    }
}
