// Stand-in for Minecraft's client (class_310); not the game. It holds what the mod reads and
// opens or closes screens.
package net.minecraft;

import java.io.File;

public class class_310 {
    private static class_310 instance;

    public class_1657 field_1724;
    public class_1297 field_1692;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_329 field_1705 = new class_329();
    public final class_309 field_1774 = new class_309();
    public final class_327 field_1772 = new class_327();
    public final File field_1697;

    public class_310(File runDirectory) {
        field_1697 = runDirectory;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen == null) {
            System.out.println("[screen] closed");
            return;
        }
        // Every screen gets a fixed 640x360 size here and no init call, unlike the game, which
        // sizes screens from the scaled window.
        screen.field_22789 = 640;
        screen.field_22790 = 360;
        screen.field_22793 = field_1772;
        System.out.println("[screen] opened: " + screen.field_22785);
    }
}
