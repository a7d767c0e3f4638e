/*
 * A lockable list preference whose selection dialog draws an icon beside each entry. The
 * constructor reads the icon array once into entryIcons. onPrepareDialogBuilder then swaps the
 * dialog's list for IconAdapter, which reuses the platform single-choice row and adds the icon
 * found at the same position.
 */
package syvavo.ironman3wp.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import syvavo.ironman3wp.R;

import valrarix._syvavo.preference.UpsellListPreference;

/**
 * A lockable list whose choices each show an icon, from the array named by the entryIcons
 * attribute (one drawable per entry, in the order of the entries).
 */
public class UpsellListPreferenceWithIcon extends UpsellListPreference
{
	/**
	 * Stays empty unless the constructor fills it, so a preference without entryIcons shows no
	 * icons.
	 */
	protected int[] entryIcons = new int[0];
	
	public UpsellListPreferenceWithIcon(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UpsellListPreferenceWithIcon);
		// 0 means the attribute was not given.
		int iconsResId = a.getResourceId(R.styleable.UpsellListPreferenceWithIcon_entryIcons, 0);
		// Only the id is needed, so the styled attributes are recycled before the icon array is
		// opened.
		a.recycle();
		
		if (iconsResId != 0)
		{
			TypedArray icons = context.getResources().obtainTypedArray(iconsResId);
			entryIcons = new int[icons.length()];
			for (int i = 0; i < entryIcons.length; i++)
			{
				// An item that is not a resource gives 0, which draws no icon.
				entryIcons[i] = icons.getResourceId(i, 0);
			}
			icons.recycle();
		}
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		// The parent's setup runs first; the list set below then takes the place of any list set
		// there.
		super.onPrepareDialogBuilder(builder);
		
		// The same single-choice list as ListPreference's, with an icon before each entry. A
		// choice is kept at once, as ListPreference does.
		builder.setSingleChoiceItems(new IconAdapter(getContext()), findIndexOfValue(getValue()), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String value = getEntryValues()[which].toString();
				// callChangeListener lets a listener veto the choice; on a veto the old value
				// stays, but the dialog still closes.
				if (callChangeListener(value))
				{
					setValue(value);
				}
				dialog.dismiss();
			}
		});
	}
	
	protected class IconAdapter extends ArrayAdapter<CharSequence>
	{
		public IconAdapter(Context context)
		{
			// Rows use the platform single-choice layout over the entries, so row n shows entry n.
			super(context, android.R.layout.select_dialog_singlechoice, android.R.id.text1, getEntries());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView view = (TextView) super.getView(position, convertView, parent);
			// Positions past the end of the icon array get 0, which means no icon, so a shorter
			// icon array does not throw.
			int icon = position < entryIcons.length ? entryIcons[position] : 0;
			view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
			// 8 dp between icon and text; at density 2.0 this is 16 px.
			view.setCompoundDrawablePadding((int) (8 * getContext().getResources().getDisplayMetrics().density));
			
			return view;
		}
	}
}
