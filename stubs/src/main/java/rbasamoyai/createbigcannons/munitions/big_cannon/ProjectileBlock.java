// Stand-in for the cannon mod (rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock): a shell loaded into a big
// cannon, with the gravity and drag its flight has.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.world.level.block.Block;

public class ProjectileBlock extends Block {
    private final double gravity;
    private final double drag;

    public ProjectileBlock(Properties properties, double gravity, double drag) {
        super(properties);
        this.gravity = gravity;
        this.drag = drag;
    }

    public double getGravity() { return gravity; }
    public double getDrag() { return drag; }
}
