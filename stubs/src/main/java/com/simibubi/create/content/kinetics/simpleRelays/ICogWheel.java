// Stand-in for Create (com.simibubi.create.content.kinetics.simpleRelays.ICogWheel): a block with cog teeth.
package com.simibubi.create.content.kinetics.simpleRelays;

public interface ICogWheel {
    default boolean isDedicatedCogWheel() {
        return false;
    }
}
