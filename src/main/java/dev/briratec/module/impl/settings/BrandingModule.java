package dev.briratec.module.impl.settings;

import dev.briratec.module.Category;
import dev.briratec.setting.TextSetting;

public final class BrandingModule extends dev.briratec.module.Module {
    public static final String DEFAULT_NAME = "BriraTec";
    private static final int MAX_NAME = 24;
    public final TextSetting clientName = add(new TextSetting("client_name", DEFAULT_NAME, MAX_NAME));
    private String cachedName;
    private String[] cachedParts;

    public BrandingModule() {
        super("branding", Category.SETTINGS, false, true);
    }

    public String displayName() {
        // Blank or whitespace-only names fall back to the default.
        String name = clientName.get().trim();
        return name.isEmpty() ? DEFAULT_NAME : name;
    }

    /** Splits the name at its last lower-to-upper case transition; names without one stay whole. */
    public String[] displayParts() {
        String name = displayName();
        // Parts are recomputed only when the name changes. Callers share the cached array and must
        // not modify it.
        if (!name.equals(cachedName)) {
            cachedName = name;
            cachedParts = split(name);
        }
        return cachedParts;
    }

    /**
     * Scanning from the end finds the last transition, so "MyCoolClient" splits into "MyCool" and
     * "Client", and "BriraTec" into "Brira" and "Tec". A name with none returns with an empty
     * second part.
     */
    private static String[] split(String name) {
        for (int i = name.length() - 1; i > 0; i--) {
            if (Character.isUpperCase(name.charAt(i)) && Character.isLowerCase(name.charAt(i - 1))) {
                return new String[]{name.substring(0, i), name.substring(i)};
            }
        }
        return new String[]{name, ""};
    }
}
