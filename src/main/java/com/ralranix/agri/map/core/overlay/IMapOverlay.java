package com.ralranix.agri.map.core.overlay;

/**
 * Something drawn on the map. The id is the key the overlay manager knows it by when none is given.
 */
public interface IMapOverlay {
    String getId();

    void setId(String id);

    boolean isVisible();

    void setVisible(boolean visible);

    void invalidate();

    /** Called when it is taken off the map. */
    void remove();

    void dispose();
}
