package com.ralranix.agri.operation.view.step;

/**
 * One step of a wizard shown on a {@link StepBar}: its name and its state.
 */
public class Step {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;

    private final String name;
    private int state = STATE_IDLE;

    public Step(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
