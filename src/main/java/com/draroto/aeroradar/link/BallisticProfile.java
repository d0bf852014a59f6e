package com.draroto.aeroradar.link;

/**
 * Ballistic parameters of a cannon projectile.
 *
 * @param speed           projectile launch speed
 * @param gravity         gravity applied per tick
 * @param drag            drag coefficient
 * @param quadraticDrag   whether the drag model is quadratic
 * @param maxFlightTicks  maximum flight time in ticks
 * @param barrelLength    barrel length in blocks
 * @param source          description of where the profile came from
 */
public record BallisticProfile(double speed, double gravity, double drag, boolean quadraticDrag, int maxFlightTicks, int barrelLength, String source) {
}
