// Stand-in for Create (com.simibubi.create.foundation.blockEntity.SmartBlockEntity): a block entity made of behaviours,
// which tick with it and write and read their part of its NBT.
package com.simibubi.create.foundation.blockEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SmartBlockEntity extends BlockEntity {
    private final Map<BehaviourType<?>, BlockEntityBehaviour<?>> behaviours = new LinkedHashMap<>();

    @SuppressWarnings("rawtypes")
    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        List<BlockEntityBehaviour> list = new ArrayList<>();
        addBehaviours(list);
        for (BlockEntityBehaviour<?> behaviour : list) behaviours.put(behaviour.getType(), behaviour);
    }

    @SuppressWarnings("rawtypes")
    public abstract void addBehaviours(List<BlockEntityBehaviour> behaviours);

    /**
     * Create's tick first calls initialize() once a level is set, which initialises every
     * behaviour, and it runs lazyTick() on a counter; this stub only ticks each behaviour, so
     * behaviours never get initialise or lazy ticks.
     */
    public void tick() {
        for (BlockEntityBehaviour<?> behaviour : behaviours.values()) behaviour.tick();
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntityBehaviour<?>> T getBehaviour(BehaviourType<T> type) {
        return (T) behaviours.get(type);
    }

    public Collection<BlockEntityBehaviour<?>> getAllBehaviours() {
        return behaviours.values();
    }

    /** Sends the block entity to clients in the game; there is one shared world here, so only the save mark remains. */
    public void notifyUpdate() {
        setChanged();
    }

    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        for (BlockEntityBehaviour<?> behaviour : behaviours.values()) behaviour.write(tag, registries, clientPacket);
    }

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        for (BlockEntityBehaviour<?> behaviour : behaviours.values()) behaviour.read(tag, registries, clientPacket);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        write(tag, registries, false);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        read(tag, registries, false);
    }
}
