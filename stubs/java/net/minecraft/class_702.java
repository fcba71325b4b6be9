/* Stand-in for Minecraft's ParticleManager (the client's particles), written from the mod's calls and mixins. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class class_702 {
    // Live particles by sheet.
    final Map<Object, Queue<class_703>> field_3830 = new HashMap<>();

    /** An emitter on the entity: no particle is simulated here. */
    public void method_3061(class_1297 entity, class_2394 parameters) {
    }
}
