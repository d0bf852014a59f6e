// Stand-in for Minecraft (net.minecraft.world.item.context.BlockPlaceContext): placing a block against the clicked face;
// the new block goes beside the clicked one unless that spot is empty.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;

    public BlockPlaceContext(UseOnContext context) {
        super(context.player, context.hand, context.hit);
        BlockPos clicked = context.getClickedPos();
        placePos = context.getLevel().isEmptyBlock(clicked) ? clicked : clicked.relative(context.getClickedFace());
    }

    @Override
    public BlockPos getClickedPos() {
        return placePos;
    }
}
