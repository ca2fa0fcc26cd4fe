// Stand-in for FSensor (com.kircherelectronics.fsensor.filter.averaging.MedianFilter): the members this app calls.
package com.kircherelectronics.fsensor.filter.averaging;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Smooths a vector signal by the median, axis by axis, of the samples of the last timeConstant
 * seconds.
 */
public class MedianFilter {
    private float timeConstant = 0.5f;
    private final ArrayDeque<float[]> samples = new ArrayDeque<>();
    private final ArrayDeque<Long> times = new ArrayDeque<>();

    public void setTimeConstant(float timeConstant) {
        this.timeConstant = timeConstant;
    }

    public float[] filter(float[] values) {
        long now = System.nanoTime();
        samples.addLast(values.clone());
        times.addLast(now);
        long window = (long) (timeConstant * 1_000_000_000L);
        while (times.size() > 1 && now - times.peekFirst() > window) {
            times.removeFirst();
            samples.removeFirst();
        }
        float[] output = new float[values.length];
        float[] column = new float[samples.size()];
        for (int axis = 0; axis < values.length; axis++) {
            int i = 0;
            Iterator<float[]> iterator = samples.iterator();
            while (iterator.hasNext()) {
                float[] sample = iterator.next();
                column[i++] = axis < sample.length ? sample[axis] : 0f;
            }
            Arrays.sort(column, 0, i);
            output[axis] = i % 2 == 1 ? column[i / 2] : (column[i / 2 - 1] + column[i / 2]) / 2f;
        }
        return output;
    }
}
