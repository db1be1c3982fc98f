/*
 * Runs each /vsouls subcommand from the console or as a player and checks the replies, the
 * rewritten item tags and names, and the files on disk. It covers permission on help, reloading
 * edited files, giving head and item souls with a rising counter, and refusals for bad players,
 * souls, amounts and full inventories. It also covers the delayed addexp against the immediate
 * setexp, the level cap, setlevelhand, list and check, reports on host plugins, and tab
 * completion.
 */
package braneno.vsouls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

class CommandsTest extends ServerTest {

    /**
     * Returns the display name of the item in one of Steve's slots with its colour codes still in
     * place; callers strip each section sign and the character after it.
     */
    private static String name(int slot) {
        return Bukkit.getPlayer("Steve").getInventory().getItem(slot).getItemMeta().getDisplayName();
    }

    @Test
    void playerHelpNeedsPermission() {
        start();
        server.run("join Steve", "join Alex", "op Steve");
        // An operator gets the player help, which includes setlevelhand.
        assertTrue(server.run("Steve /vsouls").contains("[Steve] * /vsouls setlevelhand <level>"));
        // A player without permission gets only the refusal line.
        assertEquals("[Alex] You do not have permission to do that.\n", server.run("Alex /vsouls"));
    }

    @Test
    void reloadReadsChangedFiles() throws Exception {
        start();
        server.run("join Steve", "op Steve");
        File messages = new File(server.dataFolder, "messages.yml");
        // Edits the messages.yml written on enable so the reload has a change to pick up.
        Files.writeString(messages.toPath(), Files.readString(messages.toPath()).replace("You are not holding a soul.", "Empty hand."));
        File config = new File(server.dataFolder, "config.yml");
        // Renaming the Ocean code shows that the souls section is read again as well.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("code: OCEAN", "code: SEA"));
        assertTrue(server.run("vsouls reload").contains("[V-Souls] Reloaded"));
        assertEquals("[Steve] Empty hand.\n", server.run("Steve /vsouls check"));
        assertTrue(server.run("Steve /vsouls list").contains("Ocean (Code: SEA)"));
    }

    @Test
    void reloadLevelsUpOnlineSouls() {
        start();
        steveWith("Ocean");
        // Ocean costs 50 at level 1, so 120 exp is more than one level's worth.
        server.run("vsouls setexp 120 Steve");
        // Reload levels up online players' souls within the same command, without waiting on a
        // timer.
        assertTrue(server.run("vsouls reload").contains("[Steve] Your soul OCEAN reached level 2!"));
        assertEquals("2", StandIn.tag("Steve", 0, "Level"));
        // 120 - 50 leaves 70, below the level 2 cost of 100, so the soul gains only one level.
        assertEquals("70.0", StandIn.tag("Steve", 0, "Exp"));
        assertEquals("100.0", StandIn.tag("Steve", 0, "Cost"));
        assertEquals("Ocean Soul [Lv. 2]", name(0).replaceAll("\u00A7.", ""));
        // an inactive soul levels up at its own soul's cost: 300 exp pays 100 and 150
        server.run("vsouls setexp 300 Steve", "Steve use", "vsouls reload");
        assertEquals("4", StandIn.tag("Steve", 0, "Level"));
        // 300 - 100 - 150 leaves 50, below the level 4 cost of 200.
        assertEquals("50.0", StandIn.tag("Steve", 0, "Exp"));
    }

    @Test
    void giveHeadAndItemSouls() throws Exception {
        start();
        server.run("join Steve");
        // The soul name is matched ignoring case, since "fire" finds Fire.
        String given = server.run("vsouls give fire Steve", "vsouls give Ocean Steve");
        assertTrue(given.contains("[Steve] You received the soul Fire.\nYou gave the soul Fire to Steve."), given);
        String inv = server.run("Steve inv");
        // Fire is given as a player head, and a new item prints exp and cost without decimals,
        // unlike items rewritten later.
        assertTrue(inv.contains("[Steve] 0: PLAYER_HEAD | name: Fire Soul [Lv. 1] | lore: Level: 1 / Exp: 0/100 / "), inv);
        assertTrue(inv.contains("{Soul=FIRE, Level=1, Exp=0.0, Cost=100.0, Status=Inactive, Counter="), inv);
        // Ocean is an item soul, given as a nether star.
        assertTrue(inv.contains("[Steve] 1: NETHER_STAR | name: Ocean Soul [Lv. 1] | lore: Level: 1 / Exp: 0/50 |"), inv);
        int first = Integer.parseInt(StandIn.tag("Steve", 0, "Counter"));
        // Each give takes the next counter value, so the two gives differ by one.
        assertEquals(first + 1, Integer.parseInt(StandIn.tag("Steve", 1, "Counter")));
        // The latest counter value is written back to config.yml.
        assertTrue(Files.readString(new File(server.dataFolder, "config.yml").toPath()).contains("counter: " + (first + 1)));

        ItemMeta head = Bukkit.getPlayer("Steve").getInventory().getItem(0).getItemMeta();
        // The head's skin profile sits in a private field of the item meta, so it is read by
        // reflection.
        Field profile = head.getClass().getDeclaredField("profile");
        profile.setAccessible(true);
        // The textures property must equal the value configured for the Fire head.
        assertEquals("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6ImZpcmUtc291bC1za2luIn19fQ==",
                ((GameProfile) profile.get(head)).getProperties().get("textures").getValue());
    }

    @Test
    void giveRefusals() {
        start();
        server.run("join Steve");
        assertEquals("That player is not online.\n", server.run("vsouls give Fire Nobody"));
        assertEquals("That soul does not exist.\n", server.run("vsouls give Water Steve"));
        assertEquals("[V-Souls] /vsouls give <soul> <player>\n", server.run("vsouls give Fire"));
        // 36 Ocean gives fill every storage slot of the player's inventory.
        for (int i = 0; i < 36; i++) {
            server.run("vsouls give Ocean Steve");
        }
        // Discards the 36 give replies so the next assertion sees only the refusal.
        server.output();
        assertEquals("Steve has no free inventory slot.\n", server.run("vsouls give Fire Steve"));
    }

    @Test
    void addExpLevelsUpAfterTheTimer() throws Exception {
        start();
        steveWith("Fire");
        // The replies come at once, but the exp itself waits on the 3-second timer.
        String now = server.run("vsouls addexp 150 Steve");
        assertEquals("[Steve] Your soul received 150 exp.\nAdded 150 exp to the soul of Steve.\n", now);
        assertEquals("0.0", StandIn.tag("Steve", 0, "Exp"));
        assertTrue(server.afterTimers().contains("[Steve] Your soul FIRE reached level 2!"));
        assertEquals("2", StandIn.tag("Steve", 0, "Level"));
        // 150 pays the level 1 cost of 100 and leaves 50.
        assertEquals("50.0", StandIn.tag("Steve", 0, "Exp"));
        assertEquals("Fire Soul [Lv. 2]", name(0).replaceAll("\u00A7.", ""));
    }

    @Test
    void expCommandRefusals() {
        start();
        server.run("join Steve", "vsouls give Fire Steve");
        // Fire was given but never used, so no soul is active.
        assertEquals("Steve has no active soul.\n", server.run("vsouls addexp 5 Steve"));
        server.run("Steve use", "op Steve");
        server.output();
        // Zero counts as an invalid amount, as negatives do.
        assertEquals("Invalid exp amount.\n", server.run("vsouls addexp 0 Steve"));
        assertEquals("Invalid exp amount.\n", server.run("vsouls setexp -3 Steve"));
        // a player who types them is answered, not the console
        assertEquals("[Steve] Invalid exp amount.\n", server.run("Steve /vsouls addexp 0 Steve"));
        assertEquals("[Steve] Invalid exp amount.\n", server.run("Steve /vsouls setexp -3 Steve"));
        // The console is told about an offline target the same way a player is below.
        assertEquals("That player is not online.\n", server.run("vsouls addexp 5 Nobody"));
        assertEquals("[Steve] That player is not online.\n", server.run("Steve /vsouls setlevel 3 Nobody"));
    }

    @Test
    void expCommandsPassInactiveSoulsQuietly() {
        start();
        // Fire in slot 0 starts active; the next line turns it off and makes Ocean in slot 1 the
        // active soul.
        steveWith("Fire", "Ocean");
        server.run("Steve use", "Steve hold 1", "Steve use");
        server.output();
        String out = server.run("vsouls addexp 5 Steve", "vsouls setexp 5 Steve", "Steve /vsouls addexp 5 Steve", "Steve /vsouls setexp 5 Steve");
        // The inactive Fire ahead of Ocean must not bring up the no-active-soul reply.
        assertTrue(!out.contains("has no active soul") && out.contains("Set the soul exp of Steve to 5."), out);
        // The addexp runs are still waiting on their timers, so slot 1 shows only the value that
        // was set.
        assertEquals("5.0", StandIn.tag("Steve", 1, "Exp"));
    }

    @Test
    void levelCommandsRefuseNegativeAmounts() {
        start();
        steveWith("Fire");
        server.run("vsouls setlevel -3 Steve", "vsouls addlevel -2 Steve", "Steve /vsouls setlevel -3 Steve", "Steve /vsouls addlevel -2 Steve");
        // All four negative values are refused and the level stays at 1.
        assertEquals("1", StandIn.tag("Steve", 0, "Level"));
    }

    @Test
    void setExpStoresAtOnce() {
        start();
        steveWith("Fire");
        assertTrue(server.run("vsouls setexp 30 Steve").contains("[Steve] Your soul exp was set to 30."));
        // Unlike addexp, the value is stored before the command returns.
        assertEquals("30.0", StandIn.tag("Steve", 0, "Exp"));
    }

    @Test
    void addLevelCapsAt100() {
        start();
        steveWith("Fire");
        assertTrue(server.run("vsouls addlevel 5 Steve").contains("[Steve] Your soul gained 5 levels and is now level 6."));
        assertEquals("6", StandIn.tag("Steve", 0, "Level"));
        assertEquals("Invalid level.\n", server.run("vsouls addlevel 0 Steve"));
        // 6 + 99 would be 105, so the level is capped at 100 and the reply says so.
        assertTrue(server.run("vsouls addlevel 99 Steve").contains("is now level 100."));
        assertEquals("100", StandIn.tag("Steve", 0, "Level"));
        // At level 100 any further add is refused.
        assertEquals("That soul is already at the maximum level.\n", server.run("vsouls addlevel 1 Steve"));
    }

    @Test
    void setLevelAndNameFollowsIt() {
        start();
        steveWith("Fire");
        assertTrue(server.run("vsouls setlevel 7 Steve").contains("[Steve] Your soul level was set to 7."));
        assertEquals("7", StandIn.tag("Steve", 0, "Level"));
        // The soul is toggled off and on again before its name is read.
        server.run("Steve use", "Steve use");
        assertEquals("Fire Soul [Lv. 7]", name(0).replaceAll("\u00A7.", ""));
    }

    @Test
    void setLevelHandRewritesTheHeldSoul() {
        start();
        server.run("join Steve", "op Steve", "vsouls give Fire Steve");
        // setlevelhand needs no active soul; it rewrites whatever soul is held, here the unused
        // Fire in slot 0.
        assertEquals("[Steve] The soul in your hand is now level 4.\n", server.run("Steve /vsouls setlevelhand 4"));
        // The cost follows the new level: 100 per Fire level gives 400.
        assertEquals("400.0", StandIn.tag("Steve", 0, "Cost"));
        // Rewritten items show exp and cost with decimals.
        assertTrue(server.run("Steve inv").contains("name: Fire Soul [Lv. 4] | lore: Level: 4 / Exp: 0.0/400.0 / "));
        server.run("Steve /vsouls setlevelhand 100");
        assertTrue(server.run("Steve inv").contains("lore: Level: 100 / Maxed / Grows"));
        // A maxed soul stores a cost of 0.
        assertEquals("0.0", StandIn.tag("Steve", 0, "Cost"));
        assertEquals("[Steve] Invalid level.\n", server.run("Steve /vsouls setlevelhand 101"));
        server.run("Steve hold 1");
        // Slot 1 is empty.
        assertEquals("[Steve] You are not holding a soul.\n", server.run("Steve /vsouls setlevelhand 4"));
    }

    @Test
    void listAndCheck() {
        start();
        server.run("join Steve", "op Steve", "vsouls give Ocean Steve");
        // The list shows each soul's name with its code.
        assertTrue(server.run("Steve /vsouls list").contains("[Steve] Fire (Code: FIRE), Ocean (Code: OCEAN)"));
        String check = server.run("Steve /vsouls check");
        assertTrue(check.contains("[Steve] Soul: OCEAN (#"), check);
        // check prints the held soul's tags one per line; Ocean was given and never used, so it is
        // inactive.
        assertTrue(check.contains("[Steve] Level: 1\n[Steve] Exp: 0.0\n[Steve] Cost: 50.0\n[Steve] Status: Inactive"), check);
        server.run("Steve hold 3");
        // Slot 3 is empty.
        assertEquals("[Steve] You are not holding a soul.\n", server.run("Steve /vsouls check"));
    }

    @Test
    void useReportsHostPlugins() throws Exception {
        // Starts with all three host plugins present.
        start("NBTAPI", "PlaceholderAPI", "WorldGuard");
        server.run("join Steve", "op Steve");
        assertTrue(server.run("vsouls use nbtapi").contains("You already have NBTAPI on your server."));
        assertTrue(server.run("Steve /vsouls use worldguard").contains("[Steve] WorldGuard expansion: Installed"));
        // The first server must stop before a second one starts in the same folder; the after-each
        // step stops the second.
        server.close();
        start("NBTAPI", "WorldGuard");
        // Without PlaceholderAPI, the WorldGuard report says WorldGuard was found but another
        // plugin is missing.
        assertTrue(server.run("vsouls use worldguard").contains("It was detected that you have WorldGuard, but you do not have "));
    }

    @Test
    void tabCompletion() {
        start();
        server.run("join Steve");
        // An empty argument offers the subcommands.
        assertTrue(server.run("Steve tab vsouls ").contains("[Steve] tab: reload, give, addexp,"));
        // After give, the soul names are offered.
        assertEquals("[Steve] tab: Fire, Ocean\n", server.run("Steve tab vsouls give "));
        // After an amount, the online players are offered, and only Steve has joined.
        assertEquals("[Steve] tab: Steve\n", server.run("Steve tab vsouls addexp 10 "));
        assertEquals("[Steve] tab: worldguard, nbtapi\n", server.run("Steve tab vsouls use "));
    }
}
