/*
 * Calls RelationsStore directly after Host.fresh resets it, covering how names are normalised, the
 * takeover of the older config file, both import formats and colour parsing. Each import test
 * marks someone first, so the expected maps also show that the import replaced the list.
 */
package net.dordeza.relations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RelationsStoreTest {
    @Test
    void namesAreTrimmedAndLowerCased() throws Exception {
        Host.fresh();
        RelationsStore.set("  StEvE ", Relation.ALLY);
        // A blank name is expected to store nothing.
        RelationsStore.set("   ", Relation.ENEMY);
        assertEquals(Map.of("steve", Relation.ALLY), RelationsStore.all());
        assertEquals(Relation.ALLY, RelationsStore.get("STEVE "));
        // Setting UNMARKED removes the entry instead of storing it.
        RelationsStore.set("Steve", Relation.UNMARKED);
        assertTrue(RelationsStore.all().isEmpty());
    }

    @Test
    void loadTakesOverTheOldFileMovesOldDefaultsAndDropsUnknownValues() throws Exception {
        Host.fresh();
        Files.delete(Host.CONFIG);
        // With the new config deleted, load reads the older file. The upper-case key COLOR.ENEMY
        // still applies, bad hex keeps the default, and the bare key "Steve" is taken as a player.
        // The UNMARKED and unknown values are dropped.
        Files.writeString(Host.DIR.resolve("config/399k-relations.properties"), "color.ally=#2ECC71\nCOLOR.ENEMY=123456\n"
                + "color.neutral=nothex\nSteve=ally\nplayer.Bob=UNMARKED\nplayer.zed=friend\n");
        RelationsStore.load();
        assertEquals(Map.of("steve", Relation.ALLY), RelationsStore.all());
        // The ally colour written as #2ECC71 comes out as #229A4A.
        assertEquals("#229A4A #123456 #909090", RelationsStore.hexFor(Relation.ALLY) + " "
                + RelationsStore.hexFor(Relation.ENEMY) + " " + RelationsStore.hexFor(Relation.NEUTRAL));
        // The loaded list is then saved under the new config name.
        assertTrue(Host.config().contains("player.steve=ALLY"));
    }

    @Test
    void configImportReplacesTheListAndSetsColours() throws Exception {
        Host.fresh("/relation ally Steve", "/relation color neutral 123456");
        // The result 2 counts kept players: bob counts without the "player." prefix, while x
        // (UNMARKED) and y (friend) do not.
        assertEquals(2, RelationsStore.importConfigText("color.enemy=#0000ff\ncolor.neutral=bad\nplayer.Alex=enemy\n"
                + "bob=NEUTRAL\nplayer.x=UNMARKED\nplayer.y=friend\n", true));
        assertEquals(Map.of("alex", Relation.ENEMY, "bob", Relation.NEUTRAL), RelationsStore.all());
        assertEquals("#0000FF", RelationsStore.hexFor(Relation.ENEMY));
        // A bad neutral value resets the colour to its default instead of keeping the 123456 set
        // before the import.
        assertEquals("#909090", RelationsStore.hexFor(Relation.NEUTRAL));
    }

    @Test
    void namesImportSkipsLinesBeforeTheFirstHeaderAndKeepsTheSectionUnderOtherHeaders() throws Exception {
        Host.fresh("/relation ally Steve");
        // The four names: "loose" before any header is skipped, the "\r" is stripped, Cid under "#
        // misc" stays in the Enemy section, and " Dan " is trimmed.
        assertEquals(4, RelationsStore.importNamesOnlyText("loose\n# Allies\nAnn\r\n# Enemies\nBen\n# misc\nCid\n\n# Neutral\n Dan \n", true));
        assertEquals(Map.of("ann", Relation.ALLY, "ben", Relation.ENEMY, "cid", Relation.ENEMY, "dan", Relation.NEUTRAL),
                RelationsStore.all());
    }

    @Test
    void coloursTakeSixHexDigitsWithOrWithoutHash() throws Exception {
        Host.fresh();
        assertTrue(RelationsStore.setColor(Relation.ALLY, "#c93232"));
        assertTrue(RelationsStore.setColor(Relation.ENEMY, "00ff00"));
        assertEquals(0xC93232, RelationsStore.colorFor(Relation.ALLY));
        assertEquals(0x00FF00, RelationsStore.colorFor(Relation.ENEMY));
        // Three hex digits, non-hex digits and UNMARKED are all refused, and Neutral keeps its
        // default.
        assertFalse(RelationsStore.setColor(Relation.NEUTRAL, "FFF"));
        assertFalse(RelationsStore.setColor(Relation.NEUTRAL, "#GGGGGG"));
        assertFalse(RelationsStore.setColor(Relation.UNMARKED, "#FFFFFF"));
        assertEquals("#909090", RelationsStore.hexFor(Relation.NEUTRAL));
    }
}
