// Stand-in for NeoForge FML's mixin loading (net.neoforged.fml.loading.mixin): a java agent that bootstraps Mixin and
// applies every mixin config named under [[mixins]] in the META-INF/neoforge.mods.toml files on the classpath, as the
// loader does at game start. A class that a mixin fails to apply to does not load at all, so the failure is loud.
package net.neoforged.fml.loading.mixin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    private static final Pattern CONFIG = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"");

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        System.setProperty("mixin.service", AgentMixinService.class.getName());
        MixinBootstrap.init();
        for (URL toml : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
                boolean inMixins = false;
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.trim().startsWith("[")) inMixins = line.trim().equals("[[mixins]]");
                    Matcher config = CONFIG.matcher(line);
                    if (inMixins && config.find()) Mixins.addConfiguration(config.group(1));
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = AgentMixinService.transformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (className == null || loader == null) return null;
                String name = className.replace('/', '.');
                ClassLoader previous = AgentMixinService.LOADER.get();
                AgentMixinService.LOADER.set(loader);
                try {
                    byte[] transformed = transformer.transformClassBytes(name, name, bytes);
                    return transformed == bytes ? null : transformed;
                } catch (Throwable t) {
                    System.err.println("Mixin failed on " + name + ":");
                    t.printStackTrace();
                    return ("mixin failed: " + t).getBytes(StandardCharsets.UTF_8);
                } finally {
                    AgentMixinService.LOADER.set(previous);
                }
            }
        });
    }

    /** The entry point when the agent is started from a jar's Launcher-Agent-Class. */
    public static void agentmain(String args, Instrumentation instrumentation) throws Exception {
        premain(args, instrumentation);
    }
}
