/*
 * Shows the drawables in FakeNotifs.gallery as a grid dialog and reports the picked grid position
 * through OnConfirmListener when OK is pressed. choosenIconId holds that position and is shared by
 * the item click handler, the adapter's highlighting, and the save/restore pair
 * onSaveInstanceState and onCreate. A tap stores the new position and restyles only the old and
 * new cells, so the highlight moves without rebinding the grid. The constructor argument sets the
 * starting highlight, and a restored state overrides it in onCreate before the dialog is built.
 */
package com.elteria.fakenotifications.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elteria.fakenotifications.FakeNotifs;
import com.elteria.fakenotifications.R;

public class GalleryChooser extends DialogFragment {
	
	private static final String ACTIVE_POSITION_KEY = "active_position";
	
	private GridView iconsGrid;
	private FakeNotifs app;
	private GalleryAdapter adapter;
	/**
	 * Grid position of the highlighted icon, used as an index into FakeNotifs.gallery; 0 selects
	 * the first icon when nothing else is given.
	 */
	private int choosenIconId = 0;
	
	private OnConfirmListener listener;
	
	public GalleryChooser(){}
	
	public GalleryChooser(int currentSelection){
		choosenIconId = currentSelection;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        app = (FakeNotifs) getActivity().getApplicationContext();
        
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_gallery, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setView(dialogView)
        	.setCancelable(true)
        	.setTitle(R.string.choose_icon)
        	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
               		if(listener != null){
               			listener.onConfirm(choosenIconId);
               			dismiss();
               		}
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dismiss();
                }
            });
        
        iconsGrid = (GridView) dialogView.findViewById(R.id.gallery_grid);
        adapter = new GalleryAdapter(getActivity(), FakeNotifs.gallery);
       	iconsGrid.setAdapter(adapter);
       	iconsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// The old position is captured first so its cell can lose the highlight. styleIcon
				// compares against choosenIconId, so both updates must run after the assignment.
				// Example: moving from 2 to 5 clears cell 2's background and colors cell 5.
				int oldChoosen = choosenIconId;
				choosenIconId = pos;
				
				adapter.updateItem(oldChoosen);
				adapter.updateItem(choosenIconId);
			}
		});
       	
      	// Moves the grid's selection to the preselected position so that icon starts in view.
      	iconsGrid.setSelection(choosenIconId);
		
        return builder.create();
    }
	
	public void setOnConfirmListener(OnConfirmListener listener){
		this.listener = listener;
	}
	
	/**
	 * Binds each int in ids as an image resource, and positions double as item ids. The highlight
	 * is recomputed from the outer choosenIconId on every bind.
	 */
	class GalleryAdapter extends BaseAdapter{
		
		Context context;
		LayoutInflater inflater;
		int[] ids;

		public GalleryAdapter(Context context, int[] ids) {
			this.context = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.ids = ids;
		}
		
		@Override
		public int getCount() {
			return ids.length;
		}

		@Override
		public Object getItem(int pos) {
			return ids[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			View view = convertView;
			// A recycled cell is reused as it is. styleIcon below resets its background either
			// way, so a reused cell never keeps a stale highlight.
			if(view == null)
				view = inflater.inflate(R.layout.row_gallery, container, false);
			
			ImageView img = (ImageView) view.findViewById(R.id.img);
			
			styleIcon(img, position);
			
			img.setImageResource(ids[position]);
			
			return view;
		}
		
		// Restyles a single visible cell without rebinding the whole grid
		private void updateItem(int position){
			// getChildAt takes an index among visible children, so the absolute position is offset
			// by the first visible one. Example: with position 8 first visible, position 10 is
			// child 2. A cell scrolled off screen gives null and is skipped, and getView styles it
			// when it returns.
			View view = iconsGrid.getChildAt(position - iconsGrid.getFirstVisiblePosition());
			if(view != null){
				ImageView img = (ImageView) view.findViewById(R.id.img);
				styleIcon(img, position);
			}
		}

		private void styleIcon(ImageView img, int position) {
			// The highlighted cell gets colorSecondary. Every other cell gets an explicit
			// transparent background, so reused views are cleared.
			if(choosenIconId == position)
				img.setBackgroundColor(getResources().getColor(R.color.colorSecondary));
			else
				img.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
		
	}
	
	public interface OnConfirmListener{
		public void onConfirm(int iconId);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore the highlight after recreation.
		outState.putInt(ACTIVE_POSITION_KEY, choosenIconId);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			// Restored before onCreateDialog, which builds the grid around this position.
			choosenIconId = savedInstanceState.getInt(ACTIVE_POSITION_KEY);
		}
	}
	
}
