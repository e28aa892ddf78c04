// Stand-in for the Bukkit API's JavaPlugin: the base of a plug-in, with its description, data
// folder, config.yml and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private URLClassLoader loader;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();

    /**
     * Stand-in only: what the server's plug-in loader hands the plug-in before onEnable. The
     * commands of plugin.yml are made here.
     */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, URLClassLoader loader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.loader = loader;
        for (Map.Entry<String, Map<String, Object>> c : description.getCommands().entrySet()) {
            Map<String, Object> settings = c.getValue() == null ? Collections.<String, Object>emptyMap() : c.getValue();
            List<String> aliases = new ArrayList<String>();
            Object a = settings.get("aliases");
            if (a instanceof List) {
                for (Object o : (List<?>) a) {
                    aliases.add(String.valueOf(o));
                }
            } else if (a != null) {
                aliases.add(String.valueOf(a));
            }
            Object usage = settings.get("usage");
            commands.put(c.getKey(), new PluginCommand(c.getKey(), usage == null ? "/<command>" : usage.toString(), aliases));
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /**
     * @return the command that plugin.yml names, or null
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /**
     * Loads config.yml from the data folder on first use, with the jar's config.yml as defaults.
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            try (InputStream defaults = getResource("config.yml")) {
                config = FileConfiguration.load(new File(dataFolder, "config.yml"), defaults);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return config;
    }

    /**
     * Writes the jar's config.yml into the data folder unless a config.yml is there already.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getResource("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * @return the file of that name in the plug-in's own jar, or null
     */
    public InputStream getResource(String name) throws IOException {
        URL url = loader.findResource(name);
        return url == null ? null : url.openStream();
    }
}
