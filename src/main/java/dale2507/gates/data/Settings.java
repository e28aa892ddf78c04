/*
 * Exposes the plugin's config.yml values through typed accessors grouped into three inner objects,
 * other, creation and connection, plus Area for horizontal and vertical pairs. The single Settings
 * instance loads the configuration once in its constructor, and every accessor reads the shared
 * FileConfiguration on each call instead of caching values. Keys are built from a group prefix
 * plus a key name, e.g. gate_creation.fix_on_load, and save writes the in-memory configuration
 * back to config.yml.
 */
package dale2507.gates.data;

import dale2507.gates.GatePlugin;
import dale2507.gates.gate.logic.FailBeforeDial;
import dale2507.gates.gate.logic.IActivatorLogic;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;

public class Settings {

    private static Settings instance;
    private final FileConfiguration config;

    /**
     * Created on the first call; construction reads the plugin's configuration through
     * GatePlugin.getInstance().
     */
    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }

        return instance;
    }

    public OtherSettings other;
    public GateCreationSettings creation;
    public GateConnectionSettings connection;

    private Settings() {

        other = new OtherSettings();
        creation = new GateCreationSettings();
        connection = new GateConnectionSettings();

        // Writes the bundled default config.yml only if none exists yet. copyDefaults(true) then
        // lets keys missing from the file fall back to the bundled defaults and be written out on
        // a later save.
        GatePlugin.getInstance().saveDefaultConfig();
        config = GatePlugin.getInstance().getConfig();
        config.options().copyDefaults(true);
    }

    /**
     * Writes the current in-memory values, including copied defaults, to config.yml in the data
     * folder; IO errors propagate to the caller.
     */
    public void save() throws IOException {
        config.save(GatePlugin.getInstance().getDataFolder() + "/config.yml");
    }

    public class OtherSettings {

        private static final String PREFIX = "";
        private static final String DEBUG_LOGGING = "debug_logging";

        /**
         * Defaults to false when the key is missing; GateLoader checks this before each
         * informational log line.
         */
        public boolean debugLogging() {
            return config.getBoolean(DEBUG_LOGGING, false);
        }
    }

    public class GateCreationSettings {

        private static final String PREFIX = "gate_creation.";
        private static final String GATE_MATERIAL = "gate_material";
        private static final String DEFAULT_CHEVRON = "default_chevron";
        private static final String SEARCH_AREA = "search_area";
        private static final String MINIMUM_CHEVRONS = "minimum_chevrons";
        private static final String OUTGOING_ONLY = "outgoing_only";
        private static final String AUTO_DIAL = "auto_dial";
        private static final String INDEFINATE_ITEM = "indefinite_item";
        private static final String FIX_ON_LOAD = "fix_on_load";

        public Material getGateMaterial() {
            return Material.getMaterial(config.getInt(PREFIX + GATE_MATERIAL));
        }

        /**
         * Keeps the configured id only when it is the torch id, the lit redstone torch id or 0;
         * any other value is replaced by the lit redstone torch id before the lookup.
         */
        public Material defaultChevronTorch() {
            int id = config.getInt(PREFIX + DEFAULT_CHEVRON);

            if (id != Material.TORCH.getId() && id != Material.REDSTONE_TORCH_ON.getId() && id != 0) {
                id = Material.REDSTONE_TORCH_ON.getId();
            }

            return Material.getMaterial(id);
        }

        /**
         * Returns a view on the keys gate_creation.search_area.horizontal and
         * gate_creation.search_area.vertical; the values are read only when its getters are
         * called.
         */
        public Area searchArea() {
            return new Area(PREFIX + SEARCH_AREA);
        }

        public int minimumChevrons() {
            return config.getInt(PREFIX + MINIMUM_CHEVRONS);
        }

        public boolean allowOutgoingOnly() {
            return config.getBoolean(PREFIX + OUTGOING_ONLY);
        }

        public boolean allowAutoDial() {
            return config.getBoolean(PREFIX + AUTO_DIAL);
        }

        /**
         * A configured 0 or a missing key means no item and yields null.
         */
        public Material indefiniteConnectionItem() {
            int id = config.getInt(PREFIX + INDEFINATE_ITEM);

            if (id == 0) {
                return null;
            }

            return Material.getMaterial(id);
        }

        /**
         * GateLoader passes this to each DHD and Display it builds while loading gate files.
         */
        public boolean fixOnLoad() {
            return config.getBoolean(PREFIX + FIX_ON_LOAD);
        }
    }

    public class GateConnectionSettings {

        private static final String PREFIX = "gate_connection.";
        private static final String ACTIVATOR_LOGIC = "activator_logic";
        private static final String CONNECTION_TIME = "connection_time";
        private static final String AUTO_OFF = "auto_off_time";
        private static final String CHEVRON_DELAY = "chevron_delay";
        private static final String CHECK_AMOUNT = "check_amount";
        private static final String VORTEX = "vortex";
        private static final String VEHICLES = "allow_vehicles";
        private static final String KILL_WRONG_WAY = "kill_wrong_way";
        private static final String IRIS_MATERIAL = "iris_material";
        private static final String DHD_CLEAR_STAGE = "dhd_clear_stage";
        private static final String DHD_CLEAR_ON_FAIL = "dhd_clear_on_fail";
        public static final int DAIL_STAGE_DISABLED = 0;
        public static final int DAIL_STAGE_DIALLING_START = 1;
        public static final int DAIL_STAGE_DIALLING_END = 2;
        public static final int DAIL_STAGE_DISCONNECT = 3;

        /**
         * Appends the configured simple class name to the gate.logic package. If the key is
         * missing, the name becomes the package plus null, Class.forName fails, and the method
         * logs a warning and returns FailBeforeDial.class.
         */
        public Class<? extends IActivatorLogic> activatorLogicClass() {
            try {
                String c = config.getString(PREFIX + ACTIVATOR_LOGIC);
                return (Class<? extends IActivatorLogic>) Class.forName("dale2507.gates.gate.logic." + c);
            } catch (Exception ex) {
                Logger.getLogger(Settings.class.getName()).log(Level.WARNING, "Error getting activator. Returning default.", ex);
                return FailBeforeDial.class;
            }
        }

        public long maximumConnectionTime() {
            // Multiplies by 20 as a long, so a large configured int cannot overflow; e.g. 30 gives
            // 600.
            return config.getInt(PREFIX + CONNECTION_TIME) * 20L;
        }

        public long autoOffTime() {
            // Scaled by 20 like maximumConnectionTime, e.g. 5 gives 100; chevronDelay below is
            // returned unscaled.
            return config.getInt(PREFIX + AUTO_OFF) * 20L;
        }

        public long chevronDelay() {
            return config.getLong(PREFIX + CHEVRON_DELAY);
        }

        public boolean checkAmount() {
            return config.getBoolean(PREFIX + CHECK_AMOUNT);
        }

        public boolean enableVortex() {
            return config.getBoolean(PREFIX + VORTEX);
        }

        public boolean allowVehicles() {
            return config.getBoolean(PREFIX + VEHICLES);
        }

        public boolean killOnWrongWay() {
            return config.getBoolean(PREFIX + KILL_WRONG_WAY);
        }

        public Material irisMaterial() {
            return Material.getMaterial(config.getInt(PREFIX + IRIS_MATERIAL));
        }

        public int dhdClearStage() {
            return config.getInt(PREFIX + DHD_CLEAR_STAGE);
        }

        public boolean dhdClearOnFail() {
            return config.getBoolean(PREFIX + DHD_CLEAR_ON_FAIL);
        }
    }

    /**
     * Reads a horizontal and vertical pair under a dotted prefix; the constructor appends the dot,
     * so callers pass the prefix without one.
     */
    public class Area {

        private String prefix;

        Area(String prefix) {
            this.prefix = prefix + ".";
        }

        public int getHorizontal() {
            return config.getInt(this.prefix + "horizontal");
        }

        public int getVertical() {
            return config.getInt(this.prefix + "vertical");
        }
    }
}
