// Stand-in for the cannon mod's blocks (rbasamoyai.createbigcannons.index.CBCBlocks): the fixed cannon mount, registered
// under its id as the cannon mod registers it.
package rbasamoyai.createbigcannons.index;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

import rbasamoyai.createbigcannons.cannon_control.fixed_cannon_mount.FixedCannonMountBlockEntity;

public final class CBCBlocks {
    public static final BaseEntityBlock FIXED_CANNON_MOUNT = new BaseEntityBlock(BlockBehaviour.Properties.of(), FixedCannonMountBlockEntity::new);

    static {
        BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("createbigcannons", "fixed_cannon_mount"), FIXED_CANNON_MOUNT);
    }

    private CBCBlocks() {
    }
}
