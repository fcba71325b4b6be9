/* Stand-in for Minecraft's DefaultedRegistry (a registry with a default entry), written from the mod's calls. */
package net.minecraft;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;


/** Entries in registration order; {@code get} of an unknown id gives the default entry. */
public final class class_7922<T> implements Iterable<T> {
    private final String defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();

    class_7922(String defaultId) {
        this.defaultId = defaultId;
    }

    void register(class_2960 id, T entry) {
        byId.put(id, entry);
        ids.put(entry, id);
    }

    public class_2960 method_10221(T entry) {
        class_2960 id = ids.get(entry);
        return id != null ? id : class_2960.method_12829(defaultId);
    }

    public T method_10223(class_2960 id) {
        T entry = id == null ? null : byId.get(id);
        return entry != null ? entry : byId.get(class_2960.method_12829(defaultId));
    }

    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
