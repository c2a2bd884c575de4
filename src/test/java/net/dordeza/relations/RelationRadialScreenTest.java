/*
 * Checks that the radial screen's hit boxes match its drawn outlines, and how the screen treats
 * other buttons and keys. For each drawn button, clicks just outside both corners must leave the
 * screen open, and a click on either corner must apply that button and close it, so each box
 * includes its edges. Steve is removed before each round of the three marks and made Ally before
 * the Remove round, so every hit changes him.
 */
package net.dordeza.relations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

class RelationRadialScreenTest {
    @Test
    void clickBoxesMatchTheDrawnButtonsAtTheirEdges() throws Exception {
        List<String> outlines = Host.fresh("look Steve", "key 82", "tick", "render", "key 256").lines()
                .filter(line -> line.startsWith("[draw] outline")).toList();
        Relation[] expected = {Relation.ALLY, Relation.ENEMY, Relation.NEUTRAL, Relation.UNMARKED};
        assertEquals(expected.length, outlines.size());
        for (int i = 0; i < expected.length; i++) {
            // "[draw] outline X,Y size WxH #COLOUR"
            String[] n = outlines.get(i).split("[ ,x]");
            int x = Integer.parseInt(n[2]);
            int y = Integer.parseInt(n[3]);
            int right = x + Integer.parseInt(n[5]);
            int bottom = y + Integer.parseInt(n[6]);
            for (String corner : new String[]{x + " " + y, right + " " + bottom}) {
                Host.run(i == 3 ? "/relation ally Steve" : "/relation remove Steve", "key 82", "tick",
                        "click " + (x - 1) + " " + (y - 1), "click " + (right + 1) + " " + (bottom + 1));
                assertNotNull(class_310.method_1551().field_1755);
                Host.run("click " + corner);
                assertEquals(expected[i], RelationsStore.get("Steve"));
                assertNull(class_310.method_1551().field_1755);
            }
        }
    }

    @Test
    void otherMouseButtonsAndKeysAreNotConsumedAndRCloses() throws Exception {
        Host.fresh("look Steve", "key 82", "tick");
        // A right-hand button click (1) is refused and sets nothing; key 65 is not handled, and
        // key 82 closes the screen it opened.
        assertEquals("[screen] click not handled\n", Host.run("click 320 150 1"));
        assertEquals(Relation.UNMARKED, RelationsStore.get("Steve"));
        assertEquals("[screen] key not handled\n", Host.run("key 65"));
        assertEquals("[screen] closed\n", Host.run("key 82"));
    }
}
