/*
 * Checks what enabling and disabling print and write: the default config and messages files, the
 * console help, an existing config left as it is, and a setup without NBTAPI.
 */
package braneno.vsouls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class EnableTest extends ServerTest {

    @Test
    void enableWritesFilesAndConsoleHelpAnswers() {
        // Builds the server directly rather than through start, which would discard the enable
        // lines.
        server = new StandIn(root.toFile());
        String enable = server.output();
        assertTrue(enable.contains("[V-Souls] Has been enabled. Version: 1.0"), enable);
        assertTrue(new File(server.dataFolder, "config.yml").isFile());
        assertTrue(new File(server.dataFolder, "messages.yml").isFile());
        String help = server.run("vsouls");
        assertTrue(help.contains("* /vsouls give <soul> <player>"), help);
        assertTrue(help.contains("* /vsouls use <worldguard/nbtapi>"), help);
        // The console help leaves out setlevelhand, which works on the item in the sender's hand.
        assertFalse(help.contains("setlevelhand"), help);
    }

    @Test
    void enableKeepsAnExistingConfig() throws Exception {
        startWith("Config:\n  V-Soul:\n    counter: 7\n  Souls:\n    Only:\n      code: ONLY\n");
        // The file reads back unchanged, so enabling neither overwrites it nor merges defaults
        // into it.
        assertEquals("Config:\n  V-Soul:\n    counter: 7\n  Souls:\n    Only:\n      code: ONLY\n",
                Files.readString(new File(server.dataFolder, "config.yml").toPath()));
        server.run("join Steve", "op Steve");
        assertTrue(server.run("Steve /vsouls list").contains("Only (Code: ONLY)"));
    }

    @Test
    void withoutNbtApiOnlyTheCommandIsSetUp() {
        // Only PlaceholderAPI is present, with no NBTAPI.
        start("PlaceholderAPI");
        steveWith("Fire");
        // Using the soul does not make it active.
        assertEquals("Inactive", StandIn.tag("Steve", 0, "Status"));
        // The placeholder comes back unparsed, so no expansion answers it.
        assertTrue(server.run("papi parse Steve %vsouls_has_active_soul%").contains("%vsouls_has_active_soul%"));
        assertTrue(server.run("vsouls use nbtapi").contains("You don't have NBTAPI on your server."));
    }

    @Test
    void disablePrintsItsLines() {
        start();
        server.close();
        assertTrue(server.output().contains("[V-Souls] Has been disabled. Version: 1.0"));
        // Cleared so the after-each step does not stop the server a second time.
        server = null;
    }
}
