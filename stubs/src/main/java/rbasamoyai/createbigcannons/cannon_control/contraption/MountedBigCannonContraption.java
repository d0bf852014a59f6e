// Stand-in for the cannon mod (rbasamoyai.createbigcannons.cannon_control.contraption.MountedBigCannonContraption): a big
// cannon made of the given blocks in a line (breech first), each with a plain block entity.
package rbasamoyai.createbigcannons.cannon_control.contraption;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public class MountedBigCannonContraption extends AbstractMountedCannonContraption {
    public MountedBigCannonContraption(Block... blocks) {
        for (int i = 0; i < blocks.length; i++) {
            BlockPos pos = new BlockPos(0, 0, i);
            presentBlockEntities.put(pos, new BlockEntity(null, pos, blocks[i].defaultBlockState()));
        }
    }
}
