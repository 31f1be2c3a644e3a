package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Stand-in for Fabric API's event: registered listeners, called together through the invoker. */
public final class Event<T> {

    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> invokerFactory;

    /** invokerFactory makes one listener that calls all of those given. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invokerFactory.apply(List.copyOf(listeners));
    }
}
