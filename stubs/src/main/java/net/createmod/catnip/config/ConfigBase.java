// Stand-in for Catnip (net.createmod.catnip.config.ConfigBase): a config whose values are declared in field initialisers
// and registered, in declaration order, into a ModConfigSpec; a group opens a section that the next group closes.
package net.createmod.catnip.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.neoforged.neoforge.common.ModConfigSpec;

public abstract class ConfigBase {
    public ModConfigSpec specification;
    private final List<CValue<?>> allValues = new ArrayList<>();
    private int depth;

    public abstract String getName();

    public void registerAll(ModConfigSpec.Builder builder) {
        for (CValue<?> value : allValues) value.register(builder);
    }

    public void onLoad() {
    }

    public void onReload() {
    }

    protected ConfigGroup group(int depth, String name, String... comment) {
        return new ConfigGroup(name, depth, comment);
    }

    protected ConfigBool b(boolean current, String name, String... comment) {
        return new ConfigBool(name, current, comment);
    }

    protected ConfigFloat f(float current, float min, float max, String name, String... comment) {
        return new ConfigFloat(name, current, min, max, comment);
    }

    protected ConfigInt i(int current, int min, int max, String name, String... comment) {
        return new ConfigInt(name, current, min, max, comment);
    }

    public class CValue<V extends Comparable<? super V>> {
        protected ModConfigSpec.ConfigValue<V> value;
        private final Function<ModConfigSpec.Builder, ModConfigSpec.ConfigValue<V>> provider;
        protected final String name;
        private final String[] comment;

        CValue(String name, Function<ModConfigSpec.Builder, ModConfigSpec.ConfigValue<V>> provider, String... comment) {
            this.name = name;
            this.provider = provider;
            this.comment = comment;
            allValues.add(this);
        }

        public void register(ModConfigSpec.Builder builder) {
            value = provider.apply(builder.comment(comment));
        }

        public V get() {
            return value.get();
        }

        public void set(V newValue) {
            value.set(newValue);
        }
    }

    public class ConfigGroup extends CValue<Boolean> {
        private final int groupDepth;

        ConfigGroup(String name, int depth, String... comment) {
            super(name, builder -> null, comment);
            this.groupDepth = depth;
        }

        /**
         * The group's comment never reaches the spec in this stub, unlike Catnip, which adds it to
         * the builder before pushing the section.
         */
        @Override
        public void register(ModConfigSpec.Builder builder) {
            if (depth > groupDepth) builder.pop(depth - groupDepth);
            depth = groupDepth + 1;
            builder.push(name);
        }
    }

    public class ConfigBool extends CValue<Boolean> {
        ConfigBool(String name, boolean current, String... comment) {
            super(name, builder -> builder.define(name, current), comment);
        }
    }

    public class ConfigFloat extends CValue<Double> {
        ConfigFloat(String name, float current, float min, float max, String... comment) {
            super(name, builder -> builder.defineInRange(name, (double) current, (double) min, (double) max), comment);
        }

        public float getF() {
            return get().floatValue();
        }
    }

    public class ConfigInt extends CValue<Integer> {
        ConfigInt(String name, int current, int min, int max, String... comment) {
            super(name, builder -> builder.defineInRange(name, current, min, max), comment);
        }
    }
}
