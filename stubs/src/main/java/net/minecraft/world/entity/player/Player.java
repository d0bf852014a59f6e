// Stand-in for Minecraft (net.minecraft.world.entity.player.Player): a player with a held item, a shift key, received
// messages (chat and action bar apart) and item use; rightClickBlock and useItem are the host's part of a click.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class Player extends LivingEntity {
    public final List<String> chat = new ArrayList<>();
    public final List<String> actionBar = new ArrayList<>();
    private ItemStack mainHand = ItemStack.EMPTY;
    private boolean shiftKeyDown;
    private int useItemRemaining;

    public Player(Level level) {
        super(level);
    }

    public ItemStack getItemInHand(InteractionHand hand) { return mainHand; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { mainHand = stack; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public void displayClientMessage(Component message, boolean actionBarMessage) {
        (actionBarMessage ? actionBar : chat).add(message.getString());
    }

    /** Right-click on a block face: the event first; if nothing cancels it, the held item's useOn. */
    public InteractionResult rightClickBlock(BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(pos, face);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(this, InteractionHand.MAIN_HAND, pos, hit));
        if (event.isCanceled()) return event.getCancellationResult();
        return mainHand.isEmpty() ? InteractionResult.PASS : mainHand.getItem().useOn(new UseOnContext(this, InteractionHand.MAIN_HAND, hit));
    }

    /** Right-click in the air: Item.use; an item that starts being used finishes after its use duration. */
    public InteractionResult useItem() {
        var result = mainHand.getItem().use(level(), this, InteractionHand.MAIN_HAND);
        mainHand = result.getObject();
        return result.getResult();
    }

    public void startUsingItem(InteractionHand hand) {
        useItemRemaining = mainHand.getItem().getUseDuration(mainHand, this);
    }

    @Override
    public void tick() {
        super.tick();
        if (useItemRemaining > 0 && --useItemRemaining == 0) {
            mainHand = mainHand.getItem().finishUsingItem(mainHand, level(), this);
        }
    }
}
