/*
 * Placeholder expansion under the "vsouls" identifier that answers per-player placeholders about
 * soul items. onPlaceholderRequest first tries a plain random_min-max roll, then has_active_soul,
 * then scans the plugin's soul names for the percentage_random_, level_random_, active_ and level_
 * forms. It scales random rolls by the level returned from Utilities.activeSoul. When no branch
 * produces a value it returns null.
 */
package braneno.vsouls.Utilities;

import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

import braneno.vsouls.vsouls;

public class PAPISouls extends PlaceholderExpansion {
	/**
	 * Plugin instance, used for the version string and the set of soul names.
	 */
	private final vsouls main;
	
	public PAPISouls(vsouls plugin) {
		this.main = plugin;
	}
	
	@Override
	public boolean persist() {
		return true;
	}
	
	@Override
	public boolean canRegister() {
		return true;
	}
	
	@Override
	public String getAuthor() {
		return "Aldren";
	}
	
	@Override
	public String getIdentifier() {
		return "vsouls";
	}
	
	@Override
	public String getVersion() {
		return main.getDescription().getVersion();
	}
	
	@Override
	public String onPlaceholderRequest(Player player, String identifier) {
		Utilities utilities = new Utilities();
		// Requests without a player, such as from the console, resolve to an empty string.
		if (player == null) {
			return "";
		}
		// && binds tighter than ||, so the block is entered for (random_ without percentage) or
		// for any identifier lacking "level". It returns only if random_digits-digits is found,
		// matched case-sensitively; otherwise control falls through to the checks below.
		if (identifier.toLowerCase().contains("random_") && !identifier.toLowerCase().contains("percentage") || !identifier.toLowerCase().contains("level")) {
			Pattern pattern = Pattern.compile("random_\\d+-\\d+");
			Matcher matcher = pattern.matcher(identifier);
			
			if (matcher.find()) {
				String variable = matcher.group();
				String[] variableSeparate = variable.split("-", 2);
				double min = Double.parseDouble(variableSeparate[0].replace("random_", ""));
				double max = Double.parseDouble(variableSeparate[1].replace("random_", ""));
				Random rand = new Random();
				// nextInt(max - min + 1) + min yields an integer in [min, max]. For random_5-10
				// the call is nextInt(6), giving 0..5, plus 5, which yields 5..10. If max < min
				// the bound is not positive and nextInt throws IllegalArgumentException.
				int randomNumber = (int) (rand.nextInt((int) (max - min + 1)) + min);
				return String.valueOf(randomNumber);
			}
		}
		if (identifier.equalsIgnoreCase("has_active_soul")) {
			if (utilities.hasActive(player)) {
				return "yes";
			} else {
				return "no";
			}
		} else {
			// Names are compared lowercased, so matching ignores case; when several souls match,
			// the set's iteration order decides which branch answers.
			Set<String> souls = main.getSouls();
			for (String soul : souls) {
				if (identifier.toLowerCase().contains("percentage_random_"+soul.toLowerCase()+"_")) {
	                if (utilities.activeSoul(player, soul) != 0) {
	                	Pattern pattern = Pattern.compile("percentage_random_"+soul.toLowerCase()+"_\\d+-\\d+");
	                    Matcher matcher = pattern.matcher(identifier.toLowerCase());
	                    
	                    if (matcher.find()) {
	                        String variable = matcher.group();
	                        String[] variableSeparate = variable.split("-", 2);
	                        double min = Double.parseDouble(variableSeparate[0].replace("percentage_random_"+soul.toLowerCase()+"_", ""));
	                        double max = Double.parseDouble(variableSeparate[1].replace("percentage_random_"+soul.toLowerCase()+"_", ""));
	                        Random rand = new Random();
	                        double randomNumber = rand.nextInt((int) (max - min + 1)) + min;
	                        // Adds level percent of the roll to the roll and truncates. A roll of
	                        // 50 at level 10 gives 50 + 5 = 55.
	                        double percentage = (randomNumber / 100) * utilities.activeSoul(player, soul);
	                        int amount = (int) (randomNumber + percentage);
	                        return String.valueOf(amount);
	                    }
	                } else {
	                	// Without an active soul the roll is returned unscaled.
	                	Pattern pattern = Pattern.compile("percentage_random_"+soul.toLowerCase()+"_\\d+-\\d+");
	                    Matcher matcher = pattern.matcher(identifier.toLowerCase());
	                    
	                    if (matcher.find()) {
	                        String variable = matcher.group();
	                        String[] variableSeparate = variable.split("-", 2);
	                        double min = Double.parseDouble(variableSeparate[0].replace("percentage_random_"+soul.toLowerCase()+"_", ""));
	                        double max = Double.parseDouble(variableSeparate[1].replace("percentage_random_"+soul.toLowerCase()+"_", ""));
	                        Random rand = new Random();
	                        int randomNumber = (int) (rand.nextInt((int) (max - min + 1)) + min);
	                        return String.valueOf(randomNumber);
	                    }
	                }
	            } else if (identifier.toLowerCase().contains("level_random_"+soul.toLowerCase()+"_")) {
	                if (utilities.activeSoul(player, soul) != 0) {
	                	Pattern pattern = Pattern.compile("level_random_"+soul.toLowerCase()+"_\\d+-\\d+");
	                	Matcher matcher = pattern.matcher(identifier.toLowerCase());
	                    
	                    if (matcher.find()) {
	                        String variable = matcher.group();
	                        String[] variableSeparate = variable.split("-", 2);
	                        double min = Double.parseDouble(variableSeparate[0].replace("level_random_"+soul.toLowerCase()+"_", ""));
	                        double max = Double.parseDouble(variableSeparate[1].replace("level_random_"+soul.toLowerCase()+"_", ""));
	                        Random rand = new Random();
	                        int randomNumber = (int) (rand.nextInt((int) (max - min + 1)) + min);
	                        // Multiplies the roll by the level; a roll of 3 at level 4 gives 12.
	                        int amount = randomNumber * utilities.activeSoul(player, soul);
	                        return String.valueOf(amount);
	                    }
	                } else {
	                	Pattern pattern = Pattern.compile("level_random_"+soul.toLowerCase()+"_\\d+-\\d+");
	                    Matcher matcher = pattern.matcher(identifier.toLowerCase());
	                    
	                    if (matcher.find()) {
	                        String variable = matcher.group();
	                        String[] variableSeparate = variable.split("-", 2);
	                        double min = Double.parseDouble(variableSeparate[0].replace("level_random_"+soul.toLowerCase()+"_", ""));
	                        double max = Double.parseDouble(variableSeparate[1].replace("level_random_"+soul.toLowerCase()+"_", ""));
	                        Random rand = new Random();
	                        int randomNumber = (int) (rand.nextInt((int) (max - min + 1)) + min);
	                        return String.valueOf(randomNumber);
	                    }
	                }
	            } else if (identifier.toLowerCase().contains("active_"+soul.toLowerCase())) {
		            // An active soul whose level is 0 reads as "no", because 0 is also the
		            // not-found result.
		            if (utilities.activeSoul(player, soul) != 0) {
		                return "yes";
		            } else {
		                return "no";
		            }
		        } else if (identifier.toLowerCase().contains("level_"+soul.toLowerCase())) {
		        	if (utilities.activeSoul(player, soul) != 0) {
		                return String.valueOf(utilities.activeSoul(player, soul));
		            } else {
		                return "0";
		            }
		        }
			}
		}
		// Also reached when a prefix matched but its min-max part was missing or malformed.
		return null;
	}
}
