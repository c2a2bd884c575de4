// Stand-in for Minecraft's key binding (class_304); not the game. Presses of its key are counted
// and taken back one at a time.
package net.minecraft;

public class class_304 {
    private final int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public void press(int keyCode) {
        if (keyCode == code) {
            timesPressed++;
        }
    }

    public static final class class_11900 {
        public static final class_11900 field_62556 = new class_11900();
    }
}
