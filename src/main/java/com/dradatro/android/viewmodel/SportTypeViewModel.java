/*
 * Supplies the data behind a sport-type picker in two forms. An instance, bound through the gueei
 * binding library, fills three sections in its constructor: the current session's sport type,
 * every sport type of configuration group 1 sorted by name, and up to five most-used types read
 * from the content provider. Its CheckItem command writes the picked id back into the current
 * session. The static helpers instead build an AlertDialog whose list is ordered by sport-type
 * history. The only state CheckItem shares with the rest of the class is the dialog passed to
 * setDialog, which it closes on each pick.
 */
package com.dradatro.android.viewmodel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.data.SportType;
import com.dradatro.android.contentProvider.ContentProviderManager;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.roadbike.lite.R;

import gueei.binding.Command;
import gueei.binding.Observable;
import gueei.binding.collections.ArrayListObservable;
import gueei.binding.collections.TrackedCursorCollection;
import gueei.binding.cursor.IdField;
import gueei.binding.cursor.RowModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SportTypeViewModel
{

    /**
     * Set only through setDialog. CheckItem dismisses it before updating the session; while it is
     * still null the session is updated without closing anything.
     */
    Dialog dialog;

    /**
     * Called by the click handler built in getAllSportTypesDialog, with the dialog and the wrapper
     * at the clicked position.
     */
    public interface SelectedSportTypeListener
    {
        void onItemSelected(DialogInterface dialog, SportTypeWrapper sportTypeWrapper);
    }

    /**
     * Pairs a sport type id with its display name and a history priority. toString returns the
     * name, which the ArrayAdapter shows as the row text.
     */
    public static class SportTypeWrapper
    {

        /**
         * Priority of a sport type with no history entry; the comparator places such entries after
         * every entry that has a priority.
         */
        static final int NOT_IN_HISTORY = -1;
        private int sportTypeId;
        private String sportTypeString;
        private int priority;

        /**
         * Starts as NOT_IN_HISTORY; getAllSportTypesStringListPriority raises the priority
         * afterwards only when the history map has this id.
         */
        SportTypeWrapper(String sportTypeString, int sportTypeId)
        {
            this.sportTypeId = sportTypeId;
            this.sportTypeString = sportTypeString;
            this.priority = SportTypeWrapper.NOT_IN_HISTORY;
        }

        SportTypeWrapper(String sportTypeString, int sportTypeId, int priority)
        {
            this.sportTypeId = sportTypeId;
            this.sportTypeString = sportTypeString;
            this.priority = priority;
        }

        public int getSportTypeId()
        {
            return sportTypeId;
        }

        public String getSportTypeString()
        {
            return sportTypeString;
        }

        void setSportTypeId(int sportTypeId)
        {
            this.sportTypeId = sportTypeId;
        }

        void setSportTypeString(String sportTypeString)
        {
            this.sportTypeString = sportTypeString;
        }

        @Override
        public String toString()
        {
            return this.sportTypeString;
        }

        int getPriority()
        {
            return priority;
        }

        void setPriority(int priority)
        {
            this.priority = priority;
        }

        // Sport types with a history come first (higher priority first), the rest alphabetically
        private static class SportTypeComparator implements Comparator<SportTypeWrapper>
        {

            @Override
            public int compare(SportTypeWrapper object1, SportTypeWrapper object2)
            {

                // A history priority that equals -1 is treated here exactly like having no
                // history.
                if (object1.getPriority() == SportTypeWrapper.NOT_IN_HISTORY)
                {
                    if (object2.getPriority() == SportTypeWrapper.NOT_IN_HISTORY)
                    {
                        return object1.getSportTypeString().compareTo(object2.getSportTypeString());
                    }
                    else
                    {
                        return 1;
                    }
                }
                else
                {
                    if (object2.getPriority() == SportTypeWrapper.NOT_IN_HISTORY)
                    {
                        return -1;
                    }
                    else
                    {
                        // Higher priority sorts first: priorities 7 and 3 give 3 - 7 = -4, so the
                        // 7 entry comes before the 3 entry. Equal priorities fall back to the
                        // name.
                        int res = object2.getPriority() - object1.getPriority();
                        if (res == 0)
                        {
                            return object1.getSportTypeString().compareTo(object2.getSportTypeString());
                        }
                        else
                        {
                            return res;
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps its own reference to the list given to the superclass, so getItem returns the wrapper
     * at a position of that same sorted list.
     */
    static class SportTypeListAdapter extends ArrayAdapter<SportTypeWrapper>
    {
        private final List<SportTypeWrapper> items;

        public SportTypeListAdapter(Context context, int textViewResourceId, List<SportTypeWrapper> objects)
        {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public SportTypeWrapper getItem(int position)
        {
            return this.items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The superclass fills the row from the wrapper's toString. Only a TextView row has
            // its text colour forced to black; any other view is returned untouched.
            View v = super.getView(position, convertView, parent);
            if (v instanceof TextView)
            {
                ((TextView) v).setTextColor(Color.BLACK);
            }
            return v;
        }

    }

    /**
     * Kept as a String because it is appended straight into the sort clause of the query below.
     */
    private static final String NUMBER_OF_MOST_USED_SPORTTYPES = "5";

    /**
     * Filled once in the constructor with a single item: the session's sport type at that moment.
     */
    @SuppressWarnings("unchecked")
    public ArrayListObservable<SportTypeItemViewModel> SectionCurrent;
    /**
     * All sport types of configuration group 1, sorted by name before being added.
     */
    @SuppressWarnings("unchecked")
    public ArrayListObservable<SportTypeItemViewModel> SectionAll;
    /**
     * Rows come from the most-used query; the item's IdField named sportType lines up with the
     * sportType column of that projection.
     */
    @SuppressWarnings("unchecked")
    public TrackedCursorCollection<SportTypeItemViewModel> SectionMost;

    /**
     * True only when the most-used query returned at least one row; stays false when the query
     * returned null.
     */
    public Observable<Boolean> show;

    public Observable<Object> ClickedItem;

    public Command CheckItem;

    /**
     * Reads the current session view model several times, so DradatroViewModel must already
     * provide one when this runs.
     */
    @SuppressWarnings("unchecked")
    public SportTypeViewModel(Activity context)
    {
        SectionCurrent = new ArrayListObservable<SportTypeItemViewModel>(SportTypeItemViewModel.class);
        SectionAll = new ArrayListObservable<SportTypeItemViewModel>(SportTypeItemViewModel.class);
        SectionMost = new TrackedCursorCollection<SportTypeItemViewModel>(SportTypeItemViewModel.class);

        show = new Observable<Boolean>(Boolean.class, false);

        ClickedItem = new Observable<Object>(Object.class);

        CheckItem = new Command()
        {
            @Override
            public void Invoke(View owner, Object... args)
            {
                // args[0] is the bound SportTypeItemViewModel of the tapped row. A null item still
                // dismisses the dialog but leaves the session unchanged.
                SportTypeItemViewModel viewModel = (SportTypeItemViewModel) args[0];
                if (dialog != null)
                    dialog.dismiss();
                // The row id is held as a long and is narrowed to int for the session's sportType.
                if (viewModel != null)
                    DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.set(viewModel.Id.get().intValue());
            }
        };

        // Reads the current session's sport type twice: once for the id and once to resolve its
        // display name through SportType.getName.
        SectionCurrent.add(new SportTypeItemViewModel(DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get(), SportType.getName(
                context, DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get())));

        int[] types = ((DradatroConfiguration) ApplicationStatus.getInstance().getConfiguration()).getSportTypeArray(1);

        List<SportTypeItemViewModel> list = new ArrayList<SportTypeItemViewModel>();
        for (int i = 0; i < types.length; i++)
        {
            list.add(new SportTypeItemViewModel(types[i], SportType.getName(context, types[i])));
        }
        Collections.sort(list);
        SectionAll.addAll(list);

        // The projection counts rows per sport type. The sort clause "count desc limit 5" orders
        // by that count, highest first, and caps the result at five rows.
        Cursor query = context.getApplicationContext().getContentResolver().query(
                DradatroContentProvider.sportTypesPriorityUri,
                new String[]{"count(*) as count", "sportType"},
                null, null, "count desc limit " + NUMBER_OF_MOST_USED_SPORTTYPES);
        // With a null cursor, show stays false and SectionMost gets neither a cursor nor a
        // tracking URI.
        if (query != null)
        {
            // The cursor is tracked through the sessions URI, not the priority URI it was queried
            // from.
            Uri uri = DradatroContentProvider.sessionsUri;

            show.set(query.getCount() > 0);

            SectionMost.setCursor(query);
            SectionMost.setContentObserverTrackingUri(context, uri,
                    true);
        }

    }

    public void setDialog(Dialog dialog)
    {
        this.dialog = dialog;
    }

    /**
     * Row model shared by all three sections. The no-arg constructor leaves name null, while the
     * two-arg one sets the id and name directly.
     */
    public static class SportTypeItemViewModel extends RowModel implements Comparable<SportTypeItemViewModel>
    {

        public IdField Id = new IdField("sportType");
        private String name;

        public SportTypeItemViewModel()
        {

        }

        public SportTypeItemViewModel(int sportId, String name)
        {
            super();
            Id.set((long) sportId);
            this.name = name;
        }

        @Override
        public int compareTo(SportTypeItemViewModel arg0)
        {
            // When either name is null, the two items compare as equal (0).
            if (this.name != null && arg0.name != null)
            {
                return this.name.compareTo(arg0.name);
            }

            return 0;
        }

    }

    /**
     * Each sport type of the given group becomes a wrapper and takes its priority from the history
     * map, keyed by sport type id. The list is then sorted by SportTypeComparator. For example,
     * types A with priority 4, B with no entry and C with priority 9 end up ordered C, A, B.
     */
    public static List<SportTypeWrapper> getAllSportTypesStringListPriority(Context context, int sportTypeGroup)
    {
        Map<Integer, Integer> sportTypesHistory = ContentProviderManager.getInstance(context).getSportTypesHistory(-1);

        List<SportTypeWrapper> sportTypeList = new LinkedList<SportTypeWrapper>();
        DradatroConfiguration config = (DradatroConfiguration) ApplicationStatus.getInstance().getConfiguration();
        int[] sportTypes = config.getSportTypeArray(sportTypeGroup);
        for (int i = 0; i < sportTypes.length; i++)
        {
            int sportType = sportTypes[i];
            SportTypeWrapper wrapper = new SportTypeWrapper(SportType.getName(context, sportType), sportType);

            Integer sportTypePriority = sportTypesHistory.get(sportType);
            if (sportTypePriority != null)
            {
                wrapper.setPriority(sportTypePriority);
            }

            sportTypeList.add(wrapper);
        }

        Collections.sort(sportTypeList, new SportTypeWrapper.SportTypeComparator());

        return sportTypeList;
    }

    /**
     * Returns the created dialog without showing it. The cancel listener is optional, but
     * itemListener is called with no null check on each click.
     */
    public static AlertDialog getAllSportTypesDialog(Context context,
                                                     DialogInterface.OnCancelListener cancelListener, final SelectedSportTypeListener itemListener,
                                                     int sportTypeGroup)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.pick);
        if (cancelListener != null)
        {
            alertDialogBuilder.setOnCancelListener(cancelListener);
        }

        final SportTypeListAdapter adapter = new SportTypeListAdapter(context,
                android.R.layout.simple_list_item_1,
                SportTypeViewModel.getAllSportTypesStringListPriority(context, sportTypeGroup));
        alertDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // which is the clicked position, an index into the same priority-sorted list the
                // adapter was built from.
                SportTypeWrapper valueObject = adapter.getItem(which);
                itemListener.onItemSelected(dialog, valueObject);
            }
        });

        return alertDialogBuilder.create();
    }
}
