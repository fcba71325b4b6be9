/* Stand-in for Minecraft's EntityHitResult (a look ray that met an entity), written from the mod's calls. */
package net.minecraft;

public final class class_3966 extends class_239 {
    private final class_1297 entity;

    public class_3966(class_1297 entity, class_243 pos) {
        super(pos, class_240.field_1331);
        this.entity = entity;
    }

    public class_1297 method_17782() {
        return entity;
    }
}
