/* Stand-in for the Fabric API, written from the mod's calls. */
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Listeners in registration order; the host calls {@link #invoker()} to fire them all. */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /** The factory gets a snapshot of the listeners at each firing. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(new SnapshotList<>(listeners));
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    /** A view that iterates over a copy, so a listener may register another while it runs. */
    private static final class SnapshotList<T> extends java.util.AbstractList<T> {
        private final List<T> source;

        SnapshotList(List<T> source) {
            this.source = source;
        }

        @Override
        public T get(int index) {
            return source.get(index);
        }

        @Override
        public int size() {
            return source.size();
        }

        @Override
        public java.util.Iterator<T> iterator() {
            return List.copyOf(source).iterator();
        }
    }
}
