// Stand-in for Create (com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock): a kinetic block with an axis,
// placed along the axis of the clicked face.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class RotatedPillarKineticBlock extends Block implements IRotate {
    public static final Property<Direction.Axis> AXIS = new Property<>("axis");

    public RotatedPillarKineticBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.Y));
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(AXIS);
    }

    /**
     * Create prefers neighbouring shafts' axis, else the look direction; this stub always takes
     * the clicked face's axis.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(AXIS, context.getClickedFace().getAxis());
    }
}
