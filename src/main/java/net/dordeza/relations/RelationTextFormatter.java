/*
 * Recolors stored player names inside styled game text with their relation colors. colorKnownNames
 * walks each styled segment, appendWithColoredNames splits a segment into plain pieces and name
 * pieces, and findNextMatch picks the earliest whole-word name from RelationsStore. colorTabName
 * falls back to tinting the whole text for a marked player when no name is found inside it.
 */
package net.dordeza.relations;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

@Environment(EnvType.CLIENT)
public final class RelationTextFormatter {
    private RelationTextFormatter() {
    }

    public static class_2561 colorKnownNames(class_2561 original) {
        // When nothing applies, the same object is returned; colorTabName tests identity to detect
        // a change.
        if (original == null || RelationsStore.all().isEmpty()) return original;
        if (original.getString().isEmpty()) return original;

        class_5250 rebuilt = class_2561.method_43473();
        // The array lets the lambda set the flag. The rebuilt text is returned only if some name
        // was colored; otherwise the original keeps its structure.
        boolean[] changed = new boolean[]{false};

        original.method_27658((style, text) -> {
            appendWithColoredNames(rebuilt, text, style, changed);
            return Optional.empty();
        }, class_2583.field_24360);

        return changed[0] ? rebuilt : original;
    }

    public static class_2561 colorTabName(class_2561 original, String playerName) {
        Relation relation = RelationsStore.get(playerName);
        if (!relation.isMarked()) return original;

        // Coloring just the names inside is preferred: for "[VIP] steve" with steve marked, only
        // "steve" is colored. Otherwise a copy of the whole text takes the relation color.
        class_2561 coloredInside = colorKnownNames(original);
        if (coloredInside != original) return coloredInside;

        return original.method_27661().method_54663(RelationsStore.colorFor(relation));
    }

    private static void appendWithColoredNames(class_5250 output, String text, class_2583 style, boolean[] changed) {
        if (text == null || text.isEmpty()) {
            return;
        }

        // The search runs on lowercased text, so store keys only match if they are lowercase.
        // Each char is lowercased on its own, so indices in the copy stay valid in the original,
        // and output keeps the original casing.
        char[] lowerChars = text.toCharArray();
        for (int i = 0; i < lowerChars.length; i++) lowerChars[i] = Character.toLowerCase(lowerChars[i]);
        String lowerText = new String(lowerChars);
        int index = 0;

        // Example: "Hi Steve!" with steve marked emits "Hi ", then a colored "Steve", then "!"
        // once no match remains. Keys are nonblank, so match.end exceeds index and the loop always
        // advances.
        while (index < text.length()) {
            Match match = findNextMatch(lowerText, index);
            if (match == null) {
                output.method_10852(class_2561.method_43470(text.substring(index)).method_27696(style));
                break;
            }

            if (match.start > index) {
                output.method_10852(class_2561.method_43470(text.substring(index, match.start)).method_27696(style));
            }

            String actualNameText = text.substring(match.start, match.end);
            output.method_10852(class_2561.method_43470(actualNameText).method_27696(style).method_54663(RelationsStore.colorFor(match.relation)));

            index = match.end;
            changed[0] = true;
        }
    }

    /**
     * Returns the earliest whole-word occurrence at or after startIndex among marked, nonblank
     * keys, or null. Boundaries are checked only within this segment's text, so a name split
     * across styled segments is not found.
     */
    private static Match findNextMatch(String lowerText, int startIndex) {
        Match best = null;

        // Longest names first, so a longer name wins over a shorter one at the same position
        List<Map.Entry<String, Relation>> entries = RelationsStore.all().entrySet()
                .stream()
                .sorted(Comparator.<Map.Entry<String, Relation>>comparingInt(entry -> entry.getKey().length()).reversed())
                .toList();

        for (Map.Entry<String, Relation> entry : entries) {
            String playerName = entry.getKey();
            Relation relation = entry.getValue();
            if (!relation.isMarked() || playerName.isBlank()) {
                continue;
            }

            // An occurrence inside a longer word is skipped by resuming one char later: for bob in
            // "bobby bob", index 0 fails because 'b' follows it, and index 6 matches. The first
            // valid hit for a key is its earliest, hence the break.
            for (int searchFrom = startIndex; searchFrom < lowerText.length(); ) {
                int foundAt = lowerText.indexOf(playerName, searchFrom);
                if (foundAt < 0) {
                    break;
                }

                int end = foundAt + playerName.length();
                if (isNameBoundary(lowerText, foundAt - 1) && isNameBoundary(lowerText, end)) {
                    if (best == null
                            || foundAt < best.start
                            || (foundAt == best.start && playerName.length() > best.length())) {
                        best = new Match(foundAt, end, relation, playerName.length());
                    }
                    break;
                }

                searchFrom = foundAt + 1;
            }
        }

        return best;
    }

    /**
     * Out-of-range positions count as boundaries (the start or end of the text); letters, digits
     * and underscore count as part of a name.
     */
    private static boolean isNameBoundary(String text, int index) {
        if (index < 0 || index >= text.length()) {
            return true;
        }

        char c = text.charAt(index);
        return !Character.isLetterOrDigit(c) && c != '_';
    }

    /**
     * length repeats end minus start and decides ties at the same start.
     */
    @Environment(EnvType.CLIENT)
    private record Match(int start, int end, Relation relation, int length) {
    }
}
