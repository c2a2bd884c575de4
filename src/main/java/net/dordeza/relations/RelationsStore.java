/*
 * Keeps the client's per-player relation marks (ally, enemy, neutral) and the three relation
 * colors in static state, and mirrors that state to a properties file in the working directory's
 * config folder. load() rebuilds everything from disk and writes it back in normalized form. Every
 * mutator (set, remove, clear, setColor and both imports) saves right away, so the file always
 * follows memory. The two export methods produce the exact text formats that importConfigText and
 * importNamesOnlyText read back. Player names are stored trimmed and lower-cased, so lookups
 * ignore case and exports show lower-case names.
 */
package net.dordeza.relations;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public final class RelationsStore {
    /**
     * Keys are normalized names and values are only marked relations; UNMARKED is never stored,
     * since an absent key already reads as UNMARKED in get().
     */
    private static final Map<String, Relation> RELATIONS = new LinkedHashMap<>();
    /**
     * Resolved against the process working directory, falling back to "." if the user.dir property
     * is absent.
     */
    private static final Path CONFIG_DIR = Path.of(System.getProperty("user.dir", ".")).resolve("config");
    private static final Path SAVE_FILE = CONFIG_DIR.resolve("player-relations.properties");
    /**
     * Read only by load(), and only when the current save file does not exist yet.
     */
    private static final Path OLD_SAVE_FILE = CONFIG_DIR.resolve("399k-relations.properties");

    private static final int DEFAULT_ALLY_COLOR = 0x229A4A;      // green
    private static final int DEFAULT_ENEMY_COLOR = 0xC93232;     // red
    private static final int DEFAULT_NEUTRAL_COLOR = 0x909090;   // gray

    // Previous defaults, used to migrate saves that still hold them.
    private static final int OLD_DEFAULT_ALLY_COLOR = 0x2ECC71;
    private static final int OLD_DEFAULT_ENEMY_COLOR = 0xFF3B30;
    private static final int OLD_DEFAULT_NEUTRAL_COLOR = 0x555555;

    /**
     * Fixed color for UNMARKED; setColor refuses to change it.
     */
    private static final int DEFAULT_UNMARKED_COLOR = 0xFFFFFF;

    /**
     * Current colors, set by load, the imports and setColor, and read through colorFor/hexFor.
     */
    private static int allyColor = DEFAULT_ALLY_COLOR;
    private static int enemyColor = DEFAULT_ENEMY_COLOR;
    private static int neutralColor = DEFAULT_NEUTRAL_COLOR;

    private RelationsStore() {
    }

    /**
     * Resets relations and colors first, so entries or colors missing from the file fall back to
     * defaults instead of surviving from an earlier load.
     */
    public static void load() {
        RELATIONS.clear();
        allyColor = DEFAULT_ALLY_COLOR;
        enemyColor = DEFAULT_ENEMY_COLOR;
        neutralColor = DEFAULT_NEUTRAL_COLOR;

        // If the old file exists but the copy fails, the read below fails too and load returns
        // with defaults only.
        if (!Files.exists(SAVE_FILE)) {
            if (Files.exists(OLD_SAVE_FILE)) {
                try {
                    Files.copy(OLD_SAVE_FILE, SAVE_FILE);
                } catch (IOException exception) {
                    System.err.println("[Player Relations] Failed to migrate old config: " + exception.getMessage());
                }
            } else {
                // Neither file exists, so a fresh file holding only the default colors is written
                // and there is nothing to parse.
                save();
                return;
            }
        }

        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(SAVE_FILE)) {
            properties.load(reader);
        } catch (IOException exception) {
            System.err.println("[Player Relations] Failed to load config: " + exception.getMessage());
            return;
        }

        // Properties keys have no guaranteed order, so the map's insertion order after loading
        // need not match the file's line order.
        for (String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key, "").trim();

            if (key.equalsIgnoreCase("color.ally")) {
                allyColor = parseHexColorOrDefault(value, DEFAULT_ALLY_COLOR);
            } else if (key.equalsIgnoreCase("color.enemy")) {
                enemyColor = parseHexColorOrDefault(value, DEFAULT_ENEMY_COLOR);
            } else if (key.equalsIgnoreCase("color.neutral")) {
                neutralColor = parseHexColorOrDefault(value, DEFAULT_NEUTRAL_COLOR);
            } else {
                // Keys without the "player." prefix are still read as player names, e.g.
                // "Steve=ally" and "player.Steve=ALLY" both give "steve" -> ALLY.
                String playerName = key.startsWith("player.") ? key.substring("player.".length()) : key;

                try {
                    Relation relation = Relation.valueOf(value.toUpperCase(Locale.ROOT));
                    // An "UNMARKED" value parses but is dropped, which keeps the map's invariant.
                    if (relation.isMarked()) {
                        RELATIONS.put(normalize(playerName), relation);
                    }
                } catch (IllegalArgumentException ignored) {
                    // Skip lines with an unknown relation value.
                }
            }
        }

        migrateOldDefaultColors();
        // Rewriting after the load turns unprefixed keys into "player." keys and stores migrated
        // colors, so the file matches memory.
        save();
    }

    /**
     * IO failures are only logged, so callers cannot tell whether the write happened.
     */
    public static void save() {
        Properties properties = new Properties();
        properties.setProperty("color.ally", hexFor(Relation.ALLY));
        properties.setProperty("color.enemy", hexFor(Relation.ENEMY));
        properties.setProperty("color.neutral", hexFor(Relation.NEUTRAL));

        RELATIONS.forEach((playerName, relation) -> {
            if (relation.isMarked()) {
                properties.setProperty("player." + playerName, relation.name());
            }
        });

        try {
            Files.createDirectories(SAVE_FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(SAVE_FILE)) {
                properties.store(writer, "Player Relations - client-side player markers");
            }
        } catch (IOException exception) {
            System.err.println("[Player Relations] Failed to save config: " + exception.getMessage());
        }
    }

    /**
     * Lookup is by normalized name, so "Steve " and "steve" hit the same entry; playerName must
     * not be null.
     */
    public static Relation get(String playerName) {
        return RELATIONS.getOrDefault(normalize(playerName), Relation.UNMARKED);
    }

    /**
     * A name that is blank after trimming is ignored and triggers no save.
     */
    public static void set(String playerName, Relation relation) {
        String key = normalize(playerName);
        if (key.isBlank()) {
            return;
        }

        // Setting UNMARKED is the same as remove(), so the map never holds it.
        if (relation == Relation.UNMARKED) {
            RELATIONS.remove(key);
        } else {
            RELATIONS.put(key, relation);
        }
        save();
    }

    public static void remove(String playerName) {
        String key = normalize(playerName);
        if (key.isBlank()) {
            return;
        }

        RELATIONS.remove(key);
        save();
    }

    /**
     * A copy taken now: later changes to the store do not show up in it, and it cannot be changed.
     */
    public static Map<String, Relation> all() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(RELATIONS));
    }

    /**
     * Same key layout that save() writes, so pasting this text into the save file or
     * importConfigText restores colors and marks.
     */
    public static String exportText() {
        StringBuilder builder = new StringBuilder();
        builder.append("# Player Relations copy/paste list\n");
        builder.append("# Copy this into config/player-relations.properties on another client.\n");
        builder.append("color.ally=").append(hexFor(Relation.ALLY)).append("\n");
        builder.append("color.enemy=").append(hexFor(Relation.ENEMY)).append("\n");
        builder.append("color.neutral=").append(hexFor(Relation.NEUTRAL)).append("\n");
        builder.append("\n");
        RELATIONS.forEach((playerName, relation) -> {
            if (relation.isMarked()) {
                builder.append("player.").append(playerName).append("=").append(relation.name()).append("\n");
            }
        });
        return builder.toString();
    }

    /**
     * The headers are chosen to match importNamesOnlyText: "allies" contains "all" and "enemies"
     * contains "enem".
     */
    public static String exportNamesOnlyText() {
        StringBuilder builder = new StringBuilder();
        builder.append("# Allies\n");
        RELATIONS.forEach((playerName, relation) -> {
            if (relation == Relation.ALLY) {
                builder.append(playerName).append("\n");
            }
        });

        builder.append("\n# Enemies\n");
        RELATIONS.forEach((playerName, relation) -> {
            if (relation == Relation.ENEMY) {
                builder.append(playerName).append("\n");
            }
        });

        builder.append("\n# Neutral\n");
        RELATIONS.forEach((playerName, relation) -> {
            if (relation == Relation.NEUTRAL) {
                builder.append(playerName).append("\n");
            }
        });

        return builder.toString();
    }

    /**
     * Returns the number of player entries stored; two keys that normalize to the same name (e.g.
     * "player.Steve" and "steve") count twice but leave one entry.
     */
    public static int importConfigText(String rawText, boolean replaceExisting) {
        Properties properties = new Properties();
        try (StringReader reader = new StringReader(rawText)) {
            properties.load(reader);
        } catch (IOException exception) {
            throw new IllegalArgumentException("Could not read properties text: " + exception.getMessage(), exception);
        }

        // Clearing only after the text has parsed means malformed input leaves the current marks
        // untouched; colors are never cleared.
        if (replaceExisting) {
            RELATIONS.clear();
        }

        int importedPlayers = 0;
        for (String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key, "").trim();
            // An unparsable color resets to the default instead of keeping the current one, e.g.
            // "color.ally=blue" gives DEFAULT_ALLY_COLOR.
            if (key.equalsIgnoreCase("color.ally")) {
                allyColor = parseHexColorOrDefault(value, DEFAULT_ALLY_COLOR);
                continue;
            }
            if (key.equalsIgnoreCase("color.enemy")) {
                enemyColor = parseHexColorOrDefault(value, DEFAULT_ENEMY_COLOR);
                continue;
            }
            if (key.equalsIgnoreCase("color.neutral")) {
                neutralColor = parseHexColorOrDefault(value, DEFAULT_NEUTRAL_COLOR);
                continue;
            }

            String playerName = key.startsWith("player.") ? key.substring("player.".length()) : key;
            Relation relation = parseRelationValue(value);
            if (relation != null && relation.isMarked()) {
                String normalizedName = normalize(playerName);
                if (!normalizedName.isBlank()) {
                    RELATIONS.put(normalizedName, relation);
                    importedPlayers++;
                }
            }
        }

        migrateOldDefaultColors();
        save();
        return importedPlayers;
    }

    /**
     * Lines under a header go to that header's relation; names before any recognized header are
     * skipped. Returns how many names were stored, duplicates included.
     */
    public static int importNamesOnlyText(String rawText, boolean replaceExisting) {
        if (replaceExisting) {
            RELATIONS.clear();
        }

        Relation currentSection = null;
        int importedPlayers = 0;
        // \R splits on any line-break style, so text with Windows or Unix line endings both work.
        for (String rawLine : rawText.split("\\R")) {
            String line = rawLine.trim();
            if (line.isBlank()) {
                continue;
            }
            if (line.startsWith("#")) {
                String header = line.substring(1).trim().toLowerCase(Locale.ROOT);
                // "all" is tested first, so a header such as "# All enemies" selects ALLY; a
                // header that matches none keeps the previous section.
                if (header.contains("all")) {
                    currentSection = Relation.ALLY;
                } else if (header.contains("enem")) {
                    currentSection = Relation.ENEMY;
                } else if (header.contains("neutral")) {
                    currentSection = Relation.NEUTRAL;
                }
                continue;
            }

            if (currentSection == null) {
                continue;
            }

            String normalizedName = normalize(line);
            if (!normalizedName.isBlank()) {
                RELATIONS.put(normalizedName, currentSection);
                importedPlayers++;
            }
        }
        save();
        return importedPlayers;
    }

    /**
     * Removes every mark but keeps the configured colors.
     */
    public static void clear() {
        RELATIONS.clear();
        save();
    }

    // Colors still equal to a previous default are moved to the current default;
    // any other custom color is left untouched.
    private static void migrateOldDefaultColors() {
        if (allyColor == OLD_DEFAULT_ALLY_COLOR) {
            allyColor = DEFAULT_ALLY_COLOR;
        }
        if (enemyColor == OLD_DEFAULT_ENEMY_COLOR) {
            enemyColor = DEFAULT_ENEMY_COLOR;
        }
        if (neutralColor == OLD_DEFAULT_NEUTRAL_COLOR) {
            neutralColor = DEFAULT_NEUTRAL_COLOR;
        }
    }

    /**
     * A switch over the enum; each relation has exactly one color source, and UNMARKED always gets
     * the fixed default.
     */
    public static int colorFor(Relation relation) {
        return switch (relation) {
            case ALLY -> allyColor;
            case ENEMY -> enemyColor;
            case NEUTRAL -> neutralColor;
            case UNMARKED -> DEFAULT_UNMARKED_COLOR;
        };
    }

    public static String hexFor(Relation relation) {
        // The mask keeps only the low 24 bits and %06X pads with zeros, e.g. 0x229A4A gives
        // "#229A4A".
        return String.format("#%06X", colorFor(relation) & 0xFFFFFF);
    }

    // Only marked relations (ALLY, ENEMY, NEUTRAL) have a configurable color.
    public static boolean setColor(Relation relation, String hexColor) {
        // -1 works as a failure sentinel because every parsed color is masked into 0..0xFFFFFF and
        // so is never negative.
        int color = parseHexColorOrDefault(hexColor, -1);
        if (color < 0 || relation == Relation.UNMARKED) {
            return false;
        }

        switch (relation) {
            case ALLY -> allyColor = color;
            case ENEMY -> enemyColor = color;
            case NEUTRAL -> neutralColor = color;
            case UNMARKED -> {
                // Ruled out above.
            }
        }
        save();
        return true;
    }

    /**
     * Case-insensitive ("ally" -> ALLY); unknown words give null, and "unmarked" parses, so
     * callers must still check isMarked().
     */
    private static Relation parseRelationValue(String value) {
        try {
            return Relation.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Accepts exactly six hex digits with an optional leading '#', e.g. " #2ecc71 " gives 0x2ECC71
     * and "fff" gives the fallback.
     */
    private static int parseHexColorOrDefault(String rawColor, int fallback) {
        if (rawColor == null) {
            return fallback;
        }

        String cleaned = rawColor.trim();
        if (cleaned.startsWith("#")) {
            cleaned = cleaned.substring(1);
        }

        if (cleaned.length() != 6) {
            return fallback;
        }

        try {
            return Integer.parseInt(cleaned, 16) & 0xFFFFFF;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Single key form for every map access; Locale.ROOT keeps lower-casing the same whatever the
     * system locale is.
     */
    private static String normalize(String playerName) {
        return playerName.trim().toLowerCase(Locale.ROOT);
    }
}
