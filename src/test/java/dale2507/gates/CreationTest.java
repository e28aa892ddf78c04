/*
 * Builds gates by writing "[Gate]" signs beside obsidian rings with address chests, and by /gate
 * spawn, then checks the messages, sign text, saved .mcg files and which broken blocks end a gate.
 */
package dale2507.gates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.junit.Test;

/**
 * Gates built from signs and by /gate spawn, and their protection and destruction.
 */
public class CreationTest extends GatesTestBase {

    @Test
    public void signBuildsAGateFromRingAndChest() {
        gate(0, "[Gate]|Home||", ADDRESS_A);
        expect("[Alice] Home gate created");
        assertEquals("[Gate]|Home||INACTIVE", sign(2, 65, 8));
        // After creation the chest's first slot is empty.
        assertNull(((Chest) block(1, 65, 8).getState()).getBlockInventory().getItem(0));
        // Each gate is saved under its name in plugins/Gates.
        assertTrue(new File("plugins/Gates/Home.mcg").exists());
        run("gate info Home");
        expect("1: STONE x1", "7: WOOL x1", "Gate Status: INACTIVE");
    }

    @Test
    public void flatAndTurnedRingsAreFound() {
        flatAndTurnedGates();
        expect("[Alice] Flat gate created", "[Alice] Turned gate created");
    }

    @Test
    public void refusedGatesTellThePlayerWhy() {
        ring(0, 68, 10, "xy");
        // Six items, one short of the seven that an address needs.
        chest(1, 65, 8, "STONE", "DIRT", "SAND", "GRAVEL", "LOG", "GLASS");
        run("as Alice sign 2 65 8 [Gate]|a/b||");
        expect("[Alice] Display sign does not contain a valid name.");
        // The sign's text is changed to flag the bad name.
        assertTrue(sign(2, 65, 8).contains("Invalid Name"));
        run("as Alice sign 2 65 8 [Gate]|Six||");
        expect("[Alice] Gates must have at least 7 items in an address");
        // Putting WOOL in slot 6 makes seven items, and signing again now builds the gate.
        run("as Alice put 1 65 8 6 WOOL", "as Alice sign 2 65 8 [Gate]|Home||");
        expect("[Alice] Home gate created");

        ring(30, 68, 10, "xy");
        run("as Alice sign 32 65 8 [Gate]|NoChest||");
        expect("[Alice] No dhd was added to the gate builder.");
        gate(60, "[Gate]|HOME||", ADDRESS_B);
        // Name checks ignore case, so HOME clashes with Home.
        expect("[Alice] A gate named HOME already exists");
        run("join Bob");
        ring(90, 68, 10, "xy");
        // Alice places the chest, but Bob, who was granted nothing, writes the sign.
        run("as Alice place 91 65 8 CHEST", "as Bob sign 92 65 8 [Gate]|Bobs||");
        expect("[Bob] You are not allowed to create public gates");
        run("as Bob sign 92 65 9 A plain sign");
        // A sign without "[Gate]" on its first line is left as written.
        assertEquals("A plain sign|||", sign(92, 65, 9));
    }

    @Test
    public void spawnPutsARingWhereThePlayerLooks() {
        run("as Alice place 0 65 5 STONE", "as Alice run gate spawn");
        expect("[Alice] Gate Spawned.");
        // The ring's bottom at 0 66 5 and its side at 3 69 5 put its centre at 0 69 5, upright in
        // the xy plane above the stone.
        assertEquals(Material.OBSIDIAN, block(0, 66, 5).getType());
        assertEquals(Material.OBSIDIAN, block(3, 69, 5).getType());
        assertEquals(Material.CHEST, server.getPlayer("Alice").getInventory().getItem(0).getType());

        // Looking down at pitch 80 gives a flat ring: 20 65 4 and 23 65 1 put its centre at 20 65
        // 1, one block above the stone.
        run("as Alice tp 20 70 0 0 80", "as Alice place 20 64 1 STONE", "as Alice run gate spawn");
        assertEquals(Material.OBSIDIAN, block(20, 65, 4).getType());
        assertEquals(Material.OBSIDIAN, block(23, 65, 1).getType());
        run("gate spawn");
        expect("Command can only be executed by a player");
    }

    @Test
    public void onlyBreakingTheSignRemovesAGate() {
        gate(0, "[Gate]|Home||", ADDRESS_A);
        run("as Alice break 0 65 10", "as Alice break 1 65 8");
        // Breaking the ring block and the chest are both refused while the sign stands.
        expect("[Alice] You must destroy the sign before you can destroy a gate", "[Alice] The gate display must be destroyed first");
        assertEquals(Material.OBSIDIAN, block(0, 65, 10).getType());
        assertEquals(Material.CHEST, block(1, 65, 8).getType());

        run("as Alice break 2 65 8");
        expect("[Alice] Home gate destroyed");
        assertFalse(new File("plugins/Gates/Home.mcg").exists());
        run("reload", "gate list");
        assertFalse(output().contains("Home"));
    }
}
