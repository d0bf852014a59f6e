// Stand-in for Create (com.simibubi.create.content.contraptions.OrientedContraptionEntity): an entity carrying a
// contraption, turned by its yaw and pitch.
package com.simibubi.create.content.contraptions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class OrientedContraptionEntity extends Entity {
    public float yaw;
    public float pitch;
    private final Object contraption;

    public OrientedContraptionEntity(Level level, Object contraption) {
        super(level);
        this.contraption = contraption;
    }

    public Object getContraption() {
        return contraption;
    }
}
