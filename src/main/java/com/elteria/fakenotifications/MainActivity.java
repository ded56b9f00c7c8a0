/*
 * Shows the stored fake notifications in a list, lets the user add, edit, duplicate, delete with
 * undo, and fire them, and loads large-icon thumbnails off the main thread. Data lives in the
 * shared `g` store inherited from the base activity. Each change there is followed by pointing
 * `mainAdapter.notifs` at a fresh `g.getNotifs()` array and calling `notifyDataSetChanged`.
 * Thumbnail decoding runs in `ThumbnailDecoder` tasks. An `AsyncDrawable` placed in the target
 * view ties each view to its latest task, so stale results are dropped, and finished bitmaps go
 * into the adapter's LRU cache keyed by notification id.
 */
package com.elteria.fakenotifications;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elteria.fakenotifications.data.Notif;
import com.elteria.fakenotifications.ui.PrioritySpinner;
import com.elteria.support.SupportAlertDialog;
import com.meg7.widget.CircleImageView;
import com.meg7.widget.CustomShapeImageView;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;

public class MainActivity extends BaseActivity {

	private CustomShapeImageView fab;
	private ImageView fabShadow;
	private View fabIcon;

	private Gson gson;
	private NotifsAdapter mainAdapter;
	private ListView mainList;
	
	private RelativeLayout mainLayout;
	
	private PrioritySpinner longClickSpinner;
	/**
	 * Position of the row last long-pressed, read by the long-click spinner listener to pick the
	 * notification to duplicate or delete.
	 */
	private int clickedNotif = -1;
	
	/**
	 * Target size in pixels for thumbnail downsampling; images whose longer side exceeds it are
	 * decoded with a larger sample size.
	 */
	private static final int THUMBNAIL_SIZE = 250;
	
	public static final int REQUEST_NEW = 10001;
	/**
	 * The edit request code is one above the new-notification code, so `onActivityResult` can tell
	 * the two flows apart.
	 */
	public static final int REQUEST_EDIT = REQUEST_NEW + 1;

	public static final String RESULT_DATA = "30000";
	public static final String RESULT_DATA_NOTIF_ID = "30001";
	public static final String RESULT_ACTION = "20000";
	public static final String RESULT_CREATED = "20001";
	public static final String RESULT_DELETED = "20002";
	public static final String RESULT_DUPLICATED = "20003";
	/**
	 * `RESULT_SAVED` has the same key string as `RESULT_CREATED`, so both names read and write the
	 * same extra.
	 */
	public static final String RESULT_SAVED = "20001";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		gson = new Gson();

		initToolbar(getString(R.string.app_name), true);
		// Passing whether this is a fresh start lets `initUI` hide the layout only then, so
		// `onStart` can fade it in.
		initUI(savedInstanceState == null);
		
		// Building the adapter in a posted runnable defers it until after the current lifecycle
		// callbacks; until it runs `mainAdapter` is null, and `onRefreshView` skips its work.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mainAdapter = new NotifsAdapter(MainActivity.this, g.getNotifs());
				mainList.setAdapter(mainAdapter);
			}
		}, 0);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent notifIntent = new Intent("android.intent.action.FN_NOTIF");
				notifIntent.putExtra("action", "add");
				startActivityForResultWithAnimation(notifIntent, REQUEST_NEW);
			}
		});
		
		longClickSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.long_click_action, android.R.layout.select_dialog_item));
		// This listener fires even when the same entry is picked again, so repeated long-press
		// actions always run. Entry 0 duplicates and entry 1 deletes the row stored in
		// `clickedNotif`.
		longClickSpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            	if (pos == 0) {
            		onDuplicate(mainAdapter.getItemId(clickedNotif));
				} else if (pos == 1) {
					onDelete(mainAdapter.getItemId(clickedNotif));
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
	}

	/**
	 * Initializes UI elements
	 */
	private void initUI(boolean onCreate) {
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

		fab = (CustomShapeImageView) findViewById(R.id.fab);
		fabShadow = (ImageView) findViewById(R.id.fab_shadow);
		fabIcon = findViewById(R.id.fab_icon);
		bindFabToSnackbar(fab, fabShadow, fabIcon);

		mainList = (ListView) findViewById(R.id.main_list);
		
		longClickSpinner = new PrioritySpinner(this, 0);
		
		// A fresh launch starts fully transparent and `onStart` animates it to opaque; a recreated
		// activity is shown at once.
		mainLayout.setAlpha(onCreate ? 0:1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fades the layout to full opacity over 500 ms; when it is already opaque this has no
		// visible effect.
		mainLayout.animate().alpha(1).setDuration(500).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list on every return to the foreground, so changes made in the editor screen
		// appear without any result handling.
		onRefreshView();
	}

	/**
	 * Replaces the adapter's array wholesale rather than patching it, so the list always mirrors
	 * the store's current order and contents.
	 */
	private void onRefreshView() {
		if (mainAdapter != null) {
			mainAdapter.notifs = g.getNotifs();
			mainAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Ensures that the last notification in list will
	 * be on the bottom of the list 
	 */
	private void scrollMainListToBottom() {
	    // Posting defers the selection until the list has laid out the newly added row; otherwise
	    // `getCount() - 1` could point past the rows yet drawn.
	    mainList.post(new Runnable() {
	        @Override
	        public void run() {
	        	// Select the last row so it will scroll into view...
	        	mainList.setSelection(mainAdapter.getCount() - 1);
	        }
	    });
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		switch (request) {
		case REQUEST_NEW:
			if (result == RESULT_OK) {
				showSnackbar(getString(R.string.notif_saved), SNACKBAR_LENGTH_SHORT);
				scrollMainListToBottom();
			}
			break;
		case REQUEST_EDIT:
			if (result == RESULT_OK) {
				// The checks run in a fixed order: saved, then deleted, then duplicated. Only the
				// first true flag acts, and a missing id falls back to -1.
				if (data.getBooleanExtra(RESULT_SAVED, false)) {
					// The edit may have changed the picture, so its cached thumbnail is dropped.
					mainAdapter.imagesCache.remove(data.getLongExtra(RESULT_DATA_NOTIF_ID, -1));
					showSnackbar(getString(R.string.notif_saved), SNACKBAR_LENGTH_SHORT);
				} else if (data.getBooleanExtra(RESULT_DELETED, false)) {
					deleteNotif(data.getLongExtra(RESULT_DATA_NOTIF_ID, -1));
				} else if (data.getBooleanExtra(RESULT_DUPLICATED, false)) {
					duplicateNotif(data.getLongExtra(RESULT_DATA_NOTIF_ID, -1));
				}
			}
			break;
		default:
			super.onActivityResult(request, result, data);
			break;
		}
	}

	
	/**
	 * Triggers the dialog asking user if he wants to duplicate
	 *  the desired notification.
	 * 
	 * @param notifId - duplicating notification
	 */
	private void onDuplicate(final long notifId) {
		SupportAlertDialog dialog = new SupportAlertDialog();
		dialog
		.setContext(this)
		.setCancelableState(true)
		.setTitle(R.string.duplicate_notif_warning)
		.setMessage(R.string.duplicate_notif_message)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				duplicateNotif(notifId);
			}
		})
		.setNegativeButton(android.R.string.cancel, null);
		dialog.show(getSupportFragmentManager());
	}
	
	/**
	 * Implementation of initiated duplication command
	 * @param notifId - duplicating notification
	 */
	private void duplicateNotif(long notifId) {
		// The copy gets a new id taken from the current time in milliseconds, so it does not
		// collide with the source's id in the store or the thumbnail cache.
		Notif newNotif = g.getNotif(notifId).clone();
		newNotif.setId(Calendar.getInstance().getTimeInMillis());
		g.addNotif(newNotif);
		// The copy is added to the in-memory store and then persisted, and only afterwards is the
		// adapter array reloaded so the new row shows.
		g.saveNotif(newNotif);
		
		mainAdapter.notifs = g.getNotifs();
		mainAdapter.notifyDataSetChanged();
		showSnackbar(getString(R.string.notif_duplicated), SNACKBAR_LENGTH_LONG);
	}
	
	/**
	 * Triggers the dialog asking user if he wants to delete
	 *  the desired notification.
	 * 
	 * @param notifId - deleting notification
	 */
	private void onDelete(final long notifId) {
		SupportAlertDialog dialog = new SupportAlertDialog();
		dialog
		.setContext(this)
		.setCancelableState(true)
		.setTitle(R.string.delete_notif_warning)
		.setMessage(R.string.delete_notif_message)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteNotif(notifId);
			}
		})
		.setNegativeButton(android.R.string.cancel, null);
		dialog.show(getSupportFragmentManager());
	}
	
	/**
	 * Implementation of initiated deleting command.
	 * 
	 * @param notifId - deleting notification
	 */
	private void deleteNotif(long notifId) {
		// The notification is serialized before deletion because the undo action rebuilds it from
		// this JSON once the store no longer holds it.
		final String notifJson = gson.toJson(g.getNotif(notifId));

		// The second argument is passed as true to the store's delete; the list is then reloaded
		// from the store.
		g.deleteNotif(g.getNotif(notifId), true);
		mainAdapter.notifs = g.getNotifs();
		mainAdapter.notifyDataSetChanged();

		onDeleteSnackbar(notifJson);
	}
	
	/**
	 * Creates and triggers 'Undo' snackbar.
	 * 
	 * @param notifJson - serialized notification for restoring purposes
	 */
	private void onDeleteSnackbar(final String notifJson) {
		showSnackbar(getString(R.string.notif_deleted), SNACKBAR_LENGTH_LONG, getString(R.string.undo), new ActionClickListener() {				
			@Override
			public void onActionClicked(Snackbar snackbar) {
				onUndo(notifJson);
			}
		});
	}
	
	/**
	 * Restores a deleted notification from its serialized form.
	 */
	private void onUndo(final String notifJson) {
		// Rebuilds the notification with the field values captured at deletion time, then adds and
		// persists it just as a duplicate is.
		Notif notif = gson.fromJson(notifJson, Notif.class);

		g.addNotif(notif);
		g.saveNotif(notif);

		onRefreshView();
		mainList.post(new Runnable() {			
			@Override
			public void run() {
				// Posted so the scroll runs after the refreshed list has its new row; scrolling to
				// the count moves to the end, where `addNotif` is expected to have placed it.
				mainList.smoothScrollToPosition(mainList.getCount());
			}
		});
	}
	
	/**
	 * User initiated displaying all notifications.
	 */
	private void onDisplayAll() {
		// Works on a copy of the store's array so the loop is not tied to the store's own array.
		Notif[] notifs = g.getNotifs().clone();
		if (notifs == null || notifs.length == 0)
			return;
		
		for (Notif notif:notifs) {
			g.addToNotifManager(notif);
		}
		// With a positive delay, the notifications are not shown at once, so a snackbar tells the
		// user they will appear later.
		if (g.getNotifDelay() > 0) {
			showSnackbar(getString(R.string.notifs_started_with_delay), SNACKBAR_LENGTH_SHORT);
			
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_display_all:
			onDisplayAll();
			break;
		case R.id.action_settings:
			startActivity(new Intent("android.intent.action.FN_SETTINGS"));
			overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay);
			break;
		default:
			break;
		}
		
		// Super is always called after handling, even for items this switch already consumed.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Adapter of fake notifications list.
	 */
	class NotifsAdapter extends BaseAdapter {
		private Notif[] notifs;
		private Context context;
		private LayoutInflater inflater;
		
		/**
		 * Thumbnail cache keyed by notification id, so a duplicate with a new id gets its own
		 * entry; a saved edit drops its entry.
		 */
		private LruCache<Long, Bitmap> imagesCache;

		public NotifsAdapter(Context context, Notif[] notifs) {
			this.context = context;
			this.notifs = notifs;
			
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Get max available VM memory, exceeding this amount will throw an OutOfMemory exception
			// Stored in kilobytes as LruCache takes an int in its constructor
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			// Use 1/12th of the available memory for this memory cache
			final int cacheSize = maxMemory / 12;
			
			// `sizeOf` returns kilobytes, so the cache limit above and the entry sizes use the
			// same unit.
			imagesCache = new LruCache<Long, Bitmap>(cacheSize) {
		        @Override
		        protected int sizeOf(Long key, Bitmap bitmap) {
		            // The cache size will be measured in kilobytes rather than number of items
		            return bitmap.getByteCount() / 1024;
		        }
		    };
		}
		
		@Override
		public int getCount() {
			return notifs.length;
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end return null instead of throwing, though `getItemId`
			// indexes the array directly.
			return position < getCount() ? notifs[position] : null;
		}
		
		@Override
		public long getItemId(int position) {
			return notifs[position].getId();
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final Notif notif = (Notif) getItem(position);
			View view;

			// Rows are recycled, so every image view below is set on every pass; otherwise a
			// reused row would keep the previous notification's images.
			if (convertView != null) {
				view = convertView;
			} else {
				view = inflater.inflate(R.layout.row_notif, parent, false);
			}

			TextView title = (TextView) view.findViewById(R.id.notif_title);
			TextView descr = (TextView) view.findViewById(R.id.notif_descr);
			TextView priority = (TextView) view.findViewById(R.id.notif_priority);
			ImageView icon = (ImageView) view.findViewById(R.id.notif_icon);
			final CircleImageView bg = (CircleImageView) view.findViewById(R.id.notif_icon_bg);
			final ImageView largeIcon = (ImageView) view.findViewById(R.id.notif_icon_large);

			title.setText(notif.getTitle());
			descr.setText(getDescriptionText(notif.getDescription()));
			// The stored priority is used directly as an index into the `priorities` string array,
			// so it must lie within that array's bounds.
			priority.setText(new StringBuilder(getResources().getString(R.string.priority)).append(": ").append(getResources().getStringArray(R.array.priorities)[notif.getPriority()]).toString());

			if (notif.hasLargeImage()) {
				// A cache hit sets the bitmap right away. A circular icon goes into `bg` and a
				// square one into `largeIcon`.
				if (isInCache(notif.getId())) {
					Bitmap bitmap = getCache(notif.getId());
					if (notif.isLargeIconCirlce()) {
						bg.setImageBitmap(bitmap);
					} else {
						largeIcon.setImageBitmap(bitmap);
					}
				} else if (cancelPotentialWork(notif.getId(), bg)) {
					ThumbnailDecoder task = new ThumbnailDecoder(notif.isLargeIconCirlce() ? bg : largeIcon);
					final AsyncDrawable asyncDrawable =
							new AsyncDrawable(getResources(), null, task);
					if (notif.isLargeIconCirlce()) {
						bg.setImageDrawable(asyncDrawable);
					} else {
						largeIcon.setImageDrawable(asyncDrawable);
					}
					task.execute(notif);
				}
				// Whichever of `bg` and `largeIcon` does not show the picture is cleared to
				// transparent, together with the small icon, so nothing from a recycled row shows
				// through.
				ColorDrawable transparent = new ColorDrawable(getResources().getColor(R.color.transparent));
				if (!notif.isLargeIconCirlce()) {
					bg.setImageDrawable(transparent);
				} else {
					largeIcon.setImageDrawable(transparent);
				}
				icon.setImageDrawable(transparent);
			} else {
				// Set default image
				icon.setImageResource(FakeNotifs.gallery[notif.getIconId()]);
				// The gallery icon is tinted black or white by the brightness of the chosen color,
				// and the circle behind it is filled with that color.
				icon.setColorFilter(getContrastColor(notifs[position].getIconColor()));
				bg.setImageDrawable(new ColorDrawable(notifs[position].getIconColor()));
				largeIcon.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
			}

			ImageView display = (ImageView) view.findViewById(R.id.notif_activate);
			display.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pushes only this row's notification to the notification manager; the
					// snackbar explains a delayed appearance just as `onDisplayAll` does.
					g.addToNotifManager(notifs[position]);
					if (g.getNotifDelay() > 0)
						showSnackbar(getString(R.string.notif_started_with_delay), SNACKBAR_LENGTH_SHORT);
				}
			});

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent notifIntent = new Intent("android.intent.action.FN_NOTIF");
					notifIntent.putExtra("action", "edit");
					// The id is read from the adapter at click time and passed to the editor,
					// whose result comes back through `REQUEST_EDIT`.
					notifIntent.putExtra("id", ((Notif) mainAdapter.getItem(position)).getId());
					startActivityForResultWithAnimation(notifIntent, REQUEST_EDIT);
				}
			});

			view.setOnLongClickListener(new View.OnLongClickListener() {				
				@Override
				public boolean onLongClick(View v) {
					// Stores the position before opening the spinner's dialog, because the
					// selection listener reads `clickedNotif` to find the target row.
					clickedNotif = position;
					longClickSpinner.performClick();
					return true;
				}
			});

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				fixRipple(view);
			}

			return view;
		}

		private CharSequence getDescriptionText(String description) {
			if (description == null || description.equals(""))
				return strUtils.italic(getResources().getString(R.string.no_description));
			return description;
		}

		/**
		 * Returns Black or White color integer which holds the best contrast on the given color.
		 */
		private int getContrastColor(int color) {
			// Pulls the red, green and blue bytes out of the ARGB int.
			int r = (color >> 16) & 0xFF;
			int g = (color >> 8) & 0xFF;
			int b = (color >> 0) & 0xFF;
			// Integer division runs before the result is widened to double. Example: white
			// (255,255,255) gives 255000 / 1000 = 255, above 186, so black is returned; pure red
			// gives 76, so white.
			double Y = (299 * r + 587 * g + 114 * b) / 1000;
			return (Y > 186) ? getResources().getColor(R.color.Black) : getResources().getColor(R.color.White);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row reports disabled, so the list adds no selection highlight of its own; taps
			// reach the row's own click listeners set in `getView`.
			return false;
		}

		/**
		 * Fixes undesired ripple effect for android's version lollipop.
		 */
		private void fixRipple(View view) {
			view.findViewById(R.id.activatedIndicator).setVisibility(View.GONE);
		}
		
		public void addToCache(Long key, Bitmap bitmap) {
			// Only the first bitmap for an id is stored; a later decode for the same id leaves the
			// cached one in place.
			if (!isInCache(key)) {
				imagesCache.put(key, bitmap);
			}
		}
		
		private boolean isInCache(Long key) {
		    // `get` also counts as a use, moving the entry to most recent in LRU order.
		    return imagesCache.get(key) != null;
		}
		
		private Bitmap getCache(Long key) {
		    return imagesCache.get(key);
		}
	}
	
	/**
	 * The actual {@code AsyncTask} that will asynchronously process the image.
	 */
	class ThumbnailDecoder extends AsyncTask<Notif, Void, Bitmap> {
		/**
		 * Held weakly so a pending decode does not keep a discarded row view in memory.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private Notif notif = null;
		
		public ThumbnailDecoder(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Notif... params) {
			notif = params[0];
			
			// The large-icon value is treated as a file path; a missing file yields null and
			// nothing is drawn.
			File file = new File(notif.getLargeIconUri());
			if (!file.exists())
				return null;

			try {
				FileInputStream input = new FileInputStream(file);

				BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
				onlyBoundsOptions.inJustDecodeBounds = true;
				// The first pass reads only the dimensions, which consumes the stream, so a new
				// stream is opened for the real decode.
				BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
				input.close();

				// A width or height of -1 means the file could not be read as an image.
				if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
					return null;

				int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

				// The ratio is an integer quotient. Example: a 1000-pixel side gives 1000 / 250 =
				// 4, and a 900-pixel side gives 3; anything at or under 250 uses 1.0.
				double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;

				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// Example: ratio 3 becomes sample size 2, so a 900-pixel side decodes at 450.
				bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
				input = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
				input.close();
				int dimension = Math.min(bitmap.getWidth(), bitmap.getHeight());
				// Crops a centered square whose side is the shorter decoded dimension, giving a
				// square thumbnail for both icon shapes.
				return ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension);
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Finds the corresponding power of two to the provided ratio.
		 */
		private int getPowerOfTwoForSampleRatio(double ratio) {
			// Rounds the ratio down to the nearest power of two, and a ratio below 1 gives 1.
			// Examples: 4 gives 4, 3 gives 2, and 7 gives 4.
			int k = Integer.highestOneBit((int) Math.floor(ratio));
			if (k == 0)
				return 1;
			else
				return k;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task drops its result, so a row rebound to another notification never
			// receives it.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final ThumbnailDecoder bitmapWorkerTask =
						getThumbnailDecoder(imageView);
				// The bitmap is applied and cached only if the view still exists and its drawable
				// still points to this task. A newer binding replaces that drawable, so its result
				// wins.
				if (this == bitmapWorkerTask && imageView != null) {
					imageView.setImageBitmap(bitmap);
					mainAdapter.addToCache(notif.getId(), bitmap);
				}
			}
		}
		
		public long getId() {
			// Returns -1 until `doInBackground` has recorded the notification.
			return notif != null ? notif.getId():-1;
		}
	}
	
	/**
	 * Returns true when a new decode should start. That happens if the view has no task, or its
	 * task is for a different id, in which case that task is cancelled first. Returns false when
	 * the same id is already being decoded for this view.
	 */
	public boolean cancelPotentialWork(long data, ImageView imageView) {
		boolean start = true;
	    ThumbnailDecoder bitmapWorkerTask = getThumbnailDecoder(imageView);

	    if (bitmapWorkerTask != null) {
	        final long bitmapData = bitmapWorkerTask.getId();
	        // If bitmapData is not yet set or it differs from the new data
	        if (bitmapData == 0 || bitmapData != data) {
	            // Cancel previous task
	            bitmapWorkerTask.cancel(true);
	        } else {
	            // The same work is already in progress
	            start = false;
	        }
	    }
	    return start;
	}
	
	/**
	 * Returns null unless the view's current drawable is an `AsyncDrawable`, which is how a
	 * finished or unrelated image is told apart from a pending decode.
	 */
	private ThumbnailDecoder getThumbnailDecoder(ImageView imageView) {
	   if (imageView != null) {
	       final Drawable drawable = imageView.getDrawable();
	       if (drawable instanceof AsyncDrawable) {
	           final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	           return asyncDrawable.getBitmapWorkerTask();
	       }
	    }
	    return null;
	}
	
	/**
	 * A custom Drawable that will be attached to the imageView while the work is in progress.
	 * Contains a reference to the actual worker task, so that it can be stopped if a new binding is
	 * required, and makes sure that only the last started worker task can bind its result.
	 */
	class AsyncDrawable extends BitmapDrawable {
	    /**
	     * Weak so the placeholder does not keep a finished or abandoned task alive;
	     * `getBitmapWorkerTask` then returns null.
	     */
	    private final WeakReference<ThumbnailDecoder> decoderReference;

	    public AsyncDrawable(Resources res, Bitmap bitmap,
	            ThumbnailDecoder decoder) {
	        super(res, bitmap);
	        this.decoderReference = new WeakReference<ThumbnailDecoder>(decoder);
	    }

	    public ThumbnailDecoder getBitmapWorkerTask() {
	        return decoderReference.get();
	    }
	}
}
