package com.bririno.janus.model;

/**
 * An entry of the contextual menu that runs its own listener when tapped.
 */
public class GenericMenuItem {

    public interface Listener {
        void executeAction();
    }

    private final String name;
    private final Listener listener;

    public GenericMenuItem(String name, Listener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public Listener getListener() {
        return listener;
    }
}
