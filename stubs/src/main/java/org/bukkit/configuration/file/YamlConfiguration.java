/* Stand-in for the Bukkit server API: only what BarterBox calls, not the real server. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** Reading and writing YAML is SnakeYAML's work. */
public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                Map<String, Object> map = new Yaml().load(reader);
                if (map != null) {
                    config.root = map;
                }
            } catch (IOException | YAMLException e) {
                // A file that cannot be read or parsed prints to standard error and yields an
                // empty configuration, where Bukkit logs through its server logger.
                System.err.println("Cannot load " + file + ": " + e.getMessage());
            }
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }
}
