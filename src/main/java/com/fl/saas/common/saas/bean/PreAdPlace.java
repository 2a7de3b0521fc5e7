/*
 * Immutable pair of a position number and the place to preload for it, built only through create.
 * toString shows the place id, or null when no place is held.
 */
package com.fl.saas.common.saas.bean;

/**
 * A place to preload and the position it serves.
 */
public class PreAdPlace {
    private final int position;
    private final AdPlace adPlace;

    private PreAdPlace(int position, AdPlace adPlace) {
        this.position = position;
        this.adPlace = adPlace;
    }

    public static PreAdPlace create(int position, AdPlace adPlace) {
        return new PreAdPlace(position, adPlace);
    }

    public int getPosition() {
        return position;
    }

    public AdPlace getAdPlace() {
        return adPlace;
    }

    @Override
    public String toString() {
        return "PreAdPlace{" + position + ", " + (adPlace == null ? null : adPlace.place_id) + "}";
    }
}
