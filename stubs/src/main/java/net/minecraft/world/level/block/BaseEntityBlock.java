// Stand-in for Minecraft (net.minecraft.world.level.block.BaseEntityBlock): a block with a block entity, here made from
// the block entity's constructor, with a block entity type valid for this block alone.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BaseEntityBlock extends Block implements EntityBlock {
    private BlockEntityType<?> type;

    public BaseEntityBlock(Properties properties, Factory factory) {
        super(properties);
        this.type = new BlockEntityType<>((pos, state) -> factory.create(this.type, pos, state), Set.of(this));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.create(pos, state);
    }

    @FunctionalInterface
    public interface Factory {
        BlockEntity create(BlockEntityType<?> type, BlockPos pos, BlockState state);
    }
}
