/*
 * Persists gates as binary .mcg files in the plugin's data folder and rebuilds them at startup.
 * load lists the .mcg files, reads a leading int format version from each, and dispatches to a
 * reader for version 8, 9 or 10. Each reader pulls fields from a DataInputStream in a fixed order
 * and hands the parts to GateBuilder. saveGate always writes the version-10 layout, so its write
 * order and loadGateFileV10's read order must match field for field. writeLocation and
 * readLocation share one location encoding, and deleteGate removes a file by the same name rule
 * that saveGate uses.
 */
package dale2507.gates.data;

import dale2507.gates.GateDirectory;
import dale2507.gates.GatePlugin;
import dale2507.gates.gate.Address;
import dale2507.gates.gate.AddressItem;
import dale2507.gates.gate.DHD;
import dale2507.gates.gate.Display;
import dale2507.gates.gate.Gate;
import dale2507.gates.gate.GateBuilder;
import dale2507.gates.gate.GateSettings;
import dale2507.gates.gate.IRing;
import dale2507.gates.gate.Ring;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public class GateLoader {

    /**
     * Version stamped by saveGate and also the case label that routes to loadGateFileV10; if this
     * value changes, files already written with 10 fall to the default branch unless a case for 10
     * is added.
     */
    private static final int LATEST_VERSION = 10;

    /**
     * Lock-type value in version 8 and 9 files: only when the lock int equals 2 does a further int
     * with the iris key material id follow, so this value decides how many bytes are consumed.
     */
    private static final int KEY_IRIS = 2;

    private static GateLoader instance;

    private GateLoader() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static GateLoader getInstance() {
        if (instance == null) {
            instance = new GateLoader();
        }

        return instance;
    }

    /**
     * Reads the .mcg files in the data folder one at a time; a failure in one file is logged and
     * the loop moves on, so one bad file does not stop the rest from loading. Indefinite gates are
     * dialled once, after the loop has tried every file.
     */
    public void load() {
        //Create the data folder if need be
        if (!GatePlugin.getInstance().getDataFolder().exists()) {
            GatePlugin.getInstance().getDataFolder().mkdirs();
        }

        FileInputStream fis;
        DataInputStream dis;
        // GateFileFilter keeps only names whose text after the last dot is mcg, ignoring case.
        for (File f : GatePlugin.getInstance().getDataFolder().listFiles(new GateFileFilter())) {
            fis = null;
            dis = null;

            try {
                fis = new FileInputStream(f);
                dis = new DataInputStream(fis);

                // The first four bytes select the layout; nothing else in the file is read before
                // this switch.
                int version = dis.readInt();

                switch (version) {
                    //Version 8
                    case 8:
                        // Version 8 and 9 files carry the gate name inside the stream, so the log
                        // takes the name from the built gate.
                        Gate g = loadGateFileV8(dis);

                        if (Settings.getInstance().other.debugLogging()) {
                            Logger.getLogger(GateLoader.class.getName()).log(Level.INFO, "Gate file V8 loaded: {0}", g.getSettings().getName());
                        }
                        break;
                    //Version 9
                    case 9:
                        g = loadGateFileV9(dis);

                        if (Settings.getInstance().other.debugLogging()) {
                            Logger.getLogger(GateLoader.class.getName()).log(Level.INFO, "Gate file V9 loaded: {0}", g.getSettings().getName());
                        }
                        break;
                    //Version 10
                    case LATEST_VERSION:
                        //Get name of gate
                        String name = f.getName().substring(0, f.getName().lastIndexOf('.'));

                        //Load gate
                        loadGateFileV10(name, dis);

                        // Version 10 files store no name; it comes from the file name up to its
                        // last dot, e.g. Abydos.mcg gives Abydos, matching the name plus .mcg rule
                        // in saveGate.
                        if (Settings.getInstance().other.debugLogging()) {
                            Logger.getLogger(GateLoader.class.getName()).log(Level.INFO, "Gate file V10 loaded: {0}", name);
                        }
                        break;
                    //Error, we do not know this
                    default:
                        // Unknown versions are only logged; the file is left in place and no gate
                        // is built from it.
                        Logger.getLogger(GateLoader.class.getName()).log(Level.SEVERE, "Invalid configuration file: {0}", f.getCanonicalPath());
                }
            } catch (Exception ex) {
                Logger.getLogger(GateLoader.class.getName()).log(Level.SEVERE, "Error loading gate file: " + f.getName(), ex);
            } finally {
                // Runs whether reading succeeded or threw, so each file's streams are closed
                // before the next file is opened.
                try {
                    if (dis != null) {
                        dis.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(GateLoader.class.getName()).log(Level.SEVERE, "Error closing gate file: " + f.getName(), ex);
                }
            }
        }

        //Start indefinite gate clock
        GateDirectory.getInstance().dialIndefiniteGates();
    }

    /**
     * Writes the gate in the version-10 layout to its name plus .mcg in the data folder. Errors
     * are logged rather than thrown, so callers get no signal that the save failed.
     */
    public void saveGate(Gate g) {
        FileOutputStream fos = null;
        DataOutputStream dos = null;

        try {
            //Make sure the main directory exists
            File dir = GatePlugin.getInstance().getDataFolder();
            if (!dir.exists()) {
                dir.mkdirs();
            }

            //Get the gate file
            File file = new File(dir, g.getSettings().getName() + ".mcg");
            if (file.exists()) {
                file.createNewFile();
            }

            // Opening the output stream truncates any existing file, so each save rewrites the
            // whole record.
            fos = new FileOutputStream(file);
            dos = new DataOutputStream(fos);

            //Write version number
            dos.writeInt(LATEST_VERSION);

            //Write ring
            dos.writeUTF(g.getRing().getClass().getName());
            // The class name is written first so loadGateFileV10 can find the ring class by
            // reflection and pass it the stream; the ring then writes its own fields, which its
            // DataInputStream constructor must read back in the same order.
            g.getRing().save(dos);

            //Write DHD location
            writeLocation(dos, g.getDhd().getBlock().getLocation());

            //Write display location
            writeLocation(dos, g.getDisplay().getBlock().getLocation());

            //Write gate address
            AddressItem item;
            // Each of the 9 slots starts with a material id, and 0 means an empty slot with
            // nothing more written. A filled slot adds amount as an int and sub id as a short, so
            // it takes 4+4+2 = 10 bytes against 4 for an empty one. A null address writes nine
            // empty slots.
            for (int x = 0; x < 9; x++) {
                item = null;
                if (g.getSettings().getAddress() != null) {
                    item = g.getSettings().getAddress().getAddressItem(x);
                }

                if (item == null) {
                    dos.writeInt(0);
                } else {
                    dos.writeInt(item.getMaterial().getId());
                    dos.writeInt(item.getAmount());
                    dos.writeShort(item.getSubid());
                }
            }

            //Write auto dial address
            for (int x = 0; x < 9; x++) {
                // Same slot encoding as the gate address above; a null auto-dial address also
                // writes nine zeros.
                item = null;
                if (g.getSettings().getAutoDialAddress() != null) {
                    item = g.getSettings().getAutoDialAddress().getAddressItem(x);
                }

                if (item == null) {
                    dos.writeInt(0);
                } else {
                    dos.writeInt(item.getMaterial().getId());
                    dos.writeInt(item.getAmount());
                    dos.writeShort(item.getSubid());
                }
            }

            //Write iris information
            if (g.getSettings().getIrisKey() != null) {
                // A missing iris key or torch type is stored as 0, which the reader turns back
                // into null.
                dos.writeInt(g.getSettings().getIrisKey().getId());
            } else {
                dos.writeInt(0);
            }

            //Write torch type
            if (g.getSettings().getTorchType() == null) {
                dos.writeInt(0);
            } else {
                dos.writeInt(g.getSettings().getTorchType().getId());
            }

            //Write ownership information
            dos.writeUTF(g.getSettings().getOwner());

            //Write other stuff
            dos.writeInt(g.getSettings().getVisibility());
            // Last field of the record; the version-10 reader stops after this boolean.
            dos.writeBoolean(g.getSettings().isIndefinite());

            if (Settings.getInstance().other.debugLogging()) {
                Logger.getLogger(GateLoader.class.getName()).log(Level.INFO, "Gate saved: {0}", g.getSettings().getName());
            }
        } catch (Exception ex) {
            Logger.getLogger(GateLoader.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(GateLoader.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Rebuilds a gate from the version-10 layout written by saveGate, reading each field in the
     * same order. The name is passed in from the file name because this layout does not store it,
     * and the built gate is not returned.
     */
    private void loadGateFileV10(String name, DataInputStream dis) throws Exception {
        //Read ring
        String ringClass = dis.readUTF();
        // The ring class named in the file must have a public constructor taking a
        // DataInputStream; that constructor reads the ring's own fields and leaves the stream at
        // the DHD location. A missing class or constructor throws, and load logs it for this file.
        @SuppressWarnings(value = "unchecked")
        Constructor<?> c = Class.forName(ringClass).getConstructor(DataInputStream.class);
        IRing ring = (IRing) c.newInstance(dis);

        //Read DHD information
        DHD dhd = new DHD(readLocation(dis).getBlock(), Settings.getInstance().creation.fixOnLoad());

        //Read display information
        Display display = new Display(readLocation(dis).getBlock(), Settings.getInstance().creation.fixOnLoad());

        //Read gate address
        Address address = new Address();
        int id;
        // An id of 0 marks an empty slot with nothing after it; otherwise amount and sub id
        // follow, mirroring saveGate.
        for (int x = 0; x < 9; x++) {
            id = dis.readInt();
            if (id != 0) {
                address.setAddress(x, new AddressItem(Material.getMaterial(id), dis.readInt(), dis.readShort()));
            }
        }

        //Read auto dial address
        Address autoDialAddress = new Address();
        for (int x = 0; x < 9; x++) {
            id = dis.readInt();
            if (id != 0) {
                autoDialAddress.setAddress(x, new AddressItem(Material.getMaterial(id), dis.readInt(), dis.readShort()));
            }
        }

        //Read iris information
        int key = dis.readInt();
        Material irisKey = null;
        // Any id of 0 or below gives no key, including the 0 that saveGate writes for a missing
        // key.
        if (key > 0) {
            irisKey = Material.getMaterial(key);
        }

        //Read torchtype information
        int torch = dis.readInt();
        Material torchType = torch > 0 ? Material.getMaterial(torch) : null;

        //Read ownership information
        String owner = dis.readUTF();

        //Read other stuff
        int visibility = dis.readInt();
        boolean indefinite = dis.readBoolean();

        //Create gate
        GateSettings settings = new GateSettings(name, address, autoDialAddress, torchType, irisKey, owner, visibility, indefinite);
        new GateBuilder().setDhd(dhd).setDisplay(display).setRing(ring).setSettings(settings).build(null);
    }

    /**
     * Reads the version-9 layout, whose order differs from version 10: name, address, owner, ring
     * centre, DHD, display, visibility, torch type, auto-dial address, then lock information.
     * Address slots use the same id, amount and sub id encoding. The ring is built from the centre
     * location, and indefinite is set to false because this layout has no such field.
     */
    private Gate loadGateFileV9(DataInputStream dis) throws Exception {
        //Read gate name
        String name = dis.readUTF();

        //Read gate address
        Address address = new Address();
        int id;
        for (int x = 0; x < 9; x++) {
            id = dis.readInt();
            if (id != 0) {
                address.setAddress(x, new AddressItem(Material.getMaterial(id), dis.readInt(), dis.readShort()));
            }
        }

        //Read owner name
        String owner = dis.readUTF();

        //Read ring information
        Location center = readLocation(dis);

        //Read DHD information
        Block dhd = readLocation(dis).getBlock();

        //Read display information
        Block sign = readLocation(dis).getBlock();

        //Read gate visibility
        int visibility = dis.readInt();

        //Read torchtype
        int torchType = dis.readInt();

        //Read key address
        Address autoDialAddress = new Address();
        for (int x = 0; x < 9; x++) {
            id = dis.readInt();
            if (id != 0) {
                autoDialAddress.setAddress(x, new AddressItem(Material.getMaterial(id), dis.readInt(), dis.readShort()));
            }
        }

        //Read locking information
        Material irisKey = null;
        // The key int is present only when the lock type equals KEY_IRIS; any other lock type
        // reads nothing more and leaves irisKey null.
        if (dis.readInt() == KEY_IRIS) {
            int key = dis.readInt();
            if (key > 0) {
                irisKey = Material.getMaterial(key);
            }
        }

        //Create gate
        IRing ring = new Ring(center);
        DHD dhdnew = new DHD(dhd, Settings.getInstance().creation.fixOnLoad());
        Display display = new Display(sign, Settings.getInstance().creation.fixOnLoad());
        // The torch id becomes a Material only when it is above 0; otherwise the torch type is
        // null.
        GateSettings s = new GateSettings(name, address, autoDialAddress, torchType > 0 ? Material.getMaterial(torchType) : null, irisKey, owner, visibility, false);
        return new GateBuilder().setDhd(dhdnew).setDisplay(display).setRing(ring).setSettings(s).build(null);
    }

    /**
     * Reads the version-8 layout, which has the same field order as version 9, except that each
     * address slot holds just a material id. Items therefore get no amount or sub id from the
     * file.
     */
    private Gate loadGateFileV8(DataInputStream dis) throws Exception {
        String name = dis.readUTF();

        //Read gate address
        Address address = new Address();
        for (int x = 0; x < 9; x++) {
            int id = dis.readInt();
            if (id != 0) {
                address.setAddress(x, new AddressItem(Material.getMaterial(id)));
            }
        }

        //Read owner name
        String owner = dis.readUTF();

        //Read ring information
        Location center = readLocation(dis);

        //Read DHD information
        Block dhd = readLocation(dis).getBlock();

        //Read display information
        Block sign = readLocation(dis).getBlock();

        //Read gate visibility
        int visibility = dis.readInt();

        //Read torchtype
        int torchType = dis.readInt();

        //Read key address
        Address autoDialAddress = new Address();
        for (int x = 0; x < 9; x++) {
            int id = dis.readInt();
            if (id != 0) {
                autoDialAddress.setAddress(x, new AddressItem(Material.getMaterial(id)));
            }
        }

        //Read locking information
        Material irisKey = null;
        if (dis.readInt() == KEY_IRIS) {
            int key = dis.readInt();
            if (key > 0) {
                irisKey = Material.getMaterial(key);
            }
        }

        //Create gate
        IRing ring = new Ring(center);
        DHD dhdnew = new DHD(dhd, Settings.getInstance().creation.fixOnLoad());
        Display display = new Display(sign, Settings.getInstance().creation.fixOnLoad());
        GateSettings s = new GateSettings(name, address, autoDialAddress, torchType > 0 ? Material.getMaterial(torchType) : null, irisKey, owner, visibility, false);
        return new GateBuilder().setDhd(dhdnew).setDisplay(display).setRing(ring).setSettings(s).build(null);
    }

    /**
     * Uses the same name + ".mcg" rule and data folder as saveGate.
     */
    public void deleteGate(Gate g) {
        //Get file
        File file = new File(GatePlugin.getInstance().getDataFolder(), g.getSettings().getName() + ".mcg");

        //Delete
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Encodes a location as the world name, then x, y and z as doubles, then yaw and pitch as
     * floats; readLocation must consume exactly this sequence.
     */
    public static void writeLocation(DataOutputStream dos, Location l) throws IOException {
        dos.writeUTF(l.getWorld().getName());
        dos.writeDouble(l.getX());
        dos.writeDouble(l.getY());
        dos.writeDouble(l.getZ());
        dos.writeFloat(l.getYaw());
        dos.writeFloat(l.getPitch());
    }

    public static Location readLocation(DataInputStream dis) throws IOException {
        // The world is looked up by name on the running server and is null when no loaded world
        // has that name.
        World world = GatePlugin.getInstance().getServer().getWorld(dis.readUTF());
        // Java evaluates constructor arguments left to right, so the five reads happen in the
        // order writeLocation wrote the values.
        return new Location(world, dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readFloat(), dis.readFloat());
    }

    /**
     * Matches case-insensitively on the text after the last dot, e.g. gate.MCG is accepted and
     * gate.mcg.bak is not.
     */
    private class GateFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            //If item has a .mcg extension
            if (pathname.getName().substring(pathname.getName().lastIndexOf(".") + 1).equalsIgnoreCase("mcg")) {
                return true;
            }

            return false;
        }
    }
}
