/* Stand-in for Minecraft's Particle (a particle), written from the mod's calls. */
package net.minecraft;

public class class_703 {
    private final class_238 box;

    public class_703(class_238 box) {
        this.box = box;
    }

    public class_238 method_3064() {
        return box;
    }
}
