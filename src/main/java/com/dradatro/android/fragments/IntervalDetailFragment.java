/*
 * Views and edits an interval workout, a list of intervals that each have a base (time or
 * distance), a value (milliseconds for time, metres for distance) and an intensity. onCreate loads
 * the workout by id from TrainingPlanContentProviderManager or builds a new four-interval
 * template, and onCreateView wires the views to listeners made in the constructor. Each edit
 * changes workout.intervals or selectedInterval in place: graph selection, intensity, picker
 * result, add or remove. After changing the workout, each edit calls updateSummary to refresh
 * totals, counts, graph and button states. saveWorkout writes the workout back and makes up a name
 * when none was typed. The hosting activity drives saving, using and deleting through
 * IntervalWorkoutActionProvider, which gets this fragment in onAttach and loses it in onDetach.
 */
package com.dradatro.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dradatro.android.activities.IntervalDetailActivity;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.trainingPlan.TrainingPlanContentProviderManager;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutInterval;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.fragments.base.DradatroFragment;
import com.dradatro.android.layout.IntervalGraphView;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.util.IntervalSummary;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.Iterator;

public class IntervalDetailFragment extends DradatroFragment
    implements IntervalDetailActivity.IntervalWorkoutActionListener, com.dradatro.android.fragments.MessageDialogFragment.DialogButtonClickListener, com.dradatro.android.fragments.WorkoutIntervalPickerDialogFragment.PickerDialogListener
{

    /**
     * Sets the defaults a stored, read-only workout starts with and builds every listener once;
     * the listeners read the fields when clicked, so they see the workout, views and selection
     * filled in later by onCreate and onCreateView.
     */
    public IntervalDetailFragment()
    {
        editable = false;
        newWorkout = false;
        showDescription = true;
        intervalSelectionListener = new IntervalGraphView.IntervalSelectionListener() {

            public void onWorkoutIntervalSelected(WorkoutInterval workoutinterval)
            {
                // A null selection is ignored and leaves the bar and labels as they were.
                if (workoutinterval != null)
                {
                    selectionBar.setVisibility(View.VISIBLE);
                    // Remove stays disabled while one interval is left, so the button can never
                    // empty the workout.
                    removeView.setEnabled(workout.intervals.size() != 1);
                    selectedInterval = workoutinterval;
                    // Only the change label for the selected interval's intensity is shown; any
                    // intensity other than SLOW or STEADY uses the fast label.
                    changeSlowView.setVisibility(View.INVISIBLE);
                    changeSteadyView.setVisibility(View.INVISIBLE);
                    changeFastView.setVisibility(View.INVISIBLE);
                    TextView changeView;
                    if (selectedInterval.intensity == Workout.WorkoutIntensity.SLOW)
                    {
                        changeView = changeSlowView;
                    } else
                    if (selectedInterval.intensity == Workout.WorkoutIntensity.STEADY)
                    {
                        changeView = changeSteadyView;
                    } else
                    {
                        changeView = changeFastView;
                    }
                    changeView.setVisibility(View.VISIBLE);
                    // Distance values are metres and go through formatDistance; time values are
                    // milliseconds and go through formatDuration.
                    if (selectedInterval.base == Workout.WorkoutIntervalItemBase.DISTANCE)
                    {
                        changeView.setText(DradatroUtils.formatDistance(getActivity(), selectedInterval.value));
                    } else
                    {
                        changeView.setText(DradatroUtils.formatDuration(selectedInterval.value));
                    }
                }
            }
        }
;
        useClickListener = new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                // A new, never-saved workout cannot be used; onCreateView also hides the button
                // for it.
                if (!newWorkout)
                {
                    // Saving first means the session the activity starts gets the workout as shown
                    // on screen, including a generated name.
                    saveWorkout();
                    FragmentActivity activity = getActivity();
                    if (activity != null && (activity instanceof IntervalWorkoutActionProvider))
                    {
                        ((IntervalWorkoutActionProvider)activity).startWorkoutSession();
                    }
                }
            }
        }
;
        intensityClickListener = new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                // Read-only workouts ignore intensity taps. The clicked view's id picks the
                // intensity: the slow and steady selectors give SLOW and STEADY, and the only
                // other view wired here, the fast selector, gives FAST.
                if (editable)
                {
                    int clickedId = view.getId();
                    if (clickedId == selectSlowView.getId())
                    {
                        selectedInterval.intensity = Workout.WorkoutIntensity.SLOW;
                    } else
                    if (clickedId == selectSteadyView.getId())
                    {
                        selectedInterval.intensity = Workout.WorkoutIntensity.STEADY;
                    } else
                    {
                        selectedInterval.intensity = Workout.WorkoutIntensity.FAST;
                    }
                    // updateSummary redraws the graph and counts with the new intensity.
                    updateSummary();
                }
            }
        }
;
        changeClickListener = new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                if (editable && selectedInterval != null)
                {
                    WorkoutIntervalPickerDialogFragment fragment;
                    // The picker opens with the current value split into a whole part and a
                    // fraction, in the units it edits.
                    if (selectedInterval.base == Workout.WorkoutIntervalItemBase.DISTANCE)
                    {
                        int meters = selectedInterval.value;
                        int whole;
                        int fraction;
                        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric())
                        {
                            // Metric splits metres into kilometres and metres, so 2500 m opens as
                            // 2 and 500.
                            whole = meters / 1000;
                            fraction = meters % 1000;
                        } else
                        {
                            // Imperial converts metres to miles and keeps the fraction as
                            // hundredths, so 2.5 miles opens as 2 and 50.
                            double miles = DradatroUtils.roundDecimal(meters * 0.00062137119199999998D, 2, 6);
                            whole = (int)miles;
                            fraction = (int)Math.round((miles - whole) * 100D);
                        }
                        fragment = WorkoutIntervalPickerDialogFragment.newInstance(WorkoutIntervalPickerDialogFragment.IntervalType.DISTANCE, whole, fraction);
                    } else
                    {
                        // Time values are milliseconds, so 90000 opens as 1 minute and 30 seconds.
                        int seconds = selectedInterval.value / 1000;
                        fragment = WorkoutIntervalPickerDialogFragment.newInstance(WorkoutIntervalPickerDialogFragment.IntervalType.TIME, seconds / 60, seconds % 60);
                    }
                    // With this fragment as target the dialog can report back; onIntervalPicked
                    // takes the whole and fraction in the same units.
                    fragment.setTargetFragment(IntervalDetailFragment.this, 0);
                    fragment.show(getFragmentManager(), "dialog");
                }
            }
        }
;
        addClickListener = new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                // No editable or size check is made here: the add button is hidden for read-only
                // workouts and disabled at 30 intervals by updateSummary.
                WorkoutInterval interval = new WorkoutInterval();
                // The new interval copies the base of the last interval. Distance intervals start
                // at defaultDistanceStep metres; time intervals, also used for an empty list,
                // start at 60000 ms, one minute.
                if (workout.intervals.size() > 0 && workout.intervals.get(workout.intervals.size() - 1).base == Workout.WorkoutIntervalItemBase.DISTANCE)
                {
                    interval.base = Workout.WorkoutIntervalItemBase.DISTANCE;
                    interval.value = IntervalDetailFragment.defaultDistanceStep;
                } else
                {
                    interval.base = Workout.WorkoutIntervalItemBase.TIME;
                    interval.value = 60000;
                }
                interval.intensity = Workout.WorkoutIntensity.SLOW;
                // The new interval goes right after the selected one when that is still in the
                // list, otherwise at the end, and then becomes the selection.
                if (selectedInterval != null && workout.intervals.indexOf(selectedInterval) != -1)
                {
                    workout.intervals.add(workout.intervals.indexOf(selectedInterval) + 1, interval);
                } else
                {
                    workout.intervals.add(interval);
                }
                selectedInterval = interval;
                updateSummary();
            }
        }
;
        removeClickListener = new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                if (selectedInterval != null)
                {
                    // Keeps the selection at the same position. Removing index 1 of three selects
                    // the former index 2, now at 1. Removing the last of three selects the new
                    // last, index 1.
                    int removedIndex = workout.intervals.indexOf(selectedInterval);
                    workout.intervals.remove(selectedInterval);
                    int newIndex = removedIndex;
                    if (removedIndex >= workout.intervals.size())
                    {
                        newIndex = workout.intervals.size() - 1;
                    }
                    selectedInterval = workout.intervals.get(newIndex);
                    updateSummary();
                }
            }
        }
;
    }

    /**
     * Loads the workout with the id; editable says whether it may be edited.
     */
    public static IntervalDetailFragment newInstance(int workoutId, boolean editable)
    {
        IntervalDetailFragment intervaldetailfragment = new IntervalDetailFragment();
        Bundle bundle = new Bundle();
        // These argument keys are read back in onCreate.
        bundle.putInt("workoutId", workoutId);
        bundle.putBoolean("editable", editable);
        intervaldetailfragment.setArguments(bundle);
        return intervaldetailfragment;
    }

    public final void deleteWorkout(int i)
    {
        CurrentSessionViewModel currentsessionviewmodel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        Workout activeWorkout = currentsessionviewmodel.workout.get();
        // If the session in progress uses this workout, it is reset to a basic workout with
        // default tiles and no sub-type data before the stored workout is deleted, so the session
        // no longer refers to it.
        if (activeWorkout != null && activeWorkout.id == workout.id)
        {
            currentsessionviewmodel.setActiveTilesToDefaultState();
            currentsessionviewmodel.workout.set(null);
            currentsessionviewmodel.workoutType.set(WorkoutType.Type.BasicWorkout);
            currentsessionviewmodel.workoutSubTypeData2.set(Integer.valueOf(-1));
        }
        // Deletes by id from the training plan store, then closes the activity unless it is
        // already finishing.
        TrainingPlanContentProviderManager.getInstance(getActivity()).deleteWorkout(workout.id);
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing())
        {
            activity.finish();
        }
    }

    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The hosting activity gets this fragment as its action listener; onDetach clears it
        // again.
        if (activity instanceof IntervalWorkoutActionProvider)
        {
            ((IntervalWorkoutActionProvider)activity).setActionListener(this);
        }
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        boolean metric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
        // the step is shared by all instances, so start again from one kilometre before converting
        defaultDistanceStep = 1000;
        if (!metric)
        {
            // In imperial units the step becomes one mile: 1000 × 1609.334 / 1000 truncates to
            // 1609 m.
            defaultDistanceStep = (int)(defaultDistanceStep * 1609.334F / 1000F);
        }
        editable = getArguments().getBoolean("editable");
        int workoutId = getArguments().getInt("workoutId");
        workout = TrainingPlanContentProviderManager.getInstance(getActivity()).getWorkout(workoutId);
        // A null result means no stored workout matched the id. A new one is then built from four
        // one-minute time intervals (slow, steady, fast, slow) with the last selected, and it is
        // always editable and marked new.
        if (workout == null)
        {
            workout = new Workout();
            WorkoutInterval slowInterval = new WorkoutInterval();
            slowInterval.base = Workout.WorkoutIntervalItemBase.TIME;
            slowInterval.value = 60000;
            slowInterval.intensity = Workout.WorkoutIntensity.SLOW;
            WorkoutInterval steadyInterval = new WorkoutInterval();
            steadyInterval.base = Workout.WorkoutIntervalItemBase.TIME;
            steadyInterval.value = 60000;
            steadyInterval.intensity = Workout.WorkoutIntensity.STEADY;
            WorkoutInterval fastInterval = new WorkoutInterval();
            fastInterval.base = Workout.WorkoutIntervalItemBase.TIME;
            fastInterval.value = 60000;
            fastInterval.intensity = Workout.WorkoutIntensity.FAST;
            WorkoutInterval lastSlowInterval = new WorkoutInterval();
            lastSlowInterval.base = Workout.WorkoutIntervalItemBase.TIME;
            lastSlowInterval.value = 60000;
            lastSlowInterval.intensity = Workout.WorkoutIntensity.SLOW;
            workout.intervals.add(slowInterval);
            workout.intervals.add(steadyInterval);
            workout.intervals.add(fastInterval);
            workout.intervals.add(lastSlowInterval);
            selectedInterval = lastSlowInterval;
            editable = true;
            newWorkout = true;
            return;
        }
        // Default workouts shown in imperial units hide their description.
        if (workout.isDefault && !metric)
        {
            showDescription = false;
            return;
        }
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.fragment_interval, viewgroup, false);
        metaView = view.findViewById(R.id.fragment_interval_meta);
        metaReadonlyView = view.findViewById(R.id.fragment_interval_meta_readonly);
        addRemoveView = view.findViewById(R.id.fragment_interval_add_remove);
        addView = view.findViewById(R.id.fragment_interval_add);
        removeView = view.findViewById(R.id.fragment_interval_remove);
        changeSlowView = (TextView)view.findViewById(R.id.fragment_interval_change_slow);
        changeSteadyView = (TextView)view.findViewById(R.id.fragment_interval_change_steady);
        changeFastView = (TextView)view.findViewById(R.id.fragment_interval_change_fast);
        selectionBar = view.findViewById(R.id.fragment_interval_selection_bar);
        selectSlowView = view.findViewById(R.id.fragment_interval_select_slow);
        selectSteadyView = view.findViewById(R.id.fragment_interval_select_steady);
        selectFastView = view.findViewById(R.id.fragment_interval_select_fast);
        nameEdit = (EditText)view.findViewById(R.id.fragment_interval_name);
        descriptionEdit = (EditText)view.findViewById(R.id.fragment_interval_description);
        nameReadonlyView = (TextView)view.findViewById(R.id.fragment_interval_name_readonly);
        descriptionReadonlyView = (TextView)view.findViewById(R.id.fragment_interval_description_readonly);
        totalView = (TextView)view.findViewById(R.id.fragment_interval_total);
        totalCountView = (TextView)view.findViewById(R.id.fragment_interval_total_count);
        countSlowView = (TextView)view.findViewById(R.id.fragment_interval_count_slow);
        countSteadyView = (TextView)view.findViewById(R.id.fragment_interval_count_steady);
        countFastView = (TextView)view.findViewById(R.id.fragment_interval_count_fast);
        useButton = view.findViewById(R.id.fragment_interval_detail_use);
        // Hiding both description views covers both the editable and the read-only layout.
        if (!showDescription)
        {
            descriptionEdit.setVisibility(View.GONE);
            descriptionReadonlyView.setVisibility(View.GONE);
        }
        graphView = (IntervalGraphView)view.findViewById(R.id.fragment_interval_graph);
        graphView.setIntervalSelectionListener(intervalSelectionListener);
        changeSlowView.setOnClickListener(changeClickListener);
        changeSteadyView.setOnClickListener(changeClickListener);
        changeFastView.setOnClickListener(changeClickListener);
        selectSlowView.setOnClickListener(intensityClickListener);
        selectSteadyView.setOnClickListener(intensityClickListener);
        selectFastView.setOnClickListener(intensityClickListener);
        addView.setOnClickListener(addClickListener);
        removeView.setOnClickListener(removeClickListener);
        useButton.setOnClickListener(useClickListener);
        // The selection bar and change labels stay hidden until the graph reports a selected
        // interval.
        selectionBar.setVisibility(View.INVISIBLE);
        changeSlowView.setVisibility(View.INVISIBLE);
        changeSteadyView.setVisibility(View.INVISIBLE);
        changeFastView.setVisibility(View.INVISIBLE);
        // updateSummary also decides, from editable, whether the editing or the read-only sections
        // show.
        updateSummary();
        nameEdit.setText(workout.name);
        descriptionEdit.setText(workout.description);
        nameReadonlyView.setText(workout.name);
        descriptionReadonlyView.setText(workout.description);
        // A stored workout starts with its first interval selected; a new one keeps the last slow
        // interval chosen in onCreate.
        if (selectedInterval == null && workout.intervals.size() > 0)
        {
            selectedInterval = workout.intervals.get(0);
            graphView.setSelectedInterval(selectedInterval);
        }
        // New workouts open the soft keyboard for naming and hide Use, which does nothing for them
        // anyway.
        if (newWorkout)
        {
            ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            useButton.setVisibility(View.GONE);
        } else
        {
            useButton.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void onDetach()
    {
        super.onDetach();
        FragmentActivity fragmentactivity = getActivity();
        // Clears the listener only when the activity is still reachable and provides the action
        // interface.
        if (fragmentactivity != null && (fragmentactivity instanceof IntervalWorkoutActionProvider))
        {
            ((IntervalWorkoutActionProvider)fragmentactivity).clearActionListener();
        }
    }

    public final void onIntervalPicked(com.dradatro.android.fragments.WorkoutIntervalPickerDialogFragment.IntervalType type, int whole, int fraction)
    {
        // A pick with no selected interval is dropped. The picked type also sets the base, so an
        // interval can switch between time and distance.
        if (selectedInterval != null)
        {
            if (type == com.dradatro.android.fragments.WorkoutIntervalPickerDialogFragment.IntervalType.DISTANCE)
            {
                boolean metric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
                selectedInterval.base = Workout.WorkoutIntervalItemBase.DISTANCE;
                if (metric)
                {
                    // Metric: 2 and 500 give 2500 m.
                    selectedInterval.value = whole * 1000 + fraction;
                } else
                {
                    // Imperial: fraction is hundredths of a mile, so 1 and 0 give 1609 m and 1 and 25 give 2012 m.
                    selectedInterval.value = Math.round((float)((whole + fraction / 100F) * 1.6093440006146922D) * 1000F);
                }
            } else
            {
                selectedInterval.base = Workout.WorkoutIntervalItemBase.TIME;
                // Time: 1 minute and 30 seconds give 90000 ms.
                selectedInterval.value = (whole * 60 + fraction) * 1000;
            }
            updateSummary();
        }
    }

    public final int saveWorkout()
    {
        // Every save marks the workout as an interval workout and stores the description as typed.
        workout.workoutType = Workout.WorkoutTypes.INTERVAL;
        workout.description = descriptionEdit.getText().toString();
        String name = nameEdit.getText().toString().trim();
        // Only a blank or whitespace-only name is replaced by a generated one.
        if (name.length() > 0)
        {
            workout.name = name;
        } else
        {
            int slowCount = 0;
            int steadyCount = 0;
            int fastCount = 0;
            Iterator iterator = workout.intervals.iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                // Counts the intervals of each intensity for the generated name.
                switch (((WorkoutInterval)iterator.next()).intensity)
                {
                case Workout.WorkoutIntensity.SLOW:
                    slowCount++;
                    break;

                case Workout.WorkoutIntensity.STEADY:
                    steadyCount++;
                    break;

                case Workout.WorkoutIntensity.FAST:
                    fastCount++;
                    break;
                }
            } while (true);
            // The name lists the non-zero counts in slow, steady, fast order, joined by " - ",
            // with localised labels. For example, two slow and one fast interval give 2x and the
            // slow label, then a dash, then 1x and the fast label.
            StringBuilder stringbuilder = new StringBuilder();
            if (slowCount > 0)
            {
                stringbuilder.append((new StringBuilder()).append(slowCount).append("x ").append(getString(R.string.intensity_slow)).toString());
            }
            if (steadyCount > 0)
            {
                if (stringbuilder.length() > 0)
                {
                    stringbuilder.append(" - ");
                }
                stringbuilder.append((new StringBuilder()).append(steadyCount).append("x ").append(getString(R.string.intensity_steady)).toString());
            }
            if (fastCount > 0)
            {
                if (stringbuilder.length() > 0)
                {
                    stringbuilder.append(" - ");
                }
                stringbuilder.append((new StringBuilder()).append(fastCount).append("x ").append(getString(R.string.intensity_fast)).toString());
            }
            workout.name = stringbuilder.toString();
        }
        // Saves through TrainingPlanContentProviderManager and returns workout.id as it stands
        // after that call.
        TrainingPlanContentProviderManager.getInstance(getActivity()).saveWorkout(workout);
        return workout.id;
    }

    public final void requestDelete()
    {
        // A workout with intervals asks for confirmation first, in dialog 1 targeted at this
        // fragment; one with no intervals is deleted at once with the same id.
        if (workout.intervals.size() > 0)
        {
            MessageDialogFragment messagedialogfragment = MessageDialogFragment.newInstance(1, getString(R.string.delete_workout), getString(R.string.confirm_workout_delete), getString(R.string.delete_workout), getString(android.R.string.cancel), true);
            messagedialogfragment.setTargetFragment(this, 0);
            messagedialogfragment.show(getFragmentManager(), "dialog");
            return;
        } else
        {
            deleteWorkout(1);
            return;
        }
    }

    /**
     * The confirmation's negative button leaves the workout unchanged.
     */
    public final void onNegativeButtonClicked()
    {
    }

    final void updateSummary()
    {
        // Nothing is refreshed before a workout is loaded.
        if (workout != null)
        {
            // A null interval list is replaced by an empty one so the summary and the graph always
            // get a list.
            if (workout.intervals == null)
            {
                workout.intervals = new ArrayList<>();
            }
            IntervalSummary summary = DradatroUtils.getIntervalSummary(getActivity(), workout);
            totalCountView.setText("" + (summary.getSlowCount() + summary.getSteadyCount() + summary.getFastCount()));
            // The total is blank when both totals are zero, or shows both joined by " + " when
            // both are non-zero. Otherwise it shows whichever total is non-zero.
            if (summary.getTotalDuration() == 0 && summary.getTotalDistance() == 0)
            {
                totalView.setText("");
            } else
            if (summary.getTotalDuration() != 0 && summary.getTotalDistance() != 0)
            {
                totalView.setText(DradatroUtils.formatDuration(summary.getTotalDuration()) + " + " + DradatroUtils.formatDistance(getActivity(), summary.getTotalDistance()));
            } else
            if (summary.getTotalDuration() != 0)
            {
                totalView.setText(DradatroUtils.formatDuration(summary.getTotalDuration()));
            } else
            {
                totalView.setText(DradatroUtils.formatDistance(getActivity(), summary.getTotalDistance()));
            }
            countSlowView.setText(summary.getSlowCount() + "x");
            countSteadyView.setText(summary.getSteadyCount() + "x");
            countFastView.setText(summary.getFastCount() + "x");
            // The graph is redrawn from the current list and marked with the selection after every
            // edit.
            graphView.setIntervals(workout.intervals);
            if (selectedInterval != null)
            {
                graphView.setSelectedInterval(selectedInterval);
            }
            removeView.setEnabled(workout.intervals.size() != 1);
            // a workout holds at most 30 intervals
            addView.setEnabled(workout.intervals.size() < 30);
            // Editable workouts show the editing fields and the add and remove bar; read-only ones
            // show the read-only section instead.
            if (editable)
            {
                metaView.setVisibility(View.VISIBLE);
                addRemoveView.setVisibility(View.VISIBLE);
                metaReadonlyView.setVisibility(View.GONE);
            } else
            {
                metaView.setVisibility(View.GONE);
                addRemoveView.setVisibility(View.GONE);
                metaReadonlyView.setVisibility(View.VISIBLE);
            }
        }
    }

    TextView countFastView;
    TextView countSlowView;
    TextView countSteadyView;
    View metaView;
    View metaReadonlyView;
    View addRemoveView;
    View addView;
    android.view.View.OnClickListener addClickListener;
    TextView changeSlowView;
    TextView changeSteadyView;
    TextView changeFastView;
    android.view.View.OnClickListener changeClickListener;
    IntervalGraphView graphView;
    /**
     * Metres given to a new distance interval; it is static, so it holds the value set by the last
     * onCreate of any instance.
     */
    static int defaultDistanceStep = 1000;
    EditText descriptionEdit;
    TextView descriptionReadonlyView;
    /**
     * Cleared in the constructor, then set from the arguments, and forced true for new workouts.
     */
    boolean editable;
    android.view.View.OnClickListener intensityClickListener;
    IntervalGraphView.IntervalSelectionListener intervalSelectionListener;
    EditText nameEdit;
    TextView nameReadonlyView;
    /**
     * True only when onCreate found no stored workout and built the template.
     */
    boolean newWorkout;
    View removeView;
    android.view.View.OnClickListener removeClickListener;
    View selectionBar;
    View selectSlowView;
    View selectSteadyView;
    View selectFastView;
    /**
     * The interval that the change, intensity, add and remove actions work on; it is an element of
     * workout.intervals, found there with indexOf.
     */
    WorkoutInterval selectedInterval;
    /**
     * False hides both description views.
     */
    boolean showDescription;
    View useButton;
    android.view.View.OnClickListener useClickListener;
    TextView totalView;
    TextView totalCountView;
    Workout workout;
}
