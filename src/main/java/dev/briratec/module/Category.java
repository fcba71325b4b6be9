package dev.briratec.module;

import dev.briratec.ui.render.Icon;

import net.minecraft.class_2561;

/** Functional groups that modules belong to. */
public enum Category {
    VISUALS("visuals", Icon.EYE),
    HUD("hud", Icon.LAYOUT),
    UNSAFE("unsafe", Icon.WARNING),
    OPTIMIZATION("optimization", Icon.BOLT),
    SETTINGS("settings", Icon.SETTINGS);

    /**
     * Used only to build translation keys. For example, HUD resolves to "category.briratec.hud".
     */
    private final String id;
    private final Icon icon;

    Category(String id, Icon icon) {
        this.id = id;
        this.icon = icon;
    }

    public Icon icon() {
        return icon;
    }

    public class_2561 displayName() {
        return class_2561.method_43471("category.briratec." + id);
    }
}
