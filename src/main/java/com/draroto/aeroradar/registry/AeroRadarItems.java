/*
 * Registers the mod's three items through the shared Registrate instance in static initializers,
 * so they exist as soon as this class is loaded. The debug stick and white monster stack to one,
 * while the radar link keeps the default stack size.
 */
package com.draroto.aeroradar.registry;

import com.draroto.aeroradar.CreateAeroRadar;
import com.draroto.aeroradar.item.BallisticsDebugStickItem;
import com.draroto.aeroradar.item.RadarLinkItem;
import com.draroto.aeroradar.item.WhiteMonsterItem;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.world.item.Item;

public class AeroRadarItems {

    /**
     * RADAR_LINK also supplies the creative tab's icon in AeroRadarCreativeTabs.
     */
    public static final ItemEntry<RadarLinkItem> RADAR_LINK =
            CreateAeroRadar.REGISTRATE.item("radar_link", RadarLinkItem::new)
                    .register();

    public static final ItemEntry<BallisticsDebugStickItem> BALLISTICS_DEBUG_STICK =
            CreateAeroRadar.REGISTRATE.item("ballistics_debug_stick", BallisticsDebugStickItem::new)
                    .properties((Item.Properties p) -> p.stacksTo(1))
                    .register();

    public static final ItemEntry<WhiteMonsterItem> WHITE_MONSTER =
            CreateAeroRadar.REGISTRATE.item("white_monster", WhiteMonsterItem::new)
                    .properties((Item.Properties p) -> p.stacksTo(1))
                    .register();

    public static void register() {
        // Class load triggers registration
    }
}
