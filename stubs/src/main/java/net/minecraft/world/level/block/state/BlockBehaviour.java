// Stand-in for Minecraft (net.minecraft.world.level.block.state.BlockBehaviour): the base of blocks, with their properties.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        private float destroyTime;
        private boolean canOcclude = true;

        public static Properties of() {
            return new Properties();
        }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties copy = new Properties();
            copy.destroyTime = block.properties.destroyTime;
            copy.canOcclude = block.properties.canOcclude;
            return copy;
        }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }

        public Properties strength(float strength) {
            // The game also sets explosion resistance to the same value.
            destroyTime = strength;
            return this;
        }
    }
}
