/*
 * Drives a Marker's position with an ObjectAnimator. A Property adapter reads and writes the
 * marker's position, and a TypeEvaluator hands each frame's fraction to the given
 * LatLngInterpolator.
 */
package com.norledor.nmc.mapanimation;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.util.Property;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves map markers smoothly to a new position.
 */
public class MarkerAnimation {

    /**
     * A 3000 ms run is far shorter than the map fragment's 20 s poll, so a move normally ends
     * before the next answer arrives.
     */
    static final long DURATION_MS = 3000;

    /**
     * Animates marker from its current position to finalPosition, on the calling (UI) thread.
     */
    public static void animateMarkerToICS(Marker marker, LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        // Wraps the interpolator so the animator can compute each frame's LatLng.
        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };
        Property<Marker, LatLng> property = new Property<Marker, LatLng>(LatLng.class, "position") {
            @Override
            public LatLng get(Marker object) {
                return object.getPosition();
            }

            @Override
            public void set(Marker object, LatLng value) {
                object.setPosition(value);
            }
        };
        // With a single target value, the animator reads its start from the property's get, which
        // is the marker's position when the animator starts.
        ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition);
        animator.setDuration(DURATION_MS);
        animator.start();
    }
}
