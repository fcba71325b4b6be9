/* Stand-in for Minecraft's KeyboardInput (movement input from the keys), written from the mod's calls. */
package net.minecraft;

public class class_743 extends class_744 {
    public class_743(class_315 options) {
    }
}
