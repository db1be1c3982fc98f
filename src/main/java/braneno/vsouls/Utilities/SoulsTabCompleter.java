/*
 * Supplies tab completions for the plugin's command according to argument position. The first
 * argument gets subcommand names, and the second gets soul names, plugin names or sample numbers
 * depending on the subcommand. The third gets player names for give and the exp and level
 * subcommands. Suggestions are not filtered against what the sender has typed, and every other
 * case returns an empty list.
 */
package braneno.vsouls.Utilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

import braneno.vsouls.vsouls;

public class SoulsTabCompleter implements TabCompleter {

    private final vsouls main;

    public SoulsTabCompleter(vsouls main) {
        this.main = main;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
    	// Built on each call; supplies the soul and player name lists.
    	UtilitiesMain utilitiesMain = new UtilitiesMain(main);
        if (args.length == 1) {
            return Arrays.asList("reload", "give", "addexp", "setexp", "addlevel", "setlevel", "setlevelhand", "list", "check", "use");
        } else if (args.length > 1)  {
            // The subcommand matches ignoring case. reload, list and check have no second-argument
            // suggestions and fall through to the empty list.
            if (args.length == 2) {
            	if (args[0].equalsIgnoreCase("give")) {
            		return utilitiesMain.getSouls();
            	} else if (args[0].equalsIgnoreCase("use")) {
            		return Arrays.asList("worldguard", "nbtapi");
				} else if (args[0].equalsIgnoreCase("addexp")) {
					return Arrays.asList("1", "10", "100", "1000", "10000");
				} else if (args[0].equalsIgnoreCase("setexp")) {
					return Arrays.asList("1", "10", "100", "1000", "10000");
				} else if (args[0].equalsIgnoreCase("addlevel")) {
					return Arrays.asList("1", "10", "25", "50", "100");
				} else if (args[0].equalsIgnoreCase("setlevel")) {
					return Arrays.asList("1", "10", "25", "50", "100");
				} else if (args[0].equalsIgnoreCase("setlevelhand")) {
					return Arrays.asList("1", "10", "25", "50", "100");
				}
            } else if (args.length == 3) {
            	// setlevelhand and use get no third-argument suggestions.
            	if (args[0].equalsIgnoreCase("give")) {
            		return utilitiesMain.getPlayers();
				} else if (args[0].equalsIgnoreCase("addexp")) {
					return utilitiesMain.getPlayers();
				} else if (args[0].equalsIgnoreCase("setexp")) {
					return utilitiesMain.getPlayers();
				} else if (args[0].equalsIgnoreCase("addlevel")) {
					return utilitiesMain.getPlayers();
				} else if (args[0].equalsIgnoreCase("setlevel")) {
					return utilitiesMain.getPlayers();
				}	
            } 
        }
        return Collections.emptyList();
    }
}
