// Stand-in for Minecraft's text style (class_2583); not the game. It holds a colour only.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null);

    private final Integer color;

    private class_2583(Integer color) {
        this.color = color;
    }

    public Integer color() {
        return color;
    }

    public class_2583 withColor(int rgb) {
        return new class_2583(rgb & 0xFFFFFF);
    }

    /**
     * What this style leaves unset is taken from the parent.
     */
    public class_2583 withParent(class_2583 parent) {
        return color != null ? this : parent;
    }
}
