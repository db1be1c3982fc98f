package braneno.vsouls;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnableTest {
    @TempDir
    Path root;

    @Test
    void enableWritesFilesAndConsoleHelpAnswers() {
        try (StandIn server = new StandIn(root.toFile())) {
            String enable = server.output();
            assertTrue(enable.contains("[V-Souls] Has been enabled. Version: 1.0"), enable);
            assertTrue(new File(server.dataFolder, "config.yml").isFile());
            assertTrue(new File(server.dataFolder, "messages.yml").isFile());
            String help = server.run("vsouls");
            assertTrue(help.contains("* /vsouls give <soul> <player>"), help);
            assertTrue(help.contains("* /vsouls use <worldguard/nbtapi>"), help);
            assertFalse(help.contains("setlevelhand"), help);
        }
    }
}
