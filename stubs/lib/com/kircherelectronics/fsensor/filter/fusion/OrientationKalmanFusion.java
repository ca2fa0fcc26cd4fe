// Stand-in for FSensor (com.kircherelectronics.fsensor.filter.fusion.OrientationKalmanFusion): the members this app calls.
package com.kircherelectronics.fsensor.filter.fusion;

import android.hardware.SensorManager;

/**
 * Orientation (azimuth, pitch, roll in radians) from the gyroscope, corrected by the
 * accelerometer and magnetometer through a Kalman filter on each axis: the gyroscope's rates
 * predict the angles, the gravity and magnetic field measure them.
 */
public class OrientationKalmanFusion {
    private static final float PROCESS_NOISE = 0.001f;
    private static final float MEASUREMENT_NOISE = 0.03f;

    private final float[] acceleration = new float[3];
    private final float[] magnetic = new float[3];
    private final float[] angles = new float[3];
    private final float[] variances = {1f, 1f, 1f};
    private boolean hasAcceleration;
    private boolean hasMagnetic;
    private boolean initialised;
    private boolean running;
    private long lastTime;

    public void startFusion() {
        running = true;
        initialised = false;
        lastTime = 0;
    }

    public void stopFusion() {
        running = false;
    }

    public void setAcceleration(float[] values) {
        System.arraycopy(values, 0, acceleration, 0, 3);
        hasAcceleration = true;
    }

    public void setMagneticField(float[] values) {
        System.arraycopy(values, 0, magnetic, 0, 3);
        hasMagnetic = true;
    }

    /**
     * Takes the gyroscope's rates (rad/s about x, y, z) and gives the fused orientation.
     */
    public float[] filter(float[] gyroscope) {
        float[] measured = measuredOrientation();
        long now = System.nanoTime();
        if (!running || measured == null) {
            return angles.clone();
        }
        if (!initialised) {
            System.arraycopy(measured, 0, angles, 0, 3);
            initialised = true;
            lastTime = now;
            return angles.clone();
        }
        float dt = (now - lastTime) / 1_000_000_000f;
        lastTime = now;
        // Device rates about z, x, y turn azimuth, pitch and roll; azimuth grows clockwise.
        float[] rates = {-gyroscope[2], gyroscope[0], gyroscope[1]};
        for (int axis = 0; axis < 3; axis++) {
            angles[axis] = wrap(angles[axis] + rates[axis] * dt);
            variances[axis] += PROCESS_NOISE;
            float gain = variances[axis] / (variances[axis] + MEASUREMENT_NOISE);
            angles[axis] = wrap(angles[axis] + gain * wrap(measured[axis] - angles[axis]));
            variances[axis] *= (1 - gain);
        }
        return angles.clone();
    }

    private float[] measuredOrientation() {
        if (!hasAcceleration || !hasMagnetic) {
            return null;
        }
        float[] rotation = new float[9];
        if (!SensorManager.getRotationMatrix(rotation, null, acceleration, magnetic)) {
            return null;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        return orientation;
    }

    private static float wrap(float angle) {
        while (angle > Math.PI) {
            angle -= (float) (2 * Math.PI);
        }
        while (angle < -Math.PI) {
            angle += (float) (2 * Math.PI);
        }
        return angle;
    }
}
