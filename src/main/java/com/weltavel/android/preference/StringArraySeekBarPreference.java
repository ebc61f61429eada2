/*
 * Dialog preference that picks one item from a string array with a seek bar. The constructor reads
 * the label array (entries), the stored-value array (entryValues) and the default from
 * android-namespace XML attributes. The two arrays are indexed in parallel, so they need equal
 * lengths. Each time the dialog opens, onCreateDialogView shows the label and places the bar at
 * the stored value's index. Every later bar movement immediately stores the matching entryValue,
 * updates the summary and notifies change listeners. The OK button only dismisses the dialog.
 */
package com.weltavel.android.preference;

import android.app.Dialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradatro.android.roadbike.lite.R;

public class StringArraySeekBarPreference
    extends DialogPreference
    implements SeekBar.OnSeekBarChangeListener
{
    private SeekBar seekBar;
    private TextView valueText;
    private Context context;

    private String persistedValue;
    private String defaultValue;
    private String[] entries;
    private String[] entryValues;

    /**
     * Stays 0 when the stored value matches no entryValue, so the first entry is shown.
     */
    private int selectedIndex = 0;

    public StringArraySeekBarPreference(Context context, AttributeSet attrs) 
    { 
        super(context,attrs,0); 
        this.context = context;

        String ns="http://schemas.android.com/apk/res/android";
        // A missing attribute gives resource id 0, which getStringArray cannot resolve, so both
        // array attributes are required.
        int entriesResource = attrs.getAttributeResourceValue(ns, "entries", 0);
        entries = context.getResources().getStringArray(entriesResource);

        int entryValuesResource = attrs.getAttributeResourceValue(ns, "entryValues", 0);
        entryValues = context.getResources().getStringArray(entryValuesResource);

        defaultValue = attrs.getAttributeValue(ns, "defaultValue");
    }

    @Override 
    protected View onCreateDialogView() 
    {
        int p=6;
        LayoutParams params;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(p,p,p,p);
        params = new LayoutParams( 500, LayoutParams.FILL_PARENT );
        layout.setLayoutParams(params);

        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER_HORIZONTAL);
        valueText.setTextSize(32);
        params = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
        valueText.setPadding(p,p,p,p);
        layout.addView(valueText, params);

        // Read on every dialog open so the bar starts from the latest stored value, or from the
        // XML default when nothing is stored.
        persistedValue = getPersistedString(defaultValue);
        updateSelectedIndex();

        valueText.setText(entries[selectedIndex]);

        seekBar = new SeekBar(context);

        layout.addView(new View(context), new LayoutParams(500,1));
        layout.addView(seekBar, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setPadding(p,p,p,p);

        Button okButton = new Button(context);


        okButton.setOnClickListener(new View.OnClickListener() {
            final StringArraySeekBarPreference preference = StringArraySeekBarPreference.this;

            @Override
            public void onClick(View v) {
                final Dialog dialog = preference.getDialog();
                if (null != dialog) dialog.dismiss();
            }
        });
        okButton.setText(context.getString(R.string.ok));
        layout.addView(okButton, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));


        // Progress then runs from 0 to length-1 and doubles as the array index; with 3 entries the
        // max is 2.
        seekBar.setMax(entries.length-1);
        seekBar.setProgress(selectedIndex);

        // The listener is attached after setProgress, so the initial positioning does not persist
        // anything or fire change listeners.
        seekBar.setOnSeekBarChangeListener(this);

        return layout;
    }

    /**
     * Linear search where the first match wins; with no match, selectedIndex keeps its previous
     * value.
     */
    private void updateSelectedIndex() {
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].equals(persistedValue)) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * Called for every step, including while dragging, so each intermediate value is stored
     * without pressing OK.
     */
    public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch)
    {
        selectedIndex = newValue;
        valueText.setText(entries[selectedIndex]);
        // When the preference does not persist, for example because it has no key, only the label
        // in the dialog changes. Otherwise persistString runs before callChangeListener and
        // regardless of its result.
        if (shouldPersist()) {
            setSummary(entries[selectedIndex]);
            persistString(entryValues[selectedIndex]);
            callChangeListener(entryValues[selectedIndex]);
        }
    }

    public void onStartTrackingTouch(SeekBar seek){}
    public void onStopTrackingTouch(SeekBar seek) {}

}
