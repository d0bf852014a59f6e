// Stand-in for Create (com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType): the identity of a behaviour
// within its block entity.
package com.simibubi.create.foundation.blockEntity.behaviour;

public class BehaviourType<T extends BlockEntityBehaviour<?>> {
    private final String name;

    public BehaviourType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
