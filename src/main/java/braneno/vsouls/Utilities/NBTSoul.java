/*
 * Reads and writes single typed NBT values on an ItemStack through NBTItem. Each setter wraps the
 * item, writes one key and calls applyNBT on the same stack. Each getter returns the stored value,
 * or a sentinel when the key is absent: null for text and -1 for numbers. The methods differ only
 * in value type and sentinel.
 */
package braneno.vsouls.Utilities;

import de.tr7zw.nbtapi.NBTItem;

import org.bukkit.inventory.ItemStack;

public class NBTSoul {
	public void setSoulKey(ItemStack item, String nombre, String valor) {
		NBTItem soul = new NBTItem(item);
		soul.setString(nombre, valor);
		soul.applyNBT(item);
	}
	
	public void setSoulLevel(ItemStack item, String nombre, int level) {
		NBTItem soul = new NBTItem(item);
		soul.setInteger(nombre, level);
		soul.applyNBT(item);
	}
	
	public void setSoulCost(ItemStack item, String nombre, double cost) {
		NBTItem soul = new NBTItem(item);
		soul.setDouble(nombre, cost);
		soul.applyNBT(item);
	}
	
	public void setSoulExp(ItemStack item, String nombre, double exp) {
		NBTItem soul = new NBTItem(item);
		soul.setDouble(nombre, exp);
		soul.applyNBT(item);
	}
	
	public void setSoulStatus(ItemStack item, String nombre, String status) {
		NBTItem soul = new NBTItem(item);
		soul.setString(nombre, status);
		soul.applyNBT(item);
	}
	
	public void setSoulCounter(ItemStack item, String nombre, int number) {
		NBTItem soul = new NBTItem(item);
		soul.setInteger(nombre, number);
		soul.applyNBT(item);
	}
	
	public String getSoulKey(ItemStack item, String nombre) {
		NBTItem soul = new NBTItem(item);
		if (soul.hasKey(nombre)) {
			return soul.getString(nombre);
		}
		return null;
	}
	
	public int getSoulLevel(ItemStack item, String nombre) {
		NBTItem soul = new NBTItem(item);
		if (soul.hasKey(nombre)) {
			return soul.getInteger(nombre);
		}
		// -1 signals a missing key, so a stored -1 cannot be told apart from absence.
		return -1;
	}
	
	public double getSoulCost(ItemStack item, String nombre) {
		NBTItem soul = new NBTItem(item);
		if (soul.hasKey(nombre)) {
			return soul.getDouble(nombre);
		}
		// The absent sentinel here is -1.0, so a stored cost of -1 reads the same as no cost.
		return -1;
	}
	
	public double getSoulExp(ItemStack item, String nombre) {
		NBTItem soul = new NBTItem(item);
		if (soul.hasKey(nombre)) {
			return soul.getDouble(nombre);
		}
		return -1;
	}
	
	public String getSoulStatus(ItemStack item, String nombre) {
		NBTItem soul = new NBTItem(item);
		if (soul.hasKey(nombre)) {
			return soul.getString(nombre);
		}
		return null;
	}
	
	public int getSoulCounter(ItemStack item, String nombre) {
		NBTItem soul = new NBTItem(item);
		if (soul.hasKey(nombre)) {
			return soul.getInteger(nombre);
		}
		return -1;
	}
}
