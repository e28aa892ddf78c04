/*
 * Checks the plug-in's start: the version reply, the default config.yml written to plugins/Gates,
 * the player help pages and the usage text that a too-short console command prints.
 */
package dale2507.gates;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * The plug-in's start: plugin.yml, the default config and the registered /gate command.
 */
public class StartTest extends GatesTestBase {

    @Test
    public void startWritesTheDefaultConfigAndAnswersVersion() throws IOException {
        run("gate version");
        expect("Gates Version: 1.0");
        String config = Files.readString(Path.of("plugins/Gates/config.yml"));
        // The written config holds the default gate_material and FailBeforeDial as
        // activator_logic.
        assertTrue(config, config.contains("gate_material: 49") && config.contains("activator_logic: FailBeforeDial"));
    }

    @Test
    public void playerReadsHelpAndAShortCommandPrintsTheUsage() {
        run("as Alice run gate help");
        expect("[Alice] Gate Commands", "[Alice] /gate list - Gets a list of gates", "[Alice] For admin commands use /gate help admin");
        run("as Alice run gate help admin");
        expect("[Alice] Gate Admin Commands", "[Alice] /gate spawn - Spawns a gate");
        run("gate info");
        // "gate info" without a gate prints the usage lines, including those for info and
        // activate.
        expect("/gate info <gate>", "/gate activate <source> [destination]");
    }
}
