// Stand-in for the NBT library's NBTItem: a copy of an item's tags (kept in its meta) that setters
// change, and applyNBT writes back onto an item.
package de.tr7zw.nbtapi;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class NBTItem {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    /**
     * An AIR stack has no meta in this stub, so it gives an empty set of tags, whereas the NBT
     * library's NBTItem throws for an air stack.
     */
    public NBTItem(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            tags.putAll(meta.getTags());
        }
    }

    public boolean hasKey(String key) {
        return tags.containsKey(key);
    }

    public void setString(String key, String value) {
        tags.put(key, value);
    }

    public void setInteger(String key, int value) {
        tags.put(key, value);
    }

    public void setDouble(String key, double value) {
        tags.put(key, value);
    }

    public String getString(String key) {
        Object value = tags.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public Integer getInteger(String key) {
        Object value = tags.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public Double getDouble(String key) {
        Object value = tags.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public void applyNBT(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.getTags().clear();
            meta.getTags().putAll(tags);
            item.setItemMeta(meta);
        }
    }
}
