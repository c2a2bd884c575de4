/*
 * Checks colorKnownNames on plain text. Names match only as whole words ("bobby" and "bob_1" stay
 * plain), in any casing, and each keeps the casing it has in the text. The longer "bob.x" wins
 * over "bob" inside it, and text with no match comes back as the same object.
 */
package net.dordeza.relations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.class_2561;
import org.junit.jupiter.api.Test;

class RelationTextFormatterTest {
    @Test
    void namesMatchAtWordBoundariesLongestFirstInTheirOwnCasing() throws Exception {
        Host.fresh("/relation ally bob", "/relation enemy bob.x");
        assertEquals("bobby bob_1 ([#229A4A]BOB[/])! [#C93232]Bob.X[/]",
                RelationTextFormatter.colorKnownNames(class_2561.method_43470("bobby bob_1 (BOB)! Bob.X")).toString());
    }

    @Test
    void unchangedTextIsTheSameInstance() throws Exception {
        Host.fresh("/relation ally bob");
        class_2561 text = class_2561.method_43470("bobby");
        assertSame(text, RelationTextFormatter.colorKnownNames(text));
    }
}
