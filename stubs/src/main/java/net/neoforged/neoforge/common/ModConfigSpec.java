// Stand-in for NeoForge (net.neoforged.neoforge.common.ModConfigSpec): a config's values by dotted path, each with its
// comment, default and range. Values live in memory; set() is what the config screen does.
package net.neoforged.neoforge.common;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Map.copyOf(values);
    }

    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Deque<String> path = new ArrayDeque<>();
        private String[] comment = new String[0];

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        /**
         * A pending comment is discarded here; NeoForge attaches it to the pushed group.
         */
        public Builder push(String group) {
            path.addLast(group);
            comment = new String[0];
            return this;
        }

        public Builder pop(int count) {
            for (int i = 0; i < count; i++) path.removeLast();
            return this;
        }

        public <T extends Comparable<? super T>> ConfigValue<T> defineInRange(String name, T defaultValue, T min, T max) {
            String key = path.isEmpty() ? name : String.join(".", path) + "." + name;
            ConfigValue<T> value = new ConfigValue<>(key, comment, defaultValue, min, max);
            values.put(key, value);
            comment = new String[0];
            return value;
        }

        public ConfigValue<Boolean> define(String name, boolean defaultValue) {
            return defineInRange(name, defaultValue, false, true);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T extends Comparable<? super T>> implements Supplier<T> {
        public final String path;
        public final String[] comment;
        public final T defaultValue, min, max;
        private T value;

        ConfigValue(String path, String[] comment, T defaultValue, T min, T max) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Gives the default until set, even with no config loaded; NeoForge throws
            // IllegalStateException when a value is read before its config loads.
            return value;
        }

        /** Values outside the range are refused, as the config screen refuses them. */
        public void set(T newValue) {
            if (newValue.compareTo(min) < 0 || newValue.compareTo(max) > 0)
                throw new IllegalArgumentException(path + " must be within " + min + " and " + max);
            value = newValue;
        }
    }
}
