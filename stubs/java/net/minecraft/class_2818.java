/* Stand-in for Minecraft's WorldChunk (a 16-block column of sections), written from the mod's calls. */
package net.minecraft;

public final class class_2818 {
    private final class_2826[] sections = new class_2826[class_1937.SECTIONS];

    class_2818(class_1937 world, int x, int z) {
        for (int i = 0; i < sections.length; i++) sections[i] = world.section(x, class_1937.BOTTOM_SECTION + i, z);
    }

    public class_2826[] method_12006() {
        return sections;
    }

    public class_2826 method_38259(int index) {
        return sections[index];
    }
}
