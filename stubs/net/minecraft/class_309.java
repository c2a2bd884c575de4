// Stand-in for Minecraft's keyboard (class_309); not the game. The clipboard is a field here.
package net.minecraft;

public class class_309 {
    public String clipboard = "";

    public void method_1455(String text) {
        clipboard = text;
    }
}
