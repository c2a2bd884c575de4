/*
 * Drives the mod end to end through Host. Commands, key codes, ticks, clicks, render requests, tab
 * and nameplate lines go in as typed text, and the tests assert on the tagged lines that come back
 * ("[chat]", "[action bar]", "[tab]" and so on), on the saved config and on the export files. Most
 * tests begin with Host.fresh, which empties the list and restores default colours, and then add
 * Host.run calls that build on the state left by the lines before them, so the order of lines
 * within a test matters. The mod starts only once, so its static state, including the tick count
 * and the open screen, carries over from one test to the next.
 */
package net.dordeza.relations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/**
 * One test for each job of the mod, driven as a player drives it through the stand-in host.
 */
class JobsTest {
    @Test
    void startLoadsConfigAndRegistersKeysCommandsAndTicks() throws Exception {
        // With no lines this only makes sure the mod has started, so configAtStart holds the file
        // as it was written at the first start, before any test changed it.
        Host.run();
        // In Java source, \\# stands for one backslash before '#' in the file text.
        assertTrue(Host.configAtStart.contains("color.ally=\\#229A4A"), Host.configAtStart);
        assertTrue(Host.configAtStart.contains("color.neutral=\\#909090"));
        // Exactly four bindings are expected in the helper's shared list, which holds only because
        // Host starts the mod once.
        assertEquals(4, KeyBindingHelper.REGISTERED.size());
        // Eleven ticks are enough to see the hint once whatever tick count earlier tests left,
        // because actionBarHintEveryElevenTicks shows the hint repeats every eleven ticks.
        assertTrue(Host.fresh("look Steve", "/relation enemy Steve", "tick 11").contains("[action bar]"));
    }

    @Test
    void markSavesAndConfirmsInColour() throws Exception {
        // Exactly one chat line is expected: the message keeps the casing as typed and uses the
        // ally default colour, while the saved key is lower-cased.
        assertEquals("[chat] [#229A4A]Steve marked as Ally[/]\n", Host.fresh("/relation ally Steve"));
        assertTrue(Host.config().contains("player.steve=ALLY"));
    }

    @Test
    void removeDropsTheEntry() throws Exception {
        // Steve is marked first so that remove has an entry to drop.
        String out = Host.fresh("/relation neutral Steve", "/relation remove Steve");
        assertTrue(out.contains("Steve relation removed. Default Minecraft color restored."), out);
        // Afterwards no "steve" is left anywhere in the config text, the lower-cased key included.
        assertFalse(Host.config().contains("steve"));
    }

    @Test
    void getAnswersWithTheLabel() throws Exception {
        // get is given "ALEX" and still finds the entry saved as Alex, so lookup ignores case, and
        // the reply echoes the name as typed.
        String out = Host.fresh("/relation enemy Alex", "/relation get ALEX", "/relation get Nobody");
        // A name that was never marked gets Unmarked, shown in #FFFFFF.
        assertTrue(out.endsWith("[#C93232]ALEX is Enemy[/]\n[chat] [#FFFFFF]Nobody is Unmarked[/]\n"), out);
    }

    @Test
    void listShowsGroups() throws Exception {
        assertEquals("[chat] [#AAAAAA]No relation markers saved yet.[/]\n", Host.fresh("/relation list"));
        // run, not fresh, so Steve goes into the empty list left by the line above.
        String out = Host.run("/relation ally Steve", "/relation list", "/relation list enemy");
        // A bare list prints every group in the order Ally, Enemy, Neutral, each header in its
        // colour and each name lower-cased; "list enemy" then prints the Enemy group alone.
        assertTrue(out.contains("[#229A4A]Ally:[/]\n[chat] [#229A4A]steve[/]\n[chat] [#C93232]Enemy:[/]\n"
                + "[chat] [#AAAAAA]None saved.[/]\n[chat] [#909090]Neutral:[/]\n[chat] [#AAAAAA]None saved.[/]\n"
                + "[chat] [#C93232]Enemy:[/]\n[chat] [#AAAAAA]None saved.[/]\n"), out);
    }

    @Test
    void colorSetsSavesRefusesAndLists() throws Exception {
        // "friend" is taken as a name for Ally; "purple" with valid hex is refused for its name,
        // and "red" with "nothex" is refused for the hex.
        String out = Host.fresh("/relation color friend #00ff00", "/relation color purple 00FF00",
                "/relation color red nothex", "/relation colors");
        // Lower-case input comes back upper-cased, with '#' added where it was left out.
        assertTrue(out.startsWith("[chat] [#00FF00]Ally color set to #00FF00[/]\n"
                + "[chat] [#AAAAAA]Use ally, enemy, or neutral.[/]\n"
                + "[chat] [#AAAAAA]Invalid hex color. Use something like #FF3B30 or FF3B30.[/]\n"), out);
        // The colors listing shows the new Ally colour, with Enemy and Neutral still at their
        // defaults.
        assertTrue(out.endsWith("[#00FF00]Ally: #00FF00[/]\n[chat] [#C93232]Enemy: #C93232[/]\n[chat] [#909090]Neutral: #909090[/]\n"), out);
        assertTrue(Host.config().contains("color.ally=\\#00FF00"));
    }

    @Test
    void exportsGoToClipboardAndFiles() throws Exception {
        // The "clipboard" line prints what the export left on the clipboard; the final newline
        // comes from println, so the clipboard text itself ends with "player.steve=ALLY\n".
        String out = Host.fresh("/relation ally Steve", "/relation export", "clipboard");
        assertTrue(out.endsWith("\nplayer.steve=ALLY\n\n"), out);
        // The export file must hold exactly what exportText() returns.
        assertEquals(RelationsStore.exportText(), Files.readString(Host.DIR.resolve("399k-relations-export.properties")));
        out = Host.run("/relation exportnames", "clipboard");
        // The names export groups lower-cased names under "# Allies", "# Enemies" and "# Neutral",
        // with a blank line after each group, empty groups included.
        assertTrue(out.endsWith("[clipboard]\n# Allies\nsteve\n\n# Enemies\n\n# Neutral\n\n"), out);
        assertEquals(RelationsStore.exportNamesOnlyText(), Files.readString(Host.DIR.resolve("399k-relations-names.txt")));
    }

    @Test
    void importsReplaceTheList() throws Exception {
        // fresh deleted both files, so import and importnames each report that their file is
        // missing.
        String out = Host.fresh("/relation ally Steve", "/relation import", "/relation importnames");
        assertTrue(out.contains("No import file found."), out);
        assertTrue(out.contains("No names file found."), out);
        Files.writeString(Host.DIR.resolve("399k-relations-export.properties"), "player.alex=ENEMY\n");
        Files.writeString(Host.DIR.resolve("399k-relations-names.txt"), "# Neutral\nBob\n");
        assertTrue(Host.run("/relation import").contains("Imported 1 relation markers"));
        // Import replaces rather than merges: Steve, marked at the start, is gone.
        assertEquals("{alex=ENEMY}", RelationsStore.all().toString());
        assertTrue(Host.run("/relation importnames").contains("Imported 1 names"));
        // importnames replaces the list again and drops alex; "Bob" under "# Neutral" is stored
        // lower-cased.
        assertEquals("{bob=NEUTRAL}", RelationsStore.all().toString());
    }

    @Test
    void reloadRereadsAndClearEmpties() throws Exception {
        Host.fresh("/relation ally Steve");
        // The config is overwritten on disk, so the following get can only find zed if reload
        // reads the file again.
        Files.writeString(Host.CONFIG, "player.zed=NEUTRAL\n");
        assertTrue(Host.run("/relation reload", "/relation get zed").endsWith("zed is Neutral[/]\n"));
        // clear must empty both the store and the saved file.
        Host.run("/relation clear");
        assertTrue(RelationsStore.all().isEmpty());
        assertFalse(Host.config().contains("zed"));
    }

    @Test
    void helpListsTheCommands() throws Exception {
        String out = Host.fresh("/relation help");
        // Help must print exactly 17 lines, so this count changes whenever a help line is added or
        // removed.
        assertEquals(17, out.lines().count());
        assertTrue(out.contains("[chat] /relation importnames\n"), out);
    }

    @Test
    void keysMarkTheTargetedPlayer() throws Exception {
        // Both presses come before a single tick, and the expected output gives Ally before
        // Neutral; the bare "look" then clears the target, so the last press only gets a hint.
        String out = Host.fresh("look Steve", "key 93", "key 92", "tick", "look", "key 91", "tick");
        assertTrue(out.startsWith("[chat] [#229A4A]Steve marked as Ally[/]\n[chat] [#909090]Steve marked as Neutral[/]\n"), out);
        assertTrue(out.endsWith("[chat] [#AAAAAA]Look at a player first.[/]\n"), out);
    }

    @Test
    void radialKeyOpensTheMenuOnATargetedPlayer() throws Exception {
        // With nobody targeted, key 82 followed by a tick gives a hint in chat and opens no
        // screen.
        assertTrue(Host.fresh("key 82", "tick").contains("Look at a player first to open the relation menu."));
        assertNull(class_310.method_1551().field_1755);
        Host.run("look Steve", "key 82", "tick");
        // Once Steve is targeted, the same key opens the radial screen as the client's current
        // screen.
        assertInstanceOf(RelationRadialScreen.class, class_310.method_1551().field_1755);
    }

    @Test
    void radialMenuDrawsAndApplies() throws Exception {
        // "render" prints what the screen draws: the title, each option in its colour, Remove in
        // light grey, and Steve's current relation.
        String out = Host.fresh("/relation ally Steve", "look Steve", "key 82", "tick", "render");
        for (String text : new String[]{"Mark Steve", "[#229A4A]Ally[/]", "[#C93232]Enemy[/]", "[#909090]Neutral[/]",
                "[#CCCCCC]Remove[/]", "[#229A4A]Current: Ally[/]"}) {
            assertTrue(out.contains(text), text);
        }
        // The click at (252,180) must apply Enemy and close the screen.
        assertTrue(Host.run("click 252 180").contains("Steve marked as Enemy"));
        assertNull(class_310.method_1551().field_1755);
        // The screen is opened again, and the click at (320,210) must leave Steve unmarked.
        Host.run("key 82", "tick", "click 320 210");
        assertEquals(Relation.UNMARKED, RelationsStore.get("steve"));
        // Key 256 must close the screen.
        Host.run("key 82", "tick", "key 256");
        assertNull(class_310.method_1551().field_1755);
    }

    @Test
    void actionBarHintEveryElevenTicks() throws Exception {
        Host.fresh("/relation ally Steve", "look Steve");
        // Ticks one at a time, at most eleven, until a hint appears, so the check below starts
        // right after a hint whatever tick count earlier tests left.
        for (int i = 0; i < 11 && !Host.run("tick").contains("[action bar]"); i++) {
        }
        // Ten silent ticks, then the hint on the eleventh, pins the period at exactly eleven.
        assertEquals("", Host.run("tick 10"));
        assertEquals("[action bar] [#229A4A]Ally: Steve[/]\n", Host.run("tick"));
    }

    @Test
    void nameplateOfAMarkedPlayerIsColoured() throws Exception {
        // Only the marked name is coloured; Bob's nameplate is printed plain.
        assertTrue(Host.fresh("/relation enemy Alex", "nameplate Alex", "nameplate Bob")
                .endsWith("[nameplate] [#C93232]Alex[/]\n[nameplate] Bob\n"));
    }

    @Test
    void tabListColoursMarkedNames() throws Exception {
        assertTrue(Host.fresh("/relation ally Steve", "tab Steve", "tab Steve [VIP] Steve", "tab Bob Steve's friend",
                        "tab Steve [\u0130] Steve")
                .endsWith("[tab] [#229A4A]Steve[/]\n[tab] [VIP] [#229A4A]Steve[/]\n[tab] Steve's friend\n"
                        + "[tab] [\u0130] [#229A4A]Steve[/]\n"));
    }
}
