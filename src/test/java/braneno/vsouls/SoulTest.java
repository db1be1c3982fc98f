/*
 * Checks how a soul's Active or Inactive status changes. A right-click toggles it, activating one
 * soul switches the other off, and dropping a soul or passing it through a container makes it
 * inactive. Shift and number-key moves of a soul in an open inventory are cancelled.
 */
package braneno.vsouls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import de.tr7zw.nbtapi.NBTItem;

class SoulTest extends ServerTest {

    @Test
    void rightClickTogglesAndKeepsOneActive() {
        start();
        server.run("join Steve", "vsouls give Fire Steve", "vsouls give Ocean Steve");
        assertEquals("[Steve] Soul activated.\n", server.run("Steve use"));
        assertEquals("Active", StandIn.tag("Steve", 0, "Status"));
        // Activating Ocean in slot 1 switches Fire in slot 0 off.
        assertEquals("[Steve] Soul activated.\n", server.run("Steve hold 1", "Steve use"));
        assertEquals("Inactive", StandIn.tag("Steve", 0, "Status"));
        assertEquals("Active", StandIn.tag("Steve", 1, "Status"));
        // The activated item is rewritten with decimal exp and cost.
        assertTrue(server.run("Steve inv").contains("lore: Level: 1 / Exp: 0.0/50.0 |"));
        // Using the active soul again turns it off.
        assertEquals("[Steve] Soul deactivated.\n", server.run("Steve use"));
        assertEquals("Inactive", StandIn.tag("Steve", 1, "Status"));
    }

    @Test
    void droppedSoulTurnsInactiveAndItsOwnerIsTold() {
        start();
        steveWith("Fire");
        // Dropping an active soul switches it off and tells Steve.
        assertEquals("[Steve] Soul deactivated.\n", server.run("Steve drop 0"));
        server.run("Steve pickup");
        // Picking it back up does not make it active again.
        assertEquals("Inactive", StandIn.tag("Steve", 0, "Status"));
    }

    @Test
    void shiftAndNumberKeyMovesOfASoulAreCancelled() {
        start();
        steveWith("Fire");
        server.run("Steve open");
        // Clicking slot 27 of the open view picks up the soul, as the next test shows, so this
        // shift-click would move it.
        assertEquals("[Steve] click cancelled\n", server.run("Steve click 27 SHIFT_LEFT"));
        assertEquals("[Steve] click cancelled\n", server.run("Steve click 27 NUMBER_KEY"));
        // an empty chest slot hovered, the soul in hotbar slot 0
        assertEquals("[Steve] click cancelled\n", server.run("Steve click 5 NUMBER_KEY 0"));
        // The status stays Active, since each move was stopped.
        assertEquals("Active", StandIn.tag("Steve", 0, "Status"));
    }

    @Test
    void soulTakenFromAContainerTurnsInactive() {
        start();
        steveWith("Fire");
        server.run("Steve open", "Steve click 27 LEFT");
        // Taking the soul from the player's own slots onto the cursor keeps it active.
        assertEquals("Active", new NBTItem(Bukkit.getPlayer("Steve").getItemOnCursor()).getString("Status"));
        // Placing it in chest slot 4 and taking it back makes it inactive.
        server.run("Steve click 4 LEFT", "Steve click 4 LEFT");
        assertEquals("Inactive", new NBTItem(Bukkit.getPlayer("Steve").getItemOnCursor()).getString("Status"));
    }
}
