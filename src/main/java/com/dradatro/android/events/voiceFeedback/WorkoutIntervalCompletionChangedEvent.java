/*
 * Event that carries interval progress: completed count, total count, current index and a float
 * progress. Values come only from the five-argument constructor, since there are no setters.
 */
package com.dradatro.android.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;

public class WorkoutIntervalCompletionChangedEvent extends Event {
    private int completedIntervals;
    private int currentIndex;
    private float progress;
    private int totalIntervals;

    /**
     * Leaves all counts 0 and progress 0.0f, and passes 4 to Event.
     */
    public WorkoutIntervalCompletionChangedEvent() {
        super(4);
    }

    /**
     * The caller chooses the priority here, while the no-arg form fixes it at 4. Argument
     * order is completed, total, current index, progress.
     */
    public WorkoutIntervalCompletionChangedEvent(Integer priority, int completedIntervals, int totalIntervals, int currentIndex, float progress) {
        // The priority value goes straight to Event; the counts and progress are stored as given,
        // with no range check.
        super(priority);
        this.completedIntervals = completedIntervals;
        this.totalIntervals = totalIntervals;
        this.currentIndex = currentIndex;
        this.progress = progress;
    }

    public final int getCompletedIntervals() {
        return completedIntervals;
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    public final int getTotalIntervals() {
        return totalIntervals;
    }

    public final float getProgress() {
        return progress;
    }
}
