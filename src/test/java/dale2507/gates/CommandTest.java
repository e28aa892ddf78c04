/*
 * Drives the /gate subcommands from the console and from joined players, and checks the printed
 * text: paging and visibility of gate lists, info on addresses and status, dialling, ending,
 * disabling and enabling gates by name, and the command permissions.
 */
package dale2507.gates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The /gate commands.
 */
public class CommandTest extends GatesTestBase {

    @Test
    public void listPagesTheGatesThatTheSenderMaySee() {
        for (int i = 0; i < 12; i++) {
            // Gates stand 20 blocks apart on x, and the third sign line makes G3 hidden and G4
            // private.
            gate(i * 20, "[Gate]|G" + i + "|" + (i == 3 ? "hidden" : i == 4 ? "private" : "") + "|");
        }
        run("join Bob", "grant Bob gates.command.list");
        // Clears the creation messages so the next expect sees only the list.
        output();
        run("gate list");
        // Pages hold ten names and start at 0, and the console also sees the hidden and private
        // gates.
        expect("Gate Name\nG0\nG1\nG2\nG3\nG4\nG5\nG6\nG7\nG8\nG9\n");
        run("gate list 1");
        assertEquals("Gate Name\nG10\nG11\n", output());
        run("gatelist 1");
        assertEquals("Gate Name\nG10\nG11\n", output());
        run("gate list 2");
        assertEquals("Gate Name\n", output());
        run("as Bob run gate list");
        // The expected text puts G5 straight after G2, so Bob's list holds neither G3 nor G4.
        String s = expect("[Bob] G2\n[Bob] G5\n");
        assertFalse(s, s.contains("G4"));
        run("as Alice run gate list");
        // Alice, who built them and joined as op, sees both.
        expect("[Alice] G3\n[Alice] G4\n");
    }

    @Test
    public void infoShowsAddressesAndStatus() {
        gate(0, "[Gate]|A||", "STONE", "DIRT", "SAND", "GRAVEL", "LOG", "GLASS", "WOOL", "-", "-",
                "APPLE", "BOW", "ARROW", "COAL", "DIAMOND", "IRON_INGOT", "GOLD_INGOT");
        gate(20, "[Gate]|Out||");
        output();
        run("gate info A");
        expect("Gate Name: A\nAddress:\n    1: STONE x1\n", "    7: WOOL x1\nAuto Dial Address:\n    1: APPLE x1\n",
                "Gate Status: INACTIVE");
        run("gate info Out", "gate info Nowhere");
        expect("Address:\nOutgoing only\nGate Status: INACTIVE", "Gate does not exist");
    }

    @Test
    public void consoleDialsEndsDisablesAndEnablesGates() {
        gatesAB();
        run("gate activate A B");
        tick(100);
        expect("Chevron 7 engaged\nA gate activated");
        run("gate disable B");
        expect("Cannot disable a gate while it is recieving a connection");
        run("gate deactivate A", "gate disable B", "gate activate A B");
        expect("A gate deactivated", "B is disabled", "Destination gate is disabled");
        assertEquals("[Gate]|A||INACTIVE", sign(2, 65, 8));
        run("gate enable B");
        // With no destination, activate dials the address in A's chest, which here is B's.
        chest(1, 65, 8, ADDRESS_B);
        run("gate activate A");
        tick(100);
        expect("B is enabled", "A gate activated");
        assertEquals("[Gate]|B||INCOMING", sign(22, 65, 8));
    }

    @Test
    public void playersNeedTheCommandsPermission() {
        gatesAB();
        run("join Bob", "as Bob run gate activate A B");
        expect("[Bob] You are not allowed to use that command");
        // Bob gets both the command permission and the use permission before he dials.
        run("grant Bob gates.command.activate", "grant Bob gates.use.activate", "as Bob run gate activate A B");
        tick(100);
        expect("[Bob] Chevron 1 engaged", "[Bob] A gate activated");
    }
}
