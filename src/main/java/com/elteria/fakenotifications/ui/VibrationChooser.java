/*
 * Lists the vibration patterns in FakeNotifs.vibrations as radio rows in a dialog. Tapping a row
 * plays that pattern as a preview, and OK reports the chosen index through OnConfirmListener.
 * chooseVibPattern is the single selection state: row taps write it, each row bind reads it to set
 * its radio, and onSaveInstanceState and onCreateDialog carry it across recreation. The
 * constructor argument only sets the initial choice.
 */
package com.elteria.fakenotifications.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elteria.fakenotifications.FakeNotifs;
import com.elteria.fakenotifications.R;

public class VibrationChooser extends DialogFragment {
	
	private static final String ACTIVE_PATTERN_KEY = "active_pattern";
	
	OnConfirmListener listener;
	
	/**
	 * Index into FakeNotifs.vibrations of the checked row.
	 */
	int chooseVibPattern = 0;
	
	ListView vibList;
	VibrationsAdapter adapter;
	
	FakeNotifs app;
	Vibrator vibrator;
	
	public VibrationChooser(){}
	
	public VibrationChooser(int currentSelection){
		chooseVibPattern = currentSelection;
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restored here because this runs before the list is bound, and binding reads the value.
        if(savedInstanceState != null) chooseVibPattern = savedInstanceState.getInt(ACTIVE_PATTERN_KEY);
        app = (FakeNotifs) getActivity().getApplicationContext();
        // One Vibrator is shared by every row's preview handler; Vibrator calls require the
        // VIBRATE permission.
        vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_vibrations, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setView(dialogView)
        	.setCancelable(true)
        	.setTitle(R.string.choose_pattern)
        	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
               		if(listener != null){
               			listener.onConfirm(chooseVibPattern);
               			dismiss();
               		}
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dismiss();
                }
            });
        
        vibList = (ListView) dialogView.findViewById(R.id.vib_list);
        adapter = new VibrationsAdapter(getActivity(), FakeNotifs.vibrations);
       	vibList.setAdapter(adapter);
       	vibList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
			}
		});
        
        return builder.create();
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreateDialog can read it back after recreation.
		outState.putInt(ACTIVE_PATTERN_KEY, chooseVibPattern);
	}
	
	public void setOnConfirmListener(OnConfirmListener listener){
		this.listener = listener;
	}
	
	public interface OnConfirmListener{
		public void onConfirm(int pattern);
	}
	
	class VibrationsAdapter extends BaseAdapter{
		
		Context context;
		LayoutInflater inflater;
		/**
		 * One long[] timing pattern per row, in the array form Vibrator.vibrate takes.
		 */
		long[][] vibr;

		public VibrationsAdapter(Context context, long[][] vibr) {
			this.context = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.vibr = vibr;
		}
		
		@Override
		public int getCount() {
			return vibr.length;
		}

		@Override
		public Object getItem(int pos) {
			return vibr[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup container) {
			View view = convertView;
			if(view == null)
				view = inflater.inflate(R.layout.row_vibration, container, false);
			
			RelativeLayout row = (RelativeLayout) view.findViewById(R.id.pattern_row);
			RadioButton btn = (RadioButton) view.findViewById(R.id.pattern_radio);
			TextView txt = (TextView) view.findViewById(R.id.pattern_text);
		
			// Both branches are needed because rows are recycled; without the else, a reused view
			// would keep its old check.
			if(chooseVibPattern == position)
				btn.setChecked(true);
			else
				btn.setChecked(false);
			
			// Labels are 1-based: position 0 shows the vibration_pattern_number string followed by
			// " 1".
			txt.setText(getResources().getString(R.string.vibration_pattern_number) + " " + (position + 1));
			
			// Selecting a row previews its pattern
			row.setOnClickListener(new View.OnClickListener() {
				// The click listener is set on the row layout and replaced on each bind, so it
				// always captures the row's current position.
				@Override
				public void onClick(View v) {
					chooseVibPattern = position;
					// Rebinding the visible rows unchecks the previous radio and checks this one.
					adapter.notifyDataSetChanged();
					// Cancelling first stops any preview still playing from an earlier tap. The
					// repeat index -1 plays the pattern once.
					vibrator.cancel();
					vibrator.vibrate((long[]) getItem(position), -1);
				}
			});
			
			return view;
		}
		
	}
}
