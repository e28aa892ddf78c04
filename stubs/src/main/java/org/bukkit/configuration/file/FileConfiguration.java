// Stand-in for the Bukkit API's FileConfiguration: a YAML file read and written with snakeyaml,
// with dotted paths into its sections and the plug-in's own config.yml as defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Map<String, Object> values;
    private final Map<String, Object> defaults;
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    private FileConfiguration(Map<String, Object> values, Map<String, Object> defaults) {
        this.values = values;
        this.defaults = defaults;
    }

    /**
     * Stand-in only: reads the file, if there is one, with defaults from the stream, if given.
     */
    public static FileConfiguration load(File file, InputStream defaults) throws IOException {
        Map<String, Object> values = null;
        if (file.exists()) {
            try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                values = new Yaml().load(r);
            }
        }
        Map<String, Object> defaultValues = defaults == null ? null : new Yaml().<Map<String, Object>>load(defaults);
        return new FileConfiguration(values == null ? new LinkedHashMap<String, Object>() : values,
                defaultValues == null ? new LinkedHashMap<String, Object>() : defaultValues);
    }

    public FileConfigurationOptions options() {
        return options;
    }

    /**
     * @return the value at the dotted path, from the file or else from the defaults, or null
     */
    private Object get(String path) {
        Object v = find(values, path);
        return v != null ? v : find(defaults, path);
    }

    private static Object find(Map<?, ?> section, String path) {
        Object v = section;
        for (String key : path.split("\\.")) {
            if (!(v instanceof Map)) {
                return null;
            }
            v = ((Map<?, ?>) v).get(key);
        }
        return v;
    }

    public int getInt(String path) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String path) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object v = get(path);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v.toString();
    }

    /**
     * Writes the values, with the defaults' missing keys when copyDefaults is on.
     */
    public void save(String file) throws IOException {
        Map<String, Object> out = options.copyDefaults() ? merge(defaults, values) : values;
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.write(new File(file).toPath(), new Yaml(dump).dump(out).getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> over) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(base);
        for (Map.Entry<String, Object> e : over.entrySet()) {
            Object b = m.get(e.getKey());
            m.put(e.getKey(), b instanceof Map && e.getValue() instanceof Map
                    ? merge((Map<String, Object>) b, (Map<String, Object>) e.getValue()) : e.getValue());
        }
        return m;
    }
}
