/*
 * Static, stateless angle helpers for aiming swivel bearings. They turn a direction into yaw or
 * pitch degrees, wrap and clamp angles on the circle, and convert the remaining angular error into
 * a capped rotation speed.
 */
package com.draroto.aeroradar.aim;

public final class SwivelAimMath {
    /**
     * Degrees turned per tick for each RPM; together with APPROACH_FRACTION, the speed chosen
     * closes 60% of the error in one tick (err × 0.6 / 0.3 RPM × 0.3 = 0.6 × err).
     */
    public static final double DEG_PER_TICK_PER_RPM = 0.3d;
    public static final double APPROACH_FRACTION = 0.6d;

    private SwivelAimMath() {
    }

    public static double wrap360(double deg) {
        // Java's % keeps the sign of the dividend, so -30 stays -30 here and is shifted to 330;
        // the result lies in [0, 360).
        deg %= 360.0d;
        if (deg < 0.0d) {
            deg += 360.0d;
        }
        return deg;
    }

    public static double wrap180(double deg) {
        // Result lies in [-180, 180); for example, 190 becomes -170.
        deg = wrap360(deg);
        if (deg >= 180.0d) {
            deg -= 360.0d;
        }
        return deg;
    }

    // Signed angular difference from 'from' to 'to', intended for inputs already in [0, 360).
    public static double shortestDelta(double from, double to) {
        // Adding 540 keeps the left operand non-negative; from 350 to 10 gives (10 - 350 + 540) %
        // 360 - 180 = 20.
        return (to - from + 540.0d) % 360.0d - 180.0d;
    }

    public static double yawDegToTarget(double pivotX, double pivotZ, double targetX, double targetZ) {
        double dx = targetX - pivotX;
        double dz = targetZ - pivotZ;
        // atan2 is 0 along +X, and adding 90 puts 0 at -Z: (0, -1) gives 0, +X gives 90, +Z gives
        // 180.
        return wrap360(Math.toDegrees(Math.atan2(dz, dx)) + 90.0d);
    }

    public static double pitchDegToTarget(double pivotX, double pivotY, double pivotZ,
            double targetX, double targetY, double targetZ) {
        double dx = targetX - pivotX;
        double dy = targetY - pivotY;
        double dz = targetZ - pivotZ;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Elevation in [-90, 90], positive when the target is above the pivot.
        return Math.toDegrees(Math.atan2(dy, horizontal));
    }

    public static double toBearingFrame(double worldAngleDeg, double sign, double trimDeg) {
        // Trim is applied before the sign, so a negative sign mirrors the trimmed angle: 30 with
        // trim 10 and sign -1 gives 320.
        double v = worldAngleDeg + trimDeg;
        v *= sign;
        return wrap360(v);
    }

    public static double clampToArc(double desiredDeg, double minDeg, double maxDeg) {
        double d = wrap360(desiredDeg);
        double lo = wrap360(minDeg);
        double hi = wrap360(maxDeg);
        // Equal bounds mean an unrestricted arc.
        if (Math.abs(shortestDelta(lo, hi)) < 1.0e-6d) {
            return d;
        }

        // The arc runs upward from lo to hi, wrapping past 360. With lo 300 and hi 60 the arc is
        // 120, so a desired 30 (rel 90) is kept.
        double arc = wrap360(hi - lo);
        double rel = wrap360(d - lo);
        if (rel <= arc) {
            return d;
        }

        // Outside the arc, the nearer bound wins and ties go to lo. With lo 300 and hi 60, a
        // desired 100 is 160 from lo and 40 from hi, so it snaps to 60.
        double toLo = Math.abs(shortestDelta(d, lo));
        double toHi = Math.abs(shortestDelta(d, hi));
        return toHi < toLo ? hi : lo;
    }

    public static double closedLoopSpeedRpm(double currentDeg, double desiredDeg, double maxRpm,
            double tolDeg) {
        double err = shortestDelta(wrap360(currentDeg), wrap360(desiredDeg));
        // A negative tolerance counts as zero, so only an exact match stops the bearing.
        if (Math.abs(err) <= Math.max(tolDeg, 0.0d)) {
            return 0.0d;
        }
        // The sign gives the direction. For example, an error of 20 gives 40 RPM, which a maxRpm
        // of 16 caps to 16.
        double rpmForError = err * APPROACH_FRACTION / DEG_PER_TICK_PER_RPM;
        double cap = Math.abs(maxRpm);
        return Math.max(-cap, Math.min(cap, rpmForError));
    }
}
