// Stand-in for Minecraft's client world (class_638); not the game.
package net.minecraft;

public class class_638 {
}
