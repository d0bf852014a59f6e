// Stand-in for Simulated (dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlockEntity): a bearing
// whose extra cog takes the speed of a generating block entity meshing with it (a neighbour across its axis), reversed,
// as two cogs meshing side by side on parallel axes turn opposite ways; while assembled, each tick turns its target
// angle by that speed times 0.3 degrees per RPM. Assembling puts the structure on the bearing into a Sable sub-level
// whose plot is far from the world's blocks; a Y-axis bearing turns it with its angle. Its lock setting is a scroll value.
package dev.simulated_team.simulated.content.blocks.swivel_bearing;

import java.util.List;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SwivelBearingBlockEntity extends KineticBlockEntity {
    private final ExtraKinetics extraKinetics = new ExtraKinetics();
    private double targetAngle;
    private SubLevel structure;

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
    public boolean isAssembled() { return structure != null; }

    /**
     * Assembles the 7x5x7 structure standing on the bearing. Its plot lies 100000 blocks east, one block in the plot
     * per block of the structure: plot (x + 100000, y + 1, z) is the block on the bearing's top face.
     */
    public SubLevel assemble() {
        BlockPos plotBase = worldPosition.offset(100000, 1, 0);
        structure = new SubLevel(plotBase.offset(-3, 0, -3), plotBase.offset(3, 4, 3), worldPosition.getCenter().add(0, 3, 0));
        SubLevelContainer.getContainer(level).add(structure);
        return structure;
    }

    @Override
    public void tick() {
        super.tick();
        Direction.Axis axis = ((IRotate) getBlockState().getBlock()).getRotationAxis(getBlockState());
        float cogSpeed = 0;
        for (Direction d : Direction.values()) {
            if (d.getAxis() != axis && level.getBlockEntity(worldPosition.relative(d)) instanceof GeneratingKineticBlockEntity source)
                cogSpeed = -source.getSpeed();
        }
        extraKinetics.speed = cogSpeed;
        if (structure == null) return;
        targetAngle += cogSpeed * 0.3;
        // A positive angle turns the structure counter-clockwise seen from above.
        if (axis == Direction.Axis.Y) structure.setYaw(-targetAngle);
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
