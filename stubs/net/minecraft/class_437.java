// Stand-in for Minecraft's screen (class_437); not the game.
package net.minecraft;

public abstract class class_437 {
    public final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;

    protected class_437(class_2561 title) {
        field_22785 = title;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        return false;
    }

    /**
     * Always false here, unlike the game's screen, which closes on Escape and passes keys to
     * focused widgets.
     */
    public boolean method_25404(class_11908 input) {
        return false;
    }

    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }
}
