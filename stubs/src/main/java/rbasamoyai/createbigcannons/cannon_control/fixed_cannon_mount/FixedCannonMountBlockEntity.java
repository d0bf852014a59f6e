// Stand-in for the cannon mod (rbasamoyai.createbigcannons.cannon_control.fixed_cannon_mount.FixedCannonMountBlockEntity):
// a fixed mount with a pitch and a yaw scroll value; each tick applyRotation() turns the mounted cannon to them, and a
// redstone update starts or stops firing.
package rbasamoyai.createbigcannons.cannon_control.fixed_cannon_mount;

import java.util.List;

import com.simibubi.create.content.contraptions.OrientedContraptionEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption;

public class FixedCannonMountBlockEntity extends SmartBlockEntity {
    private static final BehaviourType<FixedCannonMountScrollValueBehaviour> PITCH = new BehaviourType<>("pitch");
    private static final BehaviourType<FixedCannonMountScrollValueBehaviour> YAW = new BehaviourType<>("yaw");
    private FixedCannonMountScrollValueBehaviour pitch;
    private FixedCannonMountScrollValueBehaviour yaw;
    private OrientedContraptionEntity mountedContraption;
    private boolean firing;

    public FixedCannonMountBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        pitch = new FixedCannonMountScrollValueBehaviour(Component.literal("Pitch"), this, true);
        yaw = new FixedCannonMountScrollValueBehaviour(Component.literal("Yaw"), this, false);
        pitch.between(-90, 90);
        yaw.between(-45, 45);
        behaviours.add(pitch);
        behaviours.add(yaw);
    }

    /** Assembles a cannon on this mount. */
    public void mount(AbstractMountedCannonContraption cannon) {
        mountedContraption = new OrientedContraptionEntity(level, cannon);
    }

    public OrientedContraptionEntity getContraption() {
        return mountedContraption;
    }

    public boolean isFiring() {
        return firing;
    }

    public void onRedstoneUpdate(boolean firePowered, boolean prevFirePowered, boolean assemblyPowered, boolean prevAssemblyPowered, int firePower) {
        // This stub ignores the assembly arguments and the previous fire state, whereas in the
        // cannon mod a change in assembly power assembles or disassembles the mounted cannon.
        firing = firePowered && firePower > 0;
    }

    @Override
    public void tick() {
        super.tick();
        applyRotation();
    }

    public void applyRotation() {
        if (mountedContraption == null) return;
        mountedContraption.yaw = yaw.getValue();
        mountedContraption.pitch = pitch.getValue();
    }

    public class FixedCannonMountScrollValueBehaviour extends ScrollValueBehaviour {
        private final boolean setsPitch;

        FixedCannonMountScrollValueBehaviour(Component label, SmartBlockEntity be, boolean setsPitch) {
            super(label, be, null);
            this.setsPitch = setsPitch;
        }

        public boolean setsPitch() {
            return setsPitch;
        }

        @Override
        public BehaviourType<?> getType() {
            return setsPitch ? PITCH : YAW;
        }
    }

}
