package com.ralranix.agri.operation.component.route.upload.v4;

import com.ralranix.agri.operation.base.model.uav.Uav;

import java.util.ArrayDeque;

/**
 * A condition sampled repeatedly: it passes while its last {@link #WINDOW} samples were all good.
 * Once {@link #setCompleted(boolean) completed}, further samples are ignored and the result stays
 * as it is.
 */
public abstract class PeriodChecker extends Checker {
    public static final int WINDOW = 3;

    private final ArrayDeque<Boolean> samples = new ArrayDeque<>();
    private volatile boolean completed = false;

    /**
     * Whether the UAV meets the condition now.
     */
    protected abstract boolean sample(Uav uav);

    /**
     * What the user is told while the condition is not met.
     */
    public abstract String getNoPassMessage();

    @Override
    public synchronized void check(Uav uav) {
        if (completed || uav == null) {
            return;
        }
        samples.addLast(sample(uav));
        while (samples.size() > WINDOW) {
            samples.removeFirst();
        }
        setPass(samples.size() == WINDOW && !samples.contains(Boolean.FALSE));
    }

    public boolean getCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
