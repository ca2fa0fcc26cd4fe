package com.ralranix.agri.operation.view.step;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of a wizard and which one is current. Going to a step tells the OnStepListener, which
 * shows that step's page, and redraws the attached {@link StepBar}s.
 */
public class StepAdapter {

    public interface OnStepListener {
        void onStep(StepAdapter adapter, int index);
    }

    interface Observer {
        void onChanged();
    }

    private final Context context;
    private final List<Step> steps = new ArrayList<>();
    private final List<Observer> observers = new ArrayList<>();
    private int currentStepIndex = -1;
    private OnStepListener onStepListener;

    public StepAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void add(Step step) {
        steps.add(step);
    }

    public int getCount() {
        return steps.size();
    }

    public Step getStep(int index) {
        return steps.get(index);
    }

    public int getCurrentStepIndex() {
        return currentStepIndex;
    }

    public OnStepListener getOnStepListener() {
        return onStepListener;
    }

    public void setOnStepListener(OnStepListener onStepListener) {
        this.onStepListener = onStepListener;
    }

    /**
     * Makes the step at index current, with its state reset to running, and tells the listener.
     * An index outside the steps is ignored.
     */
    public void gotoStep(int index) {
        if (index < 0 || index >= steps.size()) {
            return;
        }
        currentStepIndex = index;
        steps.get(index).setState(Step.STATE_RUNNING);
        notifyDataSetChanged();
        if (onStepListener != null) {
            onStepListener.onStep(this, index);
        }
    }

    public void setCurrentStepIndex(int index) {
        gotoStep(index);
    }

    /**
     * Marks the current step done and goes to the one after it; on the last step only the mark is
     * made.
     */
    public void nextStep() {
        if (currentStepIndex >= 0 && currentStepIndex < steps.size()) {
            steps.get(currentStepIndex).setState(Step.STATE_SUCCESS);
        }
        if (currentStepIndex + 1 < steps.size()) {
            gotoStep(currentStepIndex + 1);
        } else {
            notifyDataSetChanged();
        }
    }

    public void setCurrentStepState(int state) {
        if (currentStepIndex < 0 || currentStepIndex >= steps.size()) {
            return;
        }
        steps.get(currentStepIndex).setState(state);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }

    void registerObserver(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }
}
