// Stand-in for Minecraft's entity renderer (class_897); not the game.
package net.minecraft;

public class class_897 {
    public void method_62354(class_1297 entity, class_10017 state, float tickProgress) {
        state.field_53337 = entity.method_5477();
    }
}
