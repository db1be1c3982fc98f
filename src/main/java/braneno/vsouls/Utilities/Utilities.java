/*
 * Holds helpers shared by the placeholder code. It translates color codes, including #rrggbb hex
 * codes, and finds active soul items in a player's inventory through the NBT keys "Soul", "Status"
 * and "Level". It rolls random integers from %random_min-max% style tokens, optionally scaled by a
 * level. It also draws a 50-segment progress bar.
 */
package braneno.vsouls.Utilities;

import de.tr7zw.nbtapi.NBTItem;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Utilities {
	/**
	 * The field shares its type's name, so calls such as NBTSoul.getSoulKey go through this
	 * instance.
	 */
	NBTSoul NBTSoul = new NBTSoul();
	
	/**
	 * Formats a double as text, e.g. 5.0 becomes "5.0".
	 */
	public String doubleToString(double value) {
		return String.valueOf(value);
	}
	
	/**
	 * Turns each #rrggbb into the &x&r&r&g&g&b&b form before translating & codes. "#FF0000"
	 * becomes "&x&F&F&0&0&0&0". The matcher is rebuilt after each replacement because message
	 * changes; replaced text contains no '#', so the loop ends once no hex code remains.
	 */
	public String hex(String message) {
		Pattern pattern = Pattern.compile("#[a-fA-F0-9]{6}");
		for (Matcher matcher = pattern.matcher(message); matcher.find(); matcher = pattern.matcher(message)) {
			String hexCode = message.substring(matcher.start(), matcher.end());
			String replaceSharp = hexCode.replace('#', 'x');
			char ch[] = replaceSharp.toCharArray();
			StringBuilder builder = new StringBuilder("");
			for (char c : ch) {
				builder.append("&" + c);
			}
			message = message.replace(hexCode, builder.toString());
		}
		return ChatColor.translateAlternateColorCodes('&', message);
	}
	
	/**
	 * Returns the Level of the first inventory item whose Soul equals code exactly and whose
	 * Status is "Active" ignoring case, else 0. Callers treat 0 as no active soul, so an active
	 * soul stored at level 0 looks inactive.
	 */
	public int activeSoul(Player player, String code) {
		ItemStack[] items = player.getInventory().getContents();
		for (int i = 0; i < items.length; i++) {
			ItemStack item = items[i];
			if (item != null) {
				NBTItem nbt = new NBTItem(item);
				if (nbt.hasKey("Soul")) {
					String soul = NBTSoul.getSoulKey(item, "Soul");
					if (soul.equals(code)) {
						String status = NBTSoul.getSoulStatus(item, "Status");
						if (status.equalsIgnoreCase("Active")) {
							return NBTSoul.getSoulLevel(item, "Level");
						}
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * True if any soul item in the inventory is active, whichever soul it is.
	 */
	public boolean hasActive(Player player) {
		ItemStack[] items = player.getInventory().getContents();
		for (int i = 0; i < items.length; i++) {
			ItemStack item = items[i];
			if (item != null) {
				NBTItem nbt = new NBTItem(item);
				if (nbt.hasKey("Soul")) {
					String status = NBTSoul.getSoulStatus(item, "Status");
					if (status.equalsIgnoreCase("Active")) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Rolls an integer in [min, max] from the first %random_min-max% token and returns 0 if there
	 * is none. "%random_2-4%" splits at the first "-" into "%random_2" and "4%", giving min 2 and
	 * max 4.
	 */
	public double random(String sentence) {
        Pattern pattern = Pattern.compile("%random_\\d+-\\d+%");
        Matcher matcher = pattern.matcher(sentence);

        if (matcher.find()) {
            String variable = matcher.group();
            String[] variableSeparate = variable.split("-", 2);
            double min = Double.parseDouble(variableSeparate[0].replace("%random_", "").replace("%", ""));
            double max = Double.parseDouble(variableSeparate[1].replace("%random_", "").replace("%", ""));
            Random rand = new Random();
            double randomNumber = rand.nextInt((int) (max - min + 1)) + min;
            return randomNumber;
        }
        return 0;
    }
	
	/**
	 * Same roll multiplied by level; "%level:random_1-3%" at level 5 yields 5, 10 or 15.
	 */
	public double randomLevel(String sentence, int level) {
        Pattern pattern = Pattern.compile("%level:random_\\d+-\\d+%");
        Matcher matcher = pattern.matcher(sentence);

        if (matcher.find()) {
            String variable = matcher.group();
            String[] variableSeparate = variable.split("-", 2);
            double min = Double.parseDouble(variableSeparate[0].replace("%level:random_", "").replace("%", ""));
            double max = Double.parseDouble(variableSeparate[1].replace("%level:random_", "").replace("%", ""));
            Random rand = new Random();
            double randomNumber = rand.nextInt((int) (max - min + 1)) + min;
            return randomNumber * level;
        }
        return 0;
    }
	
	/**
	 * Returns the roll plus level percent of it, untruncated; a roll of 20 at level 50 gives 20 +
	 * 10 = 30.
	 */
	public double percentageLevel(String sentence, int level) {
	    Pattern pattern = Pattern.compile("%percentage:random_\\d+-\\d+%");
	    Matcher matcher = pattern.matcher(sentence);

	    if(matcher.find()) {
	        String variable = matcher.group();
	        String[] variableSeparate = variable.split("-", 2);
	        double min = Double.parseDouble(variableSeparate[0].replace("%percentage:random_", "").replace("%", ""));
	        double max = Double.parseDouble(variableSeparate[1].replace("%percentage:random_", "").replace("%", ""));
	        Random rand = new Random();
	        double randomNumber = rand.nextInt((int) (max - min + 1)) + min;
	        double percentage = (randomNumber / 100) * level;
	        return randomNumber + percentage;
	    }
	    return 0;
	}
	
	/**
	 * Draws 50 segments with round(actual / max * 50) green and the rest red. 30 of 120 gives
	 * 12.5, which rounds to 13 green and 37 red. Progress above max yields more than 50 green
	 * segments and no red.
	 */
	public String progressBar(double actualProgress, double maxProgress) {
		double porcentajeCompletado = actualProgress / maxProgress;
	    int barrasCompletadas = (int) Math.round(porcentajeCompletado * 50);
	    StringBuilder barraDeProgreso = new StringBuilder();
	    
	    for(int i = 0; i < barrasCompletadas; i++) {
            barraDeProgreso.append(ChatColor.GREEN + "|" + ChatColor.RESET);
        }
        for(int i = barrasCompletadas; i < 50; i++) {
            barraDeProgreso.append(ChatColor.RED + "|" + ChatColor.RESET);
        }
        return barraDeProgreso.toString();
    }
}
