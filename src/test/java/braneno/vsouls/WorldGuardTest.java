/*
 * Checks which player actions WorldGuard region flags let earn a reward. The server gets four
 * rewards, one per action type, and each one only messages the player its own type, so the printed
 * lines name the actions that got through; an empty string means none did.
 */
package braneno.vsouls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WorldGuardTest extends ServerTest {

    /**
     * Indents each reward ten spaces for startWithRewards; with no hosts passed it loads NBTAPI,
     * PlaceholderAPI and WorldGuard.
     */
    private StandIn startGuarded(String... hosts) throws Exception {
        String rewards = "";
        for (String type : new String[] {"BREAKING;ALL", "BUILDING;ALL", "COMBATING=ATTACK;ALL", "COMBATING=ATTACKED;ALL"}) {
            // Keys come from the length of the text built so far, which only grows, so they never
            // repeat: r0 first, then r followed by the length of the first entry.
            rewards += "          r" + rewards.length() + ":\n            requirements: ['[type] " + type + "']\n"
                    + "            list-rewards: ['[all_level:100] message:" + type + "']\n";
        }
        return startWithRewards(rewards, hosts.length == 0 ? new String[] {"NBTAPI", "PlaceholderAPI", "WorldGuard"} : hosts);
    }

    @Test
    void blockFlagsGuardBreakingAndBuilding() throws Exception {
        startGuarded();
        assertEquals("", server.run("Steve break STONE", "Steve place STONE"));
        server.run("rg flag block-break allow");
        // Allowing block-break lets only breaking through; placing stays unrewarded until
        // block-place is allowed as well.
        assertEquals("[Steve] BREAKING;ALL\n", server.run("Steve break STONE", "Steve place STONE"));
        server.run("rg flag block-place allow");
        assertEquals("[Steve] BREAKING;ALL\n[Steve] BUILDING;ALL\n", server.run("Steve break STONE", "Steve place STONE"));
        server.run("rg flag block-break deny", "rg flag block-place deny");
        assertEquals("", server.run("Steve break STONE", "Steve place STONE"));
    }

    @Test
    void withoutPlaceholderApiBreakingIsDeniedAndBuildingAllowed() throws Exception {
        startGuarded("NBTAPI", "WorldGuard");
        // Without PlaceholderAPI, placing is rewarded and breaking is not even though no flag is
        // set, unlike the start with all three hosts.
        assertEquals("[Steve] BUILDING;ALL\n", server.run("Steve break STONE", "Steve place STONE"));
    }

    @Test
    void attackingAPlayerNeedsPvpAndInvincibleAllowed() throws Exception {
        startGuarded();
        String attack = "[Steve] COMBATING=ATTACK;ALL\n";
        assertEquals("", server.run("Steve hit Alex"));
        server.run("rg flag pvp allow");
        assertEquals(attack, server.run("Steve hit Alex"));
        server.run("rg flag invincible deny");
        assertEquals("", server.run("Steve hit Alex"));
        server.run("rg flag invincible allow");
        assertEquals(attack, server.run("Steve hit Alex"));
        server.run("rg flag pvp");
        assertEquals(attack, server.run("Steve hit Alex"));
    }

    @Test
    void mobFlagsGuardAttackingAndBeingAttacked() throws Exception {
        startGuarded();
        assertEquals("[Steve] COMBATING=ATTACK;ALL\n[Steve] COMBATING=ATTACKED;ALL\n", server.run("Steve hit COW", "Steve hurt ZOMBIE"));
        // Both flags are denied together, so this test does not show which one guards attacking
        // the cow and which one guards being hurt by the zombie.
        server.run("rg flag damage-animals deny", "rg flag mob-damage deny");
        assertEquals("", server.run("Steve hit COW", "Steve hurt ZOMBIE"));
        server.run("rg flag damage-animals allow", "rg flag mob-damage allow");
        assertEquals("[Steve] COMBATING=ATTACK;ALL\n[Steve] COMBATING=ATTACKED;ALL\n", server.run("Steve hit COW", "Steve hurt ZOMBIE"));
    }

    @Test
    void beingAttackedByAPlayerFollowsInvincibleAlone() throws Exception {
        startGuarded();
        // pvp is never set here; allowing invincible alone lets the attacked reward through.
        assertEquals("", server.run("Alex hit Steve"));
        server.run("rg flag invincible allow");
        assertEquals("[Steve] COMBATING=ATTACKED;ALL\n", server.run("Alex hit Steve"));
    }
}
