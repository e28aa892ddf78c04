/*
 * Exercises built gates: chevron timing, the water, torches and sign states of a connection,
 * travel and its turned speed, the wrong-way, vehicle, time and activator_logic settings, failed
 * dials, redstone dialling, the iris and its key, and water held in an open ring. Most tests build
 * A at x 0 and B at x 20 and dial B from A's sign.
 */
package dale2507.gates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.junit.Test;

/**
 * Dialling, connections, travel and the iris.
 */
public class DialTest extends GatesTestBase {

    /**
     * Compares the three coordinates as one string, such as "20.0 66.0 11.0", so a failure shows
     * the whole position.
     */
    private void assertAt(String name, double x, double y, double z) {
        Location l = server.getPlayer(name).getLocation();
        assertEquals(x + " " + y + " " + z, l.getX() + " " + l.getY() + " " + l.getZ());
    }

    @Test
    public void diallingConnectsBothGates() {
        gatesAB();
        chest(1, 65, 8, ADDRESS_B);
        run("as Alice click 2 65 8");
        // Ten ticks in, the first chevron is engaged but not the second.
        tick(10);
        String s = expect("[Alice] Chevron 1 engaged");
        assertTrue(s, !s.contains("Chevron 2"));
        run("gate activate A");
        // A gate that is still dialling refuses a second activation.
        expect("Source gate is busy");
        tick(80);
        expect("[Alice] Chevron 7 engaged\n[Alice] A gate activated");
        assertEquals("[Gate]|A||OUTGOING", sign(2, 65, 8));
        assertEquals("[Gate]|B||INCOMING", sign(22, 65, 8));
        assertEquals(Material.STATIONARY_WATER, block(0, 66, 10).getType());
        assertEquals(Material.STATIONARY_WATER, block(20, 68, 10).getType());
        assertEquals(Material.REDSTONE_TORCH_ON, block(0, 72, 10).getType());
        assertEquals(Material.REDSTONE_TORCH_ON, block(23, 71, 10).getType());
        assertNull(((Chest) block(1, 65, 8).getState()).getBlockInventory().getItem(0));
    }

    @Test
    public void travellersArriveAtTheDestinationAndNotBackwards() {
        gatesAB();
        dialB();
        // Facing yaw 0, Alice steps from z 9 into A's plane at z 10 and comes out at z 11, one
        // block past B's plane, moving 1 along z.
        run("as Alice tp 0 66 9 0 0", "as Alice move 0 66 10");
        assertAt("Alice", 20, 66, 11);
        assertEquals(1, server.getPlayer("Alice").getVelocity().getZ(), 0);
        // Yaw 180 from z 12 enters B from its exit side; with kill_wrong_way off she keeps her 20
        // health.
        run("as Alice tp 20 66 12 180 0", "as Alice move 20 66 10");
        expect("[Alice] You cannot enter a gate conenction backwards");
        assertEquals(20, server.getPlayer("Alice").getHealth(), 0);
    }

    @Test
    public void speedTurnsToTheExitsFacing() {
        flatAndTurnedGates();
        chest(4, 70, 43, ADDRESS_B);
        run("as Alice click 5 70 43");
        tick(100);
        // Dropping into the flat gate's centre, Alice leaves the turned gate at 39 66 0, one block
        // off its centre on x, moving -2 along x.
        run("as Alice tp 0 72 40 0 90", "as Alice move 0 70 40");
        assertAt("Alice", 39, 66, 0);
        assertEquals(-2, server.getPlayer("Alice").getVelocity().getX(), 0);
    }

    @Test
    public void wrongWayKillsWhenSet() throws IOException {
        setting("kill_wrong_way", true);
        gatesAB();
        dialB();
        run("as Alice tp 20 66 12 180 0", "as Alice move 20 66 10");
        expect("[Alice] You cannot enter a gate conenction backwards");
        assertEquals(0, server.getPlayer("Alice").getHealth(), 0);
    }

    @Test
    public void minecartsCrossOnlyWhenVehiclesAreAllowed() throws IOException {
        gatesAB();
        dialB();
        run("as Alice tp 0 66 9 0 0", "as Alice ride 0 66 10");
        assertAt("Alice", 20, 66, 11);
        // After the reload, A dials B again, and this time the ride leaves Alice in A's ring at 0
        // 66 10.
        setting("allow_vehicles", false);
        dialB();
        run("as Alice tp 0 66 9 0 0", "as Alice ride 0 66 10");
        assertAt("Alice", 0, 66, 10);
    }

    @Test
    public void onlyTheDiallingGateEndsTheConnection() {
        gatesAB();
        dialB();
        // Clicking the receiving gate's sign is refused; A's sign ends the connection.
        run("as Alice click 22 65 8");
        expect("[Alice] Gate connection cannot be deactivated. Connection is incoming.");
        assertEquals("[Gate]|B||INCOMING", sign(22, 65, 8));
        run("as Alice click 2 65 8");
        expect("[Alice] A gate deactivated");
        assertEquals("[Gate]|A||INACTIVE", sign(2, 65, 8));
        assertEquals("[Gate]|B||INACTIVE", sign(22, 65, 8));
        assertEquals(Material.AIR, block(20, 66, 10).getType());
        assertEquals(Material.AIR, block(0, 72, 10).getType());
    }

    @Test
    public void connectionsEndAfterTheirTimes() throws IOException {
        setting("connection_time", 8);
        setting("auto_off_time", 3);
        gatesAB();
        dialB();
        // Each round runs two lines, a tick each, then 25 ticks, so five rounds make 135 ticks of
        // repeated travel, and A stays OUTGOING.
        for (int i = 0; i < 5; i++) {
            run("as Alice tp 0 66 9 0 0", "as Alice move 0 66 10");
            tick(25);
        }
        assertEquals("[Gate]|A||OUTGOING", sign(2, 65, 8));
        // After 15 more ticks with nobody passing, A is INACTIVE.
        tick(15);
        assertEquals("[Gate]|A||INACTIVE", sign(2, 65, 8));
        dialB();
        assertEquals("[Gate]|A||OUTGOING", sign(2, 65, 8));
        // Left unused from the start, a fresh connection is over within 45 ticks.
        tick(45);
        assertEquals("[Gate]|A||INACTIVE", sign(2, 65, 8));
    }

    @Test
    public void failedDialsLeaveBothGatesInactive() {
        run("join Bob", "grant Bob gates.use.activate");
        gate(0, "[Gate]|A||", ADDRESS_A);
        gate(20, "[Gate]|B|private|", ADDRESS_B);
        output();
        // Each click meets its own refusal, in the order of the expect below: an empty chest on a
        // gate with no auto-dial address, an address no gate holds, A's own address, Bob dialling
        // the private B, and B disabled from the console.
        run("as Alice click 2 65 8");
        chest(1, 65, 8, "APPLE", "BOW", "ARROW", "COAL", "DIAMOND", "IRON_INGOT", "STICK");
        run("as Alice click 2 65 8");
        chest(1, 65, 8, ADDRESS_A);
        run("as Alice click 2 65 8");
        chest(1, 65, 8, ADDRESS_B);
        run("as Bob click 2 65 8", "gate disable B", "as Alice click 2 65 8");
        tick(100);
        expect("[Alice] This gate does not support auto dial", "[Alice] Address does not exist",
                "[Alice] Cannot connect to same gate as source", "[Bob] The destination gate is private",
                "[Alice] Destination gate is disabled");
        assertEquals("[Gate]|A||INACTIVE", sign(2, 65, 8));
        assertEquals("[Gate]|B|private|DISABLED", sign(22, 65, 8));
    }

    @Test
    public void failAfterDialFailsOnceTheChevronsAreDialled() throws IOException {
        // With FailAfterDial, all seven chevrons engage before the unknown address is reported,
        // and no torch is left.
        setting("activator_logic", "FailAfterDial");
        gatesAB();
        chest(1, 65, 8, "APPLE", "BOW", "ARROW", "COAL", "DIAMOND", "IRON_INGOT", "STICK");
        run("as Alice click 2 65 8");
        tick(100);
        expect("[Alice] Chevron 7 engaged\n[Alice] Address does not exist");
        assertEquals("[Gate]|A||INACTIVE", sign(2, 65, 8));
        assertEquals(Material.AIR, block(0, 72, 10).getType());
    }

    @Test
    public void currentOnTheSignDialsTheAutoDialAddressAndEndsIt() {
        // Slots 0 to 6 hold A's address, 7 and 8 stay empty, and 9 to 15 hold B's address as the
        // auto-dial address.
        gate(0, "[Gate]|A||", "STONE", "DIRT", "SAND", "GRAVEL", "LOG", "GLASS", "WOOL", "-", "-",
                "APPLE", "BOW", "ARROW", "COAL", "DIAMOND", "IRON_INGOT", "GOLD_INGOT");
        gate(20, "[Gate]|B||", ADDRESS_B);
        run("power 2 65 8 15");
        tick(100);
        assertEquals("[Gate]|B||INCOMING", sign(22, 65, 8));
        // Dropping the current and raising it again ends the connection that B received.
        run("power 2 65 8 0", "power 2 65 8 15");
        assertEquals("[Gate]|B||INACTIVE", sign(22, 65, 8));
    }

    @Test
    public void irisStopsTravellersButTheKeyOrBypassOpensIt() {
        gate(0, "[Gate]|A||", ADDRESS_A);
        String[] b = new String[20];
        // B's chest gets its address in slots 0 to 6, blanks in 7 to 18 and BONE in slot 19, the
        // item that opens the iris.
        System.arraycopy(ADDRESS_B, 0, b, 0, 7);
        java.util.Arrays.fill(b, 7, 19, "-");
        b[19] = "BONE";
        gate(20, "[Gate]|B||", b);
        // Power on the block below B's ring, at 20 64 10, closes the iris, so the dial fills B's
        // ring with iron blocks instead of water.
        run("join Bob", "power 20 64 10 15");
        dialB();
        assertEquals(Material.IRON_BLOCK, block(20, 66, 10).getType());
        run("as Alice place 20 66 11 STONE", "as Bob tp 0 66 9 0 0", "as Bob move 0 66 10", "as Alice break 20 67 10",
                "as Alice break 20 66 11");
        expect("[Bob] Could not rematerialise you at the destination", "[Alice] You cannot destroy an iris");
        assertEquals(Material.IRON_BLOCK, block(20, 67, 10).getType());

        run("as Bob hold BONE", "as Bob tp 0 66 9 0 0", "as Bob move 0 66 10");
        // Holding BONE lets Bob through and opens the iris to water.
        assertAt("Bob", 20, 66, 11);
        assertEquals(Material.STATIONARY_WATER, block(20, 66, 10).getType());

        run("as Alice click 2 65 8");
        dialB();
        // A new dial closes the iris again, yet Alice, joined as op, still passes.
        assertEquals(Material.IRON_BLOCK, block(20, 66, 10).getType());
        run("as Alice tp 0 66 9 0 0", "as Alice move 0 66 10");
        assertAt("Alice", 20, 66, 11);
    }

    @Test
    public void openGatesHoldTheirWater() {
        gatesAB();
        dialB();
        run("flow 0 66 10");
        // While A is open, its water leaves the obsidian below untouched; once A is closed, placed
        // water flows onto that block.
        assertEquals(Material.OBSIDIAN, block(0, 65, 10).getType());
        run("as Alice click 2 65 8", "as Alice place 0 66 10 WATER", "flow 0 66 10");
        assertEquals(Material.WATER, block(0, 65, 10).getType());
    }
}
