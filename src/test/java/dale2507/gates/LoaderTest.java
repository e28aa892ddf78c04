/*
 * Checks that gates written to plugins/Gates come back after a reload with their addresses,
 * privacy, iris and torch item. It also checks that hand-written files in the version 8 and 9
 * layouts load, get their missing sign and chest back and can dial.
 */
package dale2507.gates;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.bukkit.Material;
import org.junit.Test;

/**
 * Gates saved to plugins/Gates and loaded at start, in every file version.
 */
public class LoaderTest extends GatesTestBase {

    @Test
    public void gatesComeBackAfterReload() {
        // Slot 18 holds TORCH; after the dial, A shows a torch while B, with nothing there, shows
        // a redstone torch.
        gate(0, "[Gate]|A||", "STONE", "DIRT", "SAND", "GRAVEL", "LOG", "GLASS", "WOOL", "-", "-", "-", "-", "-",
                "-", "-", "-", "-", "-", "-", "TORCH");
        // B is private, with an auto-dial address in slots 9 to 15 and BONE in slot 19.
        gate(20, "[Gate]|B|private|", "APPLE", "BOW", "ARROW", "COAL", "DIAMOND", "IRON_INGOT", "GOLD_INGOT", "-", "-",
                "STONE", "DIRT", "SAND", "GRAVEL", "LOG", "GLASS", "WOOL", "-", "-", "-", "BONE");
        run("reload", "gate info A", "gate info B");
        expect("Gate Name: A\nAddress:\n    1: STONE x1", "Gate Name: B\nAddress:\n    1: APPLE x1",
                "Auto Dial Address:\n    1: STONE x1");
        assertEquals("[Gate]|A||INACTIVE", sign(2, 65, 8));

        run("join Bob", "grant Bob gates.use.activate");
        chest(1, 65, 8, ADDRESS_B);
        run("as Bob click 2 65 8");
        expect("[Bob] The destination gate is private");
        // Power below B closes its iris, so the iron blocks after the dial show that B's iris was
        // kept.
        run("power 20 64 10 15");
        dialB();
        assertEquals("[Gate]|B|private|INCOMING", sign(22, 65, 8));
        assertEquals(Material.TORCH, block(0, 72, 10).getType());
        assertEquals(Material.REDSTONE_TORCH_ON, block(20, 72, 10).getType());
        assertEquals(Material.IRON_BLOCK, block(20, 66, 10).getType());
    }

    /**
     * Writes nine slots, each an int id, with 0 for slots past the given ids; with amounts, each
     * given id is followed by amount 1 and a short 0. For seven ids, slots 7 and 8 are a bare 0.
     */
    private static void writeSlots(DataOutputStream dos, boolean amounts, int... ids) throws IOException {
        for (int x = 0; x < 9; x++) {
            dos.writeInt(x < ids.length ? ids[x] : 0);
            if (x < ids.length && amounts) {
                dos.writeInt(1);
                dos.writeShort(0);
            }
        }
    }

    /**
     * A location is the world name, then x, y and z as doubles, then two floats, all 0 here.
     */
    private static void writeLocation(DataOutputStream dos, double x, double y, double z) throws IOException {
        dos.writeUTF("world");
        dos.writeDouble(x);
        dos.writeDouble(y);
        dos.writeDouble(z);
        dos.writeFloat(0);
        dos.writeFloat(0);
    }

    /**
     * Writes a gate file of version 8 or 9 for a ring at x 68 10, its chest at x+1 65 8 and its
     * sign at x+2 65 8.
     */
    private static void writeOldGate(int version, String name, int x, int[] address, int[] autoDial) throws IOException {
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream("plugins/Gates/" + name + ".mcg"))) {
            dos.writeInt(version);
            dos.writeUTF(name);
            writeSlots(dos, version == 9, address);
            dos.writeUTF("Alice");
            writeLocation(dos, x, 68, 10);
            writeLocation(dos, x + 1, 65, 8);
            writeLocation(dos, x + 2, 65, 8);
            // Two zero ints sit between the sign and the auto-dial slots, and one more ends the
            // file.
            dos.writeInt(0);
            dos.writeInt(0);
            writeSlots(dos, version == 9, autoDial);
            dos.writeInt(0);
        }
    }

    @Test
    public void oldFileVersionsLoadAndMissingPartsAreFixed() throws IOException {
        ring(0, 68, 10, "xy");
        chest(1, 65, 8);
        run("as Alice place 2 65 8 SIGN_POST");
        ring(20, 68, 10, "xy");
        // Old8 has its ring, an empty chest and a sign post; Old9 has only its ring.
        writeOldGate(8, "Old8", 0, new int[] {1, 2, 3, 4, 5, 12, 13}, new int[0]);
        writeOldGate(9, "Old9", 20, new int[] {260, 261, 262, 263, 264, 265, 266}, new int[] {1, 2, 3, 4, 5, 12, 13});
        // A file holding nothing but a version 7 int sits beside them, and the list below still
        // shows both other gates.
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream("plugins/Gates/Aaa.mcg"))) {
            dos.writeInt(7);
        }
        run("reload", "gate list");
        expect("Gate Name\n", "Old8\n", "Old9\n");
        assertEquals("[Gate]|Old9||INACTIVE", sign(22, 65, 8));
        // Loading Old9 put back its sign and its chest.
        assertEquals(Material.CHEST, block(21, 65, 8).getType());

        // Old9's auto-dial address is Old8's address, so power on Old9's sign dials Old8.
        run("power 22 65 8 15");
        tick(100);
        assertEquals("[Gate]|Old8||INCOMING", sign(2, 65, 8));
        assertEquals(Material.REDSTONE_TORCH_ON, block(0, 72, 10).getType());
    }

    @Test
    public void indefiniteGatesStayOpenAndDialAgainAfterReload() throws IOException {
        setting("indefinite_item", Material.FEATHER.getId());
        setting("connection_time", 2);
        gate(20, "[Gate]|B||", ADDRESS_B);
        // FEATHER, the indefinite item, lands in slot 26 after A's address, two blanks, B's
        // address as auto-dial, and ten blanks.
        gate(0, "[Gate]|Forever||", ADDRESS_A[0], ADDRESS_A[1], ADDRESS_A[2], ADDRESS_A[3], ADDRESS_A[4], ADDRESS_A[5],
                ADDRESS_A[6], "-", "-", ADDRESS_B[0], ADDRESS_B[1], ADDRESS_B[2], ADDRESS_B[3], ADDRESS_B[4], ADDRESS_B[5],
                ADDRESS_B[6], "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "FEATHER");
        tick(200);
        // After 200 ticks the connection is still up, despite connection_time 2.
        assertEquals("[Gate]|Forever||OUTGOING", sign(2, 65, 8));
        run("reload");
        tick(100);
        // After the reload, Forever dials B again.
        expect("Chevron 7 engaged\nForever gate activated");
        assertEquals("[Gate]|B||INCOMING", sign(22, 65, 8));
    }
}
