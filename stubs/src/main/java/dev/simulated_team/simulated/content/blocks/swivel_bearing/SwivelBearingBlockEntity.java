// Stand-in for Simulated (dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlockEntity): a bearing
// whose extra cog takes the speed of a generating block entity meshing with it (a neighbour across its axis); while
// assembled, each tick turns its target angle by that speed times 0.3 degrees per RPM. Its lock setting is a scroll value.
package dev.simulated_team.simulated.content.blocks.swivel_bearing;

import java.util.List;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SwivelBearingBlockEntity extends KineticBlockEntity {
    private final ExtraKinetics extraKinetics = new ExtraKinetics();
    private double targetAngle;
    private boolean assembled;

    public SwivelBearingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        behaviours.add(new ScrollValueBehaviour(Component.literal("Locking"), this, null)
                .between(0, LockingSetting.values().length - 1));
    }

    public ExtraKinetics getExtraKinetics() { return extraKinetics; }
    public double getTargetAngleDegrees() { return targetAngle; }
    public boolean isAssembled() { return assembled; }
    public void setAssembled(boolean assembled) { this.assembled = assembled; }

    @Override
    public void tick() {
        super.tick();
        Direction.Axis axis = ((IRotate) getBlockState().getBlock()).getRotationAxis(getBlockState());
        float cogSpeed = 0;
        for (Direction d : Direction.values()) {
            if (d.getAxis() != axis && level.getBlockEntity(worldPosition.relative(d)) instanceof GeneratingKineticBlockEntity source)
                cogSpeed = source.getSpeed();
        }
        extraKinetics.speed = cogSpeed;
        if (assembled) targetAngle += cogSpeed * 0.3;
    }

    public enum LockingSetting {
        UNLOCKED_DEFAULT, LOCKED_DEFAULT
    }

    /** The bearing's extra cog, turning at the speed it takes from the block meshing with it. */
    public static class ExtraKinetics {
        private float speed;

        public float getSpeed() {
            return speed;
        }
    }
}
