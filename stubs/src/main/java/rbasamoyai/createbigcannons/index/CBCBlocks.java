// Stand-in for the cannon mod's blocks and items (rbasamoyai.createbigcannons.index.CBCBlocks): the fixed cannon mount,
// cannon parts, munitions and an autocannon ammo box, registered under their ids as the cannon mod registers them.
package rbasamoyai.createbigcannons.index;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

import rbasamoyai.createbigcannons.cannon_control.fixed_cannon_mount.FixedCannonMountBlockEntity;
import rbasamoyai.createbigcannons.munitions.autocannon.ammo_container.AutocannonAmmoContainerBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;

/**
 * Loading the class registers each block under the createbigcannons namespace in the vanilla block
 * registry, and the round item in the item registry; the helper returns its argument, so fields
 * hold the registered instances.
 */
public final class CBCBlocks {
    public static final BaseEntityBlock FIXED_CANNON_MOUNT = block("fixed_cannon_mount", new BaseEntityBlock(BlockBehaviour.Properties.of(), FixedCannonMountBlockEntity::new));
    public static final Block CAST_IRON_CANNON_BARREL = block("cast_iron_cannon_barrel", new Block(BlockBehaviour.Properties.of()));
    public static final Block POWDER_CHARGE = block("powder_charge", new Block(BlockBehaviour.Properties.of()));
    public static final ProjectileBlock SOLID_SHOT = block("solid_shot", new ProjectileBlock(BlockBehaviour.Properties.of(), -0.05, 0.01));
    public static final BaseEntityBlock AUTOCANNON_AMMO_CONTAINER = block("autocannon_ammo_container",
            new BaseEntityBlock(BlockBehaviour.Properties.of(), AutocannonAmmoContainerBlockEntity::new));
    public static final Item AP_AUTOCANNON_ROUND = BuiltInRegistries.ITEM.register(
            ResourceLocation.fromNamespaceAndPath("createbigcannons", "ap_autocannon_round"), new Item(new Item.Properties()));

    private static <T extends Block> T block(String id, T block) {
        BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("createbigcannons", id), block);
        return block;
    }

    private CBCBlocks() {
    }
}
