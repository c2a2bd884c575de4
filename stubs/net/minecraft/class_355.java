// Stand-in for Minecraft's tab list (class_355); not the game.
package net.minecraft;

public class class_355 {
    public class_2561 method_1918(class_640 entry) {
        return entry.displayName() != null ? entry.displayName() : class_2561.method_43470(entry.method_2966().name());
    }
}
