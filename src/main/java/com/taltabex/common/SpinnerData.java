/*
 * Ties a Spinner, found by id under a parent view, to an integer preference under name that holds
 * the selected position. The spinner is looked up again on every call; LoadValue and SetListener
 * do nothing while parent is null, and the other lookups need it set. Setters return this for
 * chaining, as in LoadValue().SetListener(l).
 */
package com.taltabex.common;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public class SpinnerData
{
	public final int id;
	public final String name;
	private SharedPreferences prefs;
	private View parent;

    /**
     * -1 means no previous value; the constructor and SetListener reset it, and only
     * SetPreviousValue sets it.
     */
    private int previousValue;
	public final int defaultValue;

    public SpinnerData(int id, String name,View parent,int defaultValue,SharedPreferences prefs)
    {
        this.id = id;
        this.name = name;
        this.defaultValue = defaultValue;
        this.previousValue = -1;
        this.prefs = prefs;
		this.parent = parent;
    }

	public int GetSelection()
	{
		return ((Spinner) parent.findViewById(id)).getSelectedItemPosition();
	}

	public Spinner GetSpinner()
	{
		return (Spinner) parent.findViewById(id);
	}

	public SpinnerData LoadValue()
    {
		if(parent==null)
			return this;
        Spinner spinner = (Spinner) parent.findViewById(id);
        // Falls back to defaultValue when the key is absent.
        int val = prefs.getInt(name, defaultValue);
        spinner.setSelection(val);
        return this;
    }

    public boolean SaveValue()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, ((Spinner)parent.findViewById(id)).getSelectedItemPosition());
        return editor.commit();
    }

    public SpinnerData SetParent(View parent)
    {
        this.parent = parent;
        return this;
    }

    public SpinnerData SetListener(AdapterView.OnItemSelectedListener listener)
    {
		if(parent==null)
			return this;
        Spinner spinner = (Spinner) parent.findViewById(id);
        spinner.setOnItemSelectedListener(listener);
		previousValue = -1;
        return this;
    }

	/**
	 * Replays the current selection to the listener with a null view and row id 0, so the listener
	 * must not rely on those.
	 */
	public SpinnerData FireListener()
	{
		Spinner spinner = (Spinner) parent.findViewById(id);
		if (spinner.getOnItemSelectedListener()!=null)
			spinner.getOnItemSelectedListener().onItemSelected(spinner,null,spinner.getSelectedItemPosition(),0);
		return this;
	}

    public void SetPreviousValue(int val)
    {
        previousValue = val;
    }

    public int GetPreviousValue()
    {
        return previousValue;
    }
}
