/*
 * Drives the public API object against a player holding Fire and Ocean, reading and changing
 * whichever soul is active. It checks that level changes past 100 are refused, exp adds can be
 * read back at once, and code lookups ignore case.
 */
package braneno.vsouls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ApiTest extends ServerTest {

    @Test
    void anotherPluginReadsAndChangesTheActiveSoul() {
        start();
        server.run("join Steve", "vsouls give Ocean Steve", "vsouls give Fire Steve");
        VSoulsAPI api = new VSoulsAPI((vsouls) Bukkit.getServer().getPluginManager().getPlugin("VSouls"));
        Player steve = Bukkit.getPlayer("Steve");
        // No soul is active yet, so the getters give null and zeros.
        assertNull(api.getCode(steve));
        assertEquals(0, api.getLevel(steve));
        assertEquals(0, api.getExp(steve));

        server.run("Steve hold 1", "Steve use");
        api.addLevel(steve, 2);
        api.setLevel(steve, 10);
        // 10 + 95 would pass 100, so the level stays at 10.
        api.addLevel(steve, 95);
        api.addExp(steve, 5);
        api.addExp(steve, 7);
        // Unlike the addexp command, API adds show at once: 5 + 7 = 12.
        assertEquals(12, api.getExp(steve));
        api.setExp(steve, 40);
        assertEquals("FIRE", api.getCode(steve));
        assertEquals(10, api.getLevel(steve));
        assertEquals(40, api.getExp(steve));
        // The soul code lookup ignores case.
        assertEquals(40, api.getExpSpecific(steve, "fire"));
        assertEquals(10, api.getLevelSpecific(steve, "FIRE"));
        assertEquals(0, api.getLevelSpecific(steve, "OCEAN"));
        // 1000 at level 10 means 100 per Fire level.
        assertEquals("1000.0", StandIn.tag("Steve", 1, "Cost"));
        assertEquals("Fire Soul [Lv. 10]", steve.getInventory().getItem(1).getItemMeta().getDisplayName().replaceAll("\u00A7.", ""));
    }
}
