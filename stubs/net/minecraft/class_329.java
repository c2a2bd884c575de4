// Stand-in for Minecraft's in-game HUD (class_329); not the game.
package net.minecraft;

public class class_329 {
    public void method_1758(class_2561 message, boolean tinted) {
        System.out.println("[action bar] " + message);
    }
}
