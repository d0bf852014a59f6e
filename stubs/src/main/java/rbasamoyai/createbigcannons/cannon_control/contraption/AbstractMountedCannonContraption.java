// Stand-in for the cannon mod (rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption):
// a cannon assembled on a mount; presentBlockEntities holds its barrel, powder and projectile block entities by position.
package rbasamoyai.createbigcannons.cannon_control.contraption;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class AbstractMountedCannonContraption {
    protected final Map<BlockPos, BlockEntity> presentBlockEntities = new LinkedHashMap<>();

    public Map<BlockPos, BlockEntity> presentBlockEntities() {
        return presentBlockEntities;
    }
}
