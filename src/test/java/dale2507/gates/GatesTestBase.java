package dale2507.gates;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/**
 * Runs the plug-in, built from target/classes, in a fresh stand-in server for each test, and
 * drives it with the stand-in's console lines. The working directory is target/test-run.
 */
public abstract class GatesTestBase {

    private static final String[] RING = {"-1 3", "0 3", "1 3", "2 2", "3 1", "3 0", "3 -1", "2 -2", "1 -3",
        "0 -3", "-1 -3", "-2 -2", "-3 -1", "-3 0", "-3 1", "-2 2"};
    protected static final String[] ADDRESS_A = {"STONE", "DIRT", "SAND", "GRAVEL", "LOG", "GLASS", "WOOL"};
    protected static final String[] ADDRESS_B = {"APPLE", "BOW", "ARROW", "COAL", "DIAMOND", "IRON_INGOT", "GOLD_INGOT"};
    protected StandInServer server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Before
    public void startServer() throws IOException {
        Path plugins = new File("plugins").toPath();
        if (Files.exists(plugins)) {
            try (Stream<Path> files = Files.walk(plugins)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        server = new StandInServer(new PrintStream(out, true), new File(System.getProperty("basedir"), "target/classes"));
        server.load();
        run("join Alice op");
    }

    @After
    public void stopServer() {
        server.run("stop");
    }

    /**
     * Runs console lines, one tick after each, as the stand-in's console does.
     */
    protected void run(String... lines) {
        for (String line : lines) {
            server.run(line);
            server.tick();
        }
    }

    protected void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    /**
     * @return what the server printed since the last call
     */
    protected String output() {
        String s = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return s;
    }

    /**
     * Asserts that the server printed each text since the last look.
     *
     * @return what the server printed
     */
    protected String expect(String... texts) {
        String s = output();
        for (String text : texts) {
            assertTrue("expected '" + text + "' in:\n" + s, s.contains(text));
        }
        return s;
    }

    /**
     * Sets a key of plugins/Gates/config.yml and reloads the plug-in.
     */
    protected void setting(String key, Object value) throws IOException {
        Path config = new File("plugins/Gates/config.yml").toPath();
        Files.writeString(config, Files.readString(config).replaceAll("(?m)^(\\s*" + key + ": ).*$", "$1" + value));
        run("reload");
    }

    protected Block block(int x, int y, int z) {
        return server.getWorld("world").getBlockAt(x, y, z);
    }

    /**
     * @return the sign's four lines, joined by |
     */
    protected String sign(int x, int y, int z) {
        BlockState state = block(x, y, z).getState();
        return String.join("|", ((Sign) state).getLines()).replaceAll("\u00A7.", "");
    }

    /**
     * Places the 16 obsidian blocks of a ring around the centre, in the plane xy, zy or xz.
     */
    protected void ring(int x, int y, int z, String plane) {
        for (String offset : RING) {
            int a = Integer.parseInt(offset.split(" ")[0]);
            int b = Integer.parseInt(offset.split(" ")[1]);
            if (plane.equals("xy")) {
                run("as Alice place " + (x + a) + " " + (y + b) + " " + z + " OBSIDIAN");
            } else if (plane.equals("zy")) {
                run("as Alice place " + x + " " + (y + b) + " " + (z + a) + " OBSIDIAN");
            } else {
                run("as Alice place " + (x + a) + " " + y + " " + (z + b) + " OBSIDIAN");
            }
        }
    }

    /**
     * Places a chest holding the items from slot 0 on; "-" leaves a slot empty.
     */
    protected void chest(int x, int y, int z, String... items) {
        run("as Alice place " + x + " " + y + " " + z + " CHEST");
        for (int i = 0; i < items.length; i++) {
            if (!items[i].equals("-")) {
                run("as Alice put " + x + " " + y + " " + z + " " + i + " " + items[i]);
            }
        }
    }

    /**
     * Has Alice build an upright gate: ring centre x 68 10, chest x+1 65 8, sign x+2 65 8.
     */
    protected void gate(int x, String signLines, String... items) {
        ring(x, 68, 10, "xy");
        chest(x + 1, 65, 8, items);
        run("as Alice sign " + (x + 2) + " 65 8 " + signLines);
        tick(1);
    }

    /**
     * Builds gate Flat, lying flat around 0 70 40 with its sign at 5 70 43, and gate Turned,
     * standing at yaw 90 around 40 68 0 with its sign at 38 65 2.
     */
    protected void flatAndTurnedGates() {
        ring(0, 70, 40, "xz");
        chest(4, 70, 43, ADDRESS_A);
        run("as Alice sign 5 70 43 [Gate]|Flat||");
        ring(40, 68, 0, "zy");
        chest(38, 65, 1, ADDRESS_B);
        run("as Alice sign 38 65 2 [gate]|Turned||");
        tick(1);
    }

    /**
     * Builds gates A (x 0) and B (x 20) with their own addresses.
     */
    protected void gatesAB() {
        gate(0, "[Gate]|A||", ADDRESS_A);
        gate(20, "[Gate]|B||", ADDRESS_B);
        output();
    }

    /**
     * Puts B's address into A's chest and has Alice click A's sign, then waits out the dialling.
     */
    protected void dialB() {
        chest(1, 65, 8, ADDRESS_B);
        run("as Alice click 2 65 8");
        tick(100);
    }
}
