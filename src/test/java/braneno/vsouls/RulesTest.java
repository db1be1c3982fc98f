/*
 * Unit checks of the rule helpers without a server: level expressions joined by ||, single string
 * or number comparisons, hex colour codes, and the 50-segment progress bar.
 */
package braneno.vsouls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import braneno.vsouls.Utilities.EvalLevels;
import braneno.vsouls.Utilities.Utilities;

class RulesTest {
    private final EvalLevels eval = new EvalLevels();
    private final Utilities utilities = new Utilities();

    @Test
    void levelClausesJoinedByOr() {
        // The expression holds if any clause joined by || holds.
        assertTrue(eval.eval("3 < 5 || 7 == 2"));
        assertTrue(eval.eval("1 >= 5 || 4 != 3"));
        assertFalse(eval.eval("1 >= 5 || 2 <= 1 || 3 > 3"));
        // A clause with no comparison operator throws.
        assertThrows(IllegalArgumentException.class, () -> eval.eval("level five"));
        // Clauses are tried from the left and the first true one ends the check, so the bad clause
        // after it is never read.
        assertTrue(eval.eval("2 == 2 || level five"));
    }

    @Test
    void stringComparisons() {
        // Numeric operators compare decimals, here 10 against 9.5.
        assertTrue(eval.evaluateString("10 >= 9.5"));
        assertFalse(eval.evaluateString("3 == 4"));
        assertTrue(eval.evaluateString("Yes equalsIgnoreCase yes"));
        // equals is case-sensitive and equalsIgnoreCase is not; a leading ! negates each word
        // operator.
        assertFalse(eval.evaluateString("Yes equals yes"));
        assertTrue(eval.evaluateString("yes !equals no"));
        assertFalse(eval.evaluateString("yes !equalsIgnoreCase YES"));
        assertTrue(eval.evaluateString("diamond_ore startsWith diamond"));
        assertTrue(eval.evaluateString("stone !startsWith dirt"));
        assertTrue(eval.evaluateString("gold_block contains gold"));
        assertFalse(eval.evaluateString("gold_block !contains gold"));
        // Text with no operator gives false rather than throwing.
        assertFalse(eval.evaluateString("no operator here"));
        // A numeric comparison of non-numbers throws.
        assertThrows(IllegalArgumentException.class, () -> eval.evaluateString("a < b"));
        // contains with numbers on both sides throws as well.
        assertThrows(IllegalArgumentException.class, () -> eval.evaluateString("1 contains 1"));
    }

    @Test
    void hexColours() {
        // #rrggbb becomes §x followed by each digit with its own section sign, and &a becomes §a.
        assertEquals("\u00A7x\u00A7a\u00A71\u00A7b\u00A72\u00A7c\u00A73Hi \u00A7aall", utilities.hex("#a1b2c3Hi &aall"));
    }

    @Test
    void progressBarSplitsFiftySegments() {
        String green = net.md_5.bungee.api.ChatColor.GREEN + "|" + net.md_5.bungee.api.ChatColor.RESET;
        String red = net.md_5.bungee.api.ChatColor.RED + "|" + net.md_5.bungee.api.ChatColor.RESET;
        // 30 of 120 is 25 percent of 50 segments, 12.5, which rounds to 13 green and leaves 37
        // red.
        assertEquals(green.repeat(13) + red.repeat(37), utilities.progressBar(30, 120));
        // 120 over 100 gives 60 green segments, more than the 50.
        assertEquals(green.repeat(60), utilities.progressBar(120, 100));
    }
}
