// Stand-in for Simulated (dev.simulated_team.simulated.service.SimConfigService): Simulated's server config, of which the
// mod reads the swivel bearing's top speed.
package dev.simulated_team.simulated.service;

import net.createmod.catnip.config.ConfigBase;
import net.neoforged.neoforge.common.ModConfigSpec;

public class SimConfigService {
    public static final SimConfigService INSTANCE = new SimConfigService();
    private final Server server = new Server();

    public Server server() {
        return server;
    }

    public static class Server {
        public final Blocks blocks = new Blocks();
    }

    public static class Blocks extends ConfigBase {
        public final ConfigFloat maxSwivelBearingSpeed = f(256, 0, 256, "maxSwivelBearingSpeed", "Fastest a swivel bearing turns, in RPM");

        Blocks() {
            ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
            registerAll(builder);
            specification = builder.build();
        }

        @Override
        public String getName() {
            return "blocks";
        }
    }
}
