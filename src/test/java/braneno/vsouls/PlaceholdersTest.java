/*
 * Parses vsouls placeholders for Steve through the PlaceholderAPI console command and checks the
 * returned text. It covers the active-soul and per-soul level lookups and random ranges that scale
 * with the active soul's level.
 */
package braneno.vsouls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PlaceholdersTest extends ServerTest {

    private String parse(String text) {
        return server.run("papi parse Steve " + text);
    }

    @Test
    void soulPlaceholders() {
        start();
        server.run("join Steve", "vsouls give Fire Steve");
        // Before use, the given Fire counts as inactive and its level reads 0.
        assertEquals("no 0 no\n", parse("%vsouls_has_active_soul% %vsouls_level_FIRE% %vsouls_active_FIRE%"));
        server.run("Steve use", "vsouls setlevel 4 Steve");
        assertEquals("yes 4 yes no\n", parse("%vsouls_has_active_soul% %vsouls_level_FIRE% %vsouls_active_FIRE% %vsouls_active_OCEAN%"));
    }

    @Test
    void randomPlaceholdersScaleWithTheActiveSoul() {
        start();
        server.run("join Steve", "vsouls give Fire Steve");
        // Equal bounds fix each random value; with no active soul nothing is scaled.
        assertEquals("5 3 100\n", parse("%vsouls_random_5-5% %vsouls_level_random_FIRE_3-3% %vsouls_percentage_random_FIRE_100-100%"));
        server.run("Steve use", "vsouls setlevel 4 Steve");
        // At level 4, 3 × 4 = 12 and 100 plus 4 percent is 104, while an unknown name is left as
        // typed.
        assertEquals("5 12 104 %vsouls_unknown%\n",
                parse("%vsouls_random_5-5% %vsouls_level_random_FIRE_3-3% %vsouls_percentage_random_FIRE_100-100% %vsouls_unknown%"));
    }
}
