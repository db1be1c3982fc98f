// Stand-in for the game server API's FileConfiguration: nested values kept in maps, with a
// defaults configuration behind them, saved as YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration extends ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();
    private final FileConfigurationOptions options = new FileConfigurationOptions();
    private FileConfiguration defaults;

    public FileConfigurationOptions options() {
        return options;
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    /**
     * Bukkit's FileConfiguration has no lookup method; here a dotted path is read from the nested
     * maps, and only a null result falls back to the defaults.
     */
    public Object lookup(String path) {
        Object value = find(values, path);
        return value == null && defaults != null ? defaults.lookup(path) : value;
    }

    /**
     * This is not a Bukkit method either: the prefix must end with a dot, as "Souls." for the
     * section Souls, or be empty for the top level.
     */
    public Set<String> keys(String prefix, boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        Object section = prefix.isEmpty() ? values : find(values, prefix.substring(0, prefix.length() - 1));
        if (section instanceof Map) {
            collect((Map<?, ?>) section, "", deep, keys);
        }
        if (options.copyDefaults() && defaults != null) {
            keys.addAll(defaults.keys(prefix, deep));
        }
        return keys;
    }

    /**
     * This is not a Bukkit method: a null value removes the key, and a non-map value on the path
     * is replaced by a new map.
     */
    @SuppressWarnings("unchecked")
    public void put(String path, Object value) {
        Map<String, Object> map = values;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = map.get(parts[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                map.put(parts[i], next);
            }
            map = (Map<String, Object>) next;
        }
        if (value == null) {
            map.remove(parts[parts.length - 1]);
        } else {
            map.put(parts[parts.length - 1], value);
        }
    }

    public String saveToString() {
        Map<String, Object> data = copy(values);
        if (options.copyDefaults() && defaults != null) {
            merge(data, defaults.values);
        }
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setAllowUnicode(true);
        dump.setWidth(4096);
        return data.isEmpty() ? "" : new Yaml(dump).dump(data);
    }

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) {
            Files.createDirectories(file.getParentFile().toPath());
        }
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    private static Object find(Map<?, ?> map, String path) {
        Object value = map;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }

    private static void collect(Map<?, ?> map, String base, boolean deep, Set<String> keys) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            keys.add(base + entry.getKey());
            if (deep && entry.getValue() instanceof Map) {
                collect((Map<?, ?>) entry.getValue(), base + entry.getKey() + ".", true, keys);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        map.forEach((key, value) -> copy.put(key, value instanceof Map ? copy((Map<String, Object>) value) : value));
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> entry : from.entrySet()) {
            Object own = into.get(entry.getKey());
            if (own == null) {
                into.put(entry.getKey(), entry.getValue() instanceof Map ? copy((Map<String, Object>) entry.getValue()) : entry.getValue());
            } else if (own instanceof Map && entry.getValue() instanceof Map) {
                merge((Map<String, Object>) own, (Map<String, Object>) entry.getValue());
            }
        }
    }
}
