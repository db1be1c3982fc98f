// Stand-in for the game server API's YamlConfiguration: loads YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) {
            return new YamlConfiguration();
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            System.err.println("Cannot load " + file + ": " + e);
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        // Malformed YAML throws SnakeYAML's exception out of both loadConfiguration overloads,
        // where Bukkit logs the error and returns an empty configuration.
        Object data = new Yaml().load(reader);
        if (data instanceof Map) {
            read(config, "", (Map<?, ?>) data);
        }
        return config;
    }

    private static void read(YamlConfiguration config, String base, Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String path = base + entry.getKey();
            if (entry.getValue() instanceof Map) {
                config.put(path, new LinkedHashMap<String, Object>());
                read(config, path + ".", (Map<?, ?>) entry.getValue());
            } else {
                config.put(path, entry.getValue());
            }
        }
    }
}
