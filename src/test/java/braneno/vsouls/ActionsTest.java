/*
 * Checks how gameplay actions earn exp for the active soul. Each action is run as a console line,
 * but the exp only reaches the item's NBT tags once the 3-second timers fire, so most tests call
 * afterTimers before reading a tag. The tests also show that timed updates wait for the server
 * thread, that a level-up keeps the surplus and reprices the cost, and that levels stop at 100.
 */
package braneno.vsouls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ActionsTest extends ServerTest {

    @Test
    void breakingGivesExpForEachMatchingEntry() throws Exception {
        start();
        steveWith("Fire");
        // STONE;10 + ALL;1, then STONE;10 + STONE:1;25 + ALL;1, then ALL;1
        server.run("Steve break STONE", "Steve break STONE:1", "Steve break GRAVEL");
        // The exp is still waiting on its timer, so the tag reads 0 right after the actions.
        assertEquals("0.0", StandIn.tag("Steve", 0, "Exp"));
        server.afterTimers();
        // 11 from the first break, 36 from the second and 1 from gravel make 48.
        assertEquals("48.0", StandIn.tag("Steve", 0, "Exp"));
    }

    @Test
    void buildingGivesExpForPlacing() throws Exception {
        start();
        steveWith("Fire");
        // COBBLESTONE;5 + ALL:0;1
        server.run("Steve place COBBLESTONE");
        server.afterTimers();
        // Placing matches both the block entry and the catch-all entry, so the tag shows their
        // sum.
        assertEquals("6.0", StandIn.tag("Steve", 0, "Exp"));
    }

    @Test
    void fishingGivesExpForCatches() throws Exception {
        start();
        steveWith("Ocean");
        // COD;5 + ALL;1, PUFFERFISH:0;8 + ALL;1, ALL;1
        server.run("Steve fish COD", "Steve fish PUFFERFISH", "Steve fish SALMON");
        server.afterTimers();
        // 6 for cod, 9 for pufferfish and 1 for salmon, which only the catch-all entry matches,
        // give 16.
        assertEquals("16.0", StandIn.tag("Steve", 0, "Exp"));
    }

    @Test
    void killingGivesExpOnlyToTheActiveSoul() throws Exception {
        start();
        steveWith("Ocean", "Fire");
        // Ocean is active in slot 0 and Fire is inactive in slot 1, so all of this exp, including
        // any from breaking stone, may land only in slot 0.
        server.run("Steve kill ZOMBIE", "Steve kill COW", "Steve break STONE");
        server.afterTimers();
        assertEquals("24.0", StandIn.tag("Steve", 0, "Exp"));
        // Fire stays at 0 even though it is in the inventory, because it is not the active soul.
        assertEquals("0.0", StandIn.tag("Steve", 1, "Exp"));
    }

    @Test
    void grantsRunOnTheServerThread() throws Exception {
        start();
        server.run("join Alex", "vsouls give Ocean Alex", "Alex use");
        steveWith("Fire");
        server.run("Steve break STONE", "Steve place COBBLESTONE", "vsouls addexp 5 Steve", "Alex fish COD", "Alex kill ZOMBIE");
        // Sleeps past the 3-second timers without running any due tasks.
        Thread.sleep(3100);
        // due by now, yet only the server thread, between console lines, may touch the items
        assertEquals("0.0", StandIn.tag("Steve", 0, "Exp"));
        assertEquals("0.0", StandIn.tag("Alex", 0, "Exp"));
        // Every console line runs the due tasks first, so this plain inventory listing flushes all
        // pending grants.
        server.run("Steve inv");
        // Steve: 11 for stone, 6 for cobblestone and 5 from the command make 22.
        assertEquals("22.0", StandIn.tag("Steve", 0, "Exp"));
        // Alex: 6 for cod and 22 for a zombie, the per-kill amount the level-up test below works
        // out, make 28.
        assertEquals("28.0", StandIn.tag("Alex", 0, "Exp"));
    }

    @Test
    void levelUpCarriesTheSurplusAndRepricesTheCost() throws Exception {
        start();
        steveWith("Ocean");
        // Three kills give 66 exp, which pays the level 1 cost of 50 and carries 16 over.
        server.run("Steve kill ZOMBIE", "Steve kill ZOMBIE", "Steve kill ZOMBIE");
        String later = server.afterTimers();
        assertTrue(later.contains("[Steve] Your soul OCEAN reached level 2!"), later);
        assertEquals("2", StandIn.tag("Steve", 0, "Level"));
        assertEquals("16.0", StandIn.tag("Steve", 0, "Exp"));
        // At level 2 the Ocean cost is 100, twice its level 1 cost.
        assertEquals("100.0", StandIn.tag("Steve", 0, "Cost"));
        assertTrue(server.run("Steve inv").contains("name: Ocean Soul [Lv. 2] | lore: Level: 2 / Exp: 16.0/100.0"));
    }

    @Test
    void levelUpAtExactlyTheCost() throws Exception {
        start();
        server.run("join Alex", "vsouls give Ocean Alex", "Alex use");
        steveWith("Fire");
        // Fire starts at 89 of its 100 cost.
        server.run("vsouls setexp 89 Steve");
        server.afterTimers();
        // STONE;10 + ALL;1 brings Fire to 100 of 100; Ocean costs 50
        server.run("Steve break STONE", "vsouls addexp 50 Alex");
        String later = server.afterTimers();
        // Both souls land exactly on their cost and still level up, so reaching the cost is enough
        // and going past it is not needed.
        assertTrue(later.contains("[Steve] Your soul FIRE reached level 2!") && later.contains("[Alex] Your soul OCEAN reached level 2!"), later);
    }

    @Test
    void levelUpStopsAt100WithTheMaxedLore() throws Exception {
        start();
        steveWith("Fire");
        // A million exp would pay for many levels, yet the soul stops at 100.
        server.run("vsouls setlevel 99 Steve", "vsouls addexp 1000000 Steve");
        assertTrue(server.afterTimers().contains("[Steve] Your soul FIRE reached level 100!"));
        assertEquals("100", StandIn.tag("Steve", 0, "Level"));
        // At the cap the lore switches to its maxed form, with no exp or cost shown.
        assertTrue(server.run("Steve inv").contains("name: Fire Soul [Lv. 100] | lore: Level: 100 / Maxed / Grows"));
    }
}
