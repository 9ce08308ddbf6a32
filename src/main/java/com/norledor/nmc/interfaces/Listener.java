/*
 * Callbacks for location turned on, cancelled, or a changed position.
 */
package com.norledor.nmc.interfaces;

public interface Listener {

    void locationOn();

    void locationCancelled();

    void onPositionChanged();
}
