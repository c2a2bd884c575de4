// Stand-in for Minecraft's player (class_1657); not the game.
package net.minecraft;

public class class_1657 extends class_1297 {
    public class_1657(String name) {
        super(name);
    }

    /**
     * Non-overlay messages are printed to standard output, not added to the game's chat.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) {
            class_310.method_1551().field_1705.method_1758(message, false);
        } else {
            System.out.println("[chat] " + message);
        }
    }
}
