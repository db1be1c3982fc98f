/*
 * Checks configured soul rewards. Each test writes a one-soul config whose rewards block is the
 * given YAML, with Alex online and Steve holding the active Test soul. A reward fires when all its
 * requirements hold and its chance passes. Its list splits on && into parts that all run and on ||
 * into options of which one is picked, and each part goes to the player, the opponent or everyone.
 */
package braneno.vsouls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RewardsTest extends ServerTest {

    @Test
    void everyRewardKindReachesItsTarget() throws Exception {
        // One entry uses every reward kind at once and is gated only on breaking stone.
        startWithRewards("          all:\n            requirements: ['[type] BREAKING;STONE']\n            list-rewards:\n"
                + "              - '[all_level:100] message:m1 && title:&6T;;S && sound:UI_BUTTON_CLICK;;1;;2"
                + " && broadcast_message:b1 && broadcast_title:BT;;BS && json:{\"text\":\"j1\"} && json_broadcast:{\"text\":\"j2\"}"
                + " && effect:SPEED;;2;;1 && console_command:vsouls use nbtapi && player_command:vsouls list'\n");
        String out = server.run("Steve break STONE");
        // Broadcasts reach Alex as well as Steve, and the console prints the broadcast message
        // too; the sound's 1 and 2 print as volume 1.0 and pitch 2.0, and the effect's 2 seconds
        // become 40 ticks at amplifier 1.
        for (String line : new String[] {"[Steve] m1", "[Steve] title: T | S", "[Steve] sound: UI_BUTTON_CLICK 1.0 2.0",
                "[Alex] b1", "\nb1 \n", "[Alex] title: BT | BS", "[Steve] j1", "[Alex] j2", "[Steve] effect: SPEED 40 1",
                "You already have NBTAPI on your server.", "[Steve] Test (Code: TEST)"}) {
            assertTrue(out.contains(line), line + " in\n" + out);
        }
        // Dirt fails the type requirement, so nothing runs.
        assertEquals("", server.run("Steve break DIRT"));
    }

    @Test
    void combatRewardsAndTheirTargets() throws Exception {
        // Each reward part names its target before the colon: =%opponent% sends to the other side
        // of the fight, =%player% to Steve, and a bare colon to the player.
        startWithRewards("          kills:\n            requirements: ['[type] COMBATING=KILLS;ZOMBIE']\n"
                + "            list-rewards: ['[all_level:100] title=%opponent%:a;;b && message:k %player%']\n"
                + "          die:\n            requirements: ['[type] COMBATING=DIE;PLAYER']\n"
                + "            list-rewards: ['[all_level:100] message=%opponent%:you beat %player%']\n"
                + "          attack:\n            requirements: ['[type] COMBATING=ATTACK;ALL']\n"
                + "            list-rewards: ['[all_level:100] effect=%opponent%:SLOW;;1;;0']\n"
                + "          attacked:\n            requirements: ['[type] COMBATING=ATTACKED;SKELETON']\n"
                + "            list-rewards: ['[all_level:100] title=%player%:ouch;;%opponent%']\n"
                + "          fish:\n            requirements: ['[type] FISHING;COD']\n"
                + "            list-rewards: ['[all_level:100] message:fish']\n");
        // %player% in the text becomes Steve.
        assertEquals("[Steve] k Steve\n", server.run("Steve kill ZOMBIE"));
        // A cow is not a zombie, so no kill reward fires.
        assertEquals("", server.run("Steve kill COW"));
        // Steve dying to Alex fires the die entry, and its message goes to Alex as the opponent.
        assertEquals("[Alex] you beat Steve\n", server.run("Alex kill Steve"));
        // ALL matches any attacked mob, and 1 second of slowness becomes 20 ticks.
        assertEquals("[Cow] effect: SLOW 20 0\n", server.run("Steve hit COW"));
        // %opponent% gives the mob's display name, Skeleton.
        assertEquals("[Steve] title: ouch | Skeleton\n", server.run("Steve hurt SKELETON"));
        // A zombie is not matched by ATTACKED;SKELETON.
        assertEquals("", server.run("Steve hurt ZOMBIE"));
        assertEquals("[Steve] fish\n", server.run("Steve fish COD"));
    }

    @Test
    void requirementsMustAllHold() throws Exception {
        // The level requirement holds at level 3 or at level 5 and above, and the papi one needs
        // the Test soul active.
        startWithRewards("          high:\n            requirements: ['[level] %level% >= 5 || %level% == 3', '[type] BREAKING;ALL']\n"
                + "            list-rewards: ['[all_level:100] message:high']\n"
                + "          papi:\n            requirements: ['[papi] %vsouls_active_test% !equals no', '[type] BUILDING;ALL']\n"
                + "            list-rewards: ['[all_level:100] message:papi']\n");
        // Level 1 fails the level requirement.
        assertEquals("", server.run("Steve break STONE"));
        server.run("vsouls setlevel 3 Steve");
        // Only "high" prints, because the papi entry needs a placing action.
        assertEquals("[Steve] high\n", server.run("Steve break STONE"));
        assertEquals("[Steve] papi\n", server.run("Steve place STONE"));
        server.run("Steve use");
        // The use switched the Test soul off, so the papi requirement fails.
        assertEquals("", server.run("Steve place STONE"));
    }

    @Test
    void perLevelChanceGrowsWithTheLevel() throws Exception {
        startWithRewards("          luck:\n            requirements: ['[type] BREAKING;ALL']\n"
                + "            list-rewards: ['[per_level:1] message:lucky']\n");
        // At level 100 a chance of 1 per level reaches 100 percent.
        server.run("vsouls setlevel 100 Steve");
        for (int i = 0; i < 20; i++) {
            // All 20 breaks must fire the reward.
            assertEquals("[Steve] lucky\n", server.run("Steve break STONE"));
        }
    }

    @Test
    void oneOfTheOrOptionsIsPicked() throws Exception {
        startWithRewards("          pick:\n            requirements: ['[type] BREAKING;ALL']\n"
                + "            list-rewards: ['[all_level:100] message:a || message:b && message:c']\n");
        for (int i = 0; i < 10; i++) {
            String out = server.run("Steve break STONE");
            // Either a or b is picked and c always follows; the picked part keeps the space that
            // stood before &&.
            assertTrue(out.equals("[Steve] a \n[Steve] c\n") || out.equals("[Steve] b \n[Steve] c\n"), out);
        }
    }

    @Test
    void randomValueForms() throws Exception {
        startWithRewards("          values:\n            requirements: ['[type] BREAKING;ALL']\n            list-rewards:\n"
                + "              - '[all_level:100] message:r %random_7-7% && message:l %level:random_2-2% && message:p %percentage:random_50-50%'\n");
        // Sets level 4 for the level-scaled forms.
        server.run("vsouls setlevel 4 Steve");
        String out = server.run("Steve break STONE");
        // The plain range gives 7, the level form multiplies 2 by 4, and the percentage form adds
        // 4 percent to 50; each prints as a double.
        assertEquals("[Steve] r 7.0 \n[Steve] l 8.0 \n[Steve] p 52.0\n", out);
        // No placeholder is left unreplaced.
        assertFalse(out.contains("%"));
    }
}
