// Stand-in renderer for Minecraft's draw context (class_332); not the game. It prints each draw
// call with its coordinates, text and colour instead of drawing pixels.
package net.minecraft;

public class class_332 {
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        System.out.printf("[draw] fill %d,%d to %d,%d #%08X%n", x1, y1, x2, y2, color);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        System.out.printf("[draw] text centred at %d,%d #%08X: %s%n", centerX, y, color, text);
    }

    public void method_73198(int x, int y, int width, int height, int color) {
        System.out.printf("[draw] outline %d,%d size %dx%d #%08X%n", x, y, width, height, color);
    }
}
