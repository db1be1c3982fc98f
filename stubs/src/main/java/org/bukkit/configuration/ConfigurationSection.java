// Stand-in for the game server API's ConfigurationSection: a view of one path of a configuration,
// reading through to the configuration's defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigurationSection {
    private final FileConfiguration root;
    private final String prefix;

    protected ConfigurationSection() {
        this.root = (FileConfiguration) this;
        this.prefix = "";
    }

    private ConfigurationSection(FileConfiguration root, String prefix) {
        this.root = root;
        this.prefix = prefix;
    }

    public Object get(String path) {
        return root.lookup(prefix + path);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public void set(String path, Object value) {
        root.put(prefix + path, value);
    }

    public Set<String> getKeys(boolean deep) {
        return root.keys(prefix, deep);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map ? new ConfigurationSection(root, prefix + path + ".") : null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof Map ? null : String.valueOf(value);
    }

    public int getInt(String path) {
        return (int) getDouble(path);
    }

    public double getDouble(String path) {
        Object value = get(path);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // A numeric string such as "2.5" is parsed here, so getDouble gives 2.5 and getInt gives
        // 2, where Bukkit's section returns the default 0 for any value that is not a Number.
        try {
            return value instanceof String ? Double.parseDouble((String) value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object entry : (List<?>) value) {
                if (entry != null && !(entry instanceof Map) && !(entry instanceof List)) {
                    list.add(String.valueOf(entry));
                }
            }
        }
        return list;
    }
}
