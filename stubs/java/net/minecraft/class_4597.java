/* Stand-in for Minecraft's VertexConsumerProvider (vertex consumers by render layer), written from the mod's calls. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;


public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** One buffer a layer, drawn together on {@link #method_22993}. */
    class class_4598 implements class_4597 {
        private final Map<class_1921, class_287> buffers = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return buffers.computeIfAbsent(layer, l -> {
                class_287 buffer = new class_287();
                buffer.method_1328(l.method_23033(), class_290.field_1576);
                return buffer;
            });
        }

        public void method_22993() {
            for (class_287 buffer : buffers.values()) {
                class_287.class_7433 built = buffer.method_43575();
                if (built != null) class_286.method_43433(built);
            }
            buffers.clear();
        }
    }
}
