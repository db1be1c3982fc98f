package braneno.vsouls;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** A test that starts the stand-in server in its own folder and stops it afterwards. */
abstract class ServerTest {
    @TempDir
    Path root;
    StandIn server;

    StandIn start(String... hosts) {
        server = new StandIn(root.toFile(), hosts);
        server.output();
        return server;
    }

    StandIn startWith(String configYaml, String... hosts) throws IOException {
        server = StandIn.withConfig(root.toFile(), configYaml, hosts);
        server.output();
        return server;
    }

    /** A config with one item soul, code TEST, whose rewards are the given YAML lines. */
    StandIn startWithRewards(String rewards, String... hosts) throws Exception {
        startWith("Config:\n  V-Soul:\n    counter: 0\n  Souls:\n    Test:\n      code: TEST\n"
                + "      info:\n        item: DIAMOND\n        data: 0\n        name: 'Test %level%'\n        lore: ['%level%']\n"
                + "      upgrade:\n        level-cost: 10\n        progress: ['%exp%']\n        progress-maxed: ['max']\n"
                + "      actions:\n        type: NONE\n        rewards:\n" + rewards, hosts);
        server.run("join Alex");
        return steveWith("Test");
    }

    /** Steve, an operator, online with the named souls given and the first one active. */
    StandIn steveWith(String... souls) {
        server.run("join Steve", "op Steve");
        for (String soul : souls) {
            server.run("vsouls give " + soul + " Steve");
        }
        server.run("Steve use");
        server.output();
        return server;
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.close();
        }
    }
}
