package dale2507.gates;

import dale2507.gates.commands.GateCommand;
import dale2507.gates.data.GateLoader;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's start: registers /gate and the sign listener, then loads the saved gates.
 */
public class GatePlugin extends JavaPlugin {

    private static GatePlugin instance;

    /**
     * @return The running plug-in, set when it is enabled
     */
    public static GatePlugin getInstance() {

        return instance;
    }

    @Override
    public void onEnable() {

        instance = this;
        saveDefaultConfig();
        getCommand("gate").setExecutor(new GateCommand());
        getServer().getPluginManager().registerEvents(new SignListener(), this);
        GateLoader.getInstance().load();
    }
}
