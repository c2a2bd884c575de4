package net.dordeza.relations;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.Launcher;
import net.minecraft.class_310;

/**
 * Starts the mod once, through the stand-in launcher, in the test's working directory, and feeds
 * it lines as a player types them, giving back what the player sees.
 */
final class Host {
    static final Path DIR = Path.of(System.getProperty("user.dir"));
    static final Path CONFIG = DIR.resolve("config/player-relations.properties");
    static String configAtStart;

    private Host() {
    }

    static String run(String... lines) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream original = System.out;
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            if (configAtStart == null) {
                deleteFiles();
                Launcher.start();
                configAtStart = Files.readString(CONFIG);
            }
            for (String line : lines) {
                Launcher.handle(line);
            }
        } finally {
            System.setOut(original);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /**
     * Runs the lines from an empty list with the default colours, no open screen and nobody
     * under the crosshair.
     */
    static String fresh(String... lines) throws Exception {
        run();
        deleteFiles();
        class_310.method_1551().field_1755 = null;
        run("/relation reload", "look");
        return run(lines);
    }

    static String config() throws Exception {
        return Files.readString(CONFIG);
    }

    private static void deleteFiles() throws Exception {
        for (String file : new String[]{"config/player-relations.properties", "config/399k-relations.properties",
                "399k-relations-export.properties", "399k-relations-names.txt"}) {
            Files.deleteIfExists(DIR.resolve(file));
        }
    }
}
