/*
 * Static helpers for spiral routes: turn length and round count from radii, a stepped simulation
 * estimating spiral flight time, plus point distance and circle area.
 */
package com.ralranix.agri.operation.component.route.builder;

import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.util.SphericalUtil;

public final class SpiralRouteUtil {
    public static double DEFAULT_START_RADIUS = 0.75;
    public static double ACC = 0.2;


    /**
     * Treats each turn as a mean circumference 2π(a+b)/2; a=1, b=3, n=2 gives 2·π·4 ≈ 25.13.
     */
    public static double getSpiralLength(double a, double b, int n) {
        return n * Math.PI * (a + b);
    }

    /**
     * Counts 0.75-wide rounds beyond DEFAULT_START_RADIUS, truncated, never below 1; radius 3.0
     * gives (3.0−0.75)/0.75 = 3.
     */
    public static int getRound(double radius) {
        double d = (radius - DEFAULT_START_RADIUS) / 0.75d;
        if (d > 1) {
            return (int) d;
        }
        return 1;
    }


    /**
     * Adds 0.02 per simulated step; a zero route_velocity_static returns 1000 ×
     * MG_spriral_round_velocity before any division.
     */
    public static double getSpiralTime(int N, int MG_spriral_round_velocity, int route_velocity_static) {
        double meter_growth = N * 10.0;
        if (route_velocity_static == 0) {
            return 1000 * MG_spriral_round_velocity;
        }
        double radius = 75.0;
        double Vmax;
        // Growth up to 77 is clamped to 75, which skips the spiral loop and uses the pulse loop.
        if (meter_growth <= 77.0) {
            Vmax = 100f / route_velocity_static;
            meter_growth = 75.0;
        } else {
            Vmax = meter_growth / route_velocity_static;
        }
        double velocity_limit = MG_spriral_round_velocity * 10f;
        double spr_time = 0;
        if (meter_growth > 75.0) {
            // simulate the flight along the spiral in 0.02 s steps until the full angle is covered
            double n = meter_growth / Vmax;
            if (Vmax > 75.0) {
                Vmax = 75.0;
            }
            // n was taken before Vmax was capped, so start_radius can fall below 75; Vmax is then
            // re-derived so the spiral starts at exactly 75.
            double start_radius = meter_growth - n * Vmax;
            if (start_radius < 75.0) {
                Vmax = (meter_growth - 75.0) / n;
                start_radius = 75.0;
            }
            double angle = 0.0;
            double Vs = 0.0;
            while (true) {
                spr_time += 0.02f;
                if (angle >= 2 * n * Math.PI + 0.9424778335276408) {
                    return spr_time;
                }
                // Speed ramps by 1.25 per step, then is capped at 0.7 × radius, bounding the
                // angular step.
                if (Vs < velocity_limit) {
                    Vs += 1.25;
                }
                double max_velocity = 0.7f * radius;
                if (Vs > max_velocity) {
                    Vs = max_velocity;
                }
                angle += Vs / radius * 0.02f;
                if (n == 1.0) {
                    radius = meter_growth;
                    continue;
                }
                radius = angle * Vmax / (2 * Math.PI) + start_radius;
            }
        }
        // accelerate up to the target velocity and decelerate towards the end
        double spr_pulse = 0.0;
        double Vs = 0.0;
        double bbsdV;
        // Once Vs² exceeds the scaled remainder the target drops to its square root, slowing down;
        // the 0.000149 floor keeps Vs positive so the loop ends.
        do {
            spr_time += 0.02f;
            double All_velocity = 0.4f * velocity_limit * 0.0002f;
            if (All_velocity < 0.000149f) {
                All_velocity = 0.000149f;
            }
            bbsdV = 628.3185307179587 / Vmax;
            double remain = (bbsdV - spr_pulse) * 0.00032f;
            if (Vs * Vs > remain) {
                All_velocity = Math.sqrt(remain);
                if (All_velocity < 0.000149f) {
                    All_velocity = 0.000149f;
                }
            }
            if (All_velocity > Vs) {
                Vs += 1.5e-5f;
            } else {
                Vs = All_velocity;
            }
            spr_pulse += Vs;
        } while (spr_pulse < bbsdV);
        return spr_time;
    }


    public static double getDistance(ILatLng latLng1, ILatLng latLng2) {
        return SphericalUtil.computeDistanceBetween(latLng1, latLng2);
    }

    public static double getCircleAreaSize(double radius) {
        return Math.PI * radius * radius;
    }

}
