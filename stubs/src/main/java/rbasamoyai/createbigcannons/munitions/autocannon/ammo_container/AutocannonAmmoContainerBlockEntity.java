// Stand-in for the cannon mod (rbasamoyai.createbigcannons.munitions.autocannon.ammo_container.AutocannonAmmoContainerBlockEntity):
// an ammo box holding one stack of autocannon rounds.
package rbasamoyai.createbigcannons.munitions.autocannon.ammo_container;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps one ammo stack in a one-slot container; getItem ignores its slot index and returns that
 * stack.
 */
public class AutocannonAmmoContainerBlockEntity extends BlockEntity implements Container {
    private ItemStack ammo = ItemStack.EMPTY;

    public AutocannonAmmoContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void setAmmo(ItemStack ammo) {
        this.ammo = ammo;
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public ItemStack getItem(int slot) {
        return ammo;
    }
}
