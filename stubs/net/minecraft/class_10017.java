// Stand-in for Minecraft's entity render state (class_10017); not the game.
package net.minecraft;

public class class_10017 {
    public class_2561 field_53337;
}
