// Stand-in for Minecraft's chat formatting (class_124); not the game.
package net.minecraft;

public enum class_124 {
    field_1080(0xAAAAAA), // gray
    field_1061(0xFF5555); // red

    public final int color;

    class_124(int color) {
        this.color = color;
    }
}
