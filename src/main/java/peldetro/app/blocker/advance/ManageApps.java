/*
 * Lets the user tick installed launchable apps in a checkbox grid and save their package names to
 * the private file apps.shiv, which AllApps reads to decide what to hide. onCreate loads mAppList
 * in an AsyncTask, then binds TableView, which reads mAppList and the parallel array mStarStates
 * by position. CheckedChangeListener writes each checkbox change back into mStarStates, and
 * onSaveInstanceState keeps that array across recreation. The save button collects ticked apps
 * into multiSelectData and writes them; unselectAll then clears every tick and reloads the grid.
 * Row icons come from a static cache that getAppIcon fills on first use.
 */
package peldetro.app.blocker.advance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("WrongConstant")
public class ManageApps extends AppCompatActivity {

	private GridView gridview;
	/**
	 * One listener serves every row's checkbox; it finds the row by position, so it keeps no state
	 * of its own.
	 */
	private CompoundButton.OnCheckedChangeListener mStarCheckedChangeListener = new CheckedChangeListener();
	/**
	 * Ticked state for each app, indexed like mAppList; null until the list has loaded.
	 */
	private boolean[] mStarStates = null;
	private static final String STAR_STATES = "mylist:star_states";

	private static ProgressDialog mDialog = null;
	/**
	 * TableView is built over this same static list, so clearing it empties the grid's data.
	 */
	private static ArrayList<ApplicationInfo> mAppList = null;
	private static ArrayList<ApplicationInfo> multiSelectData = null;

	/**
	 * Scratch fields that getView overwrites for each row it draws.
	 */
	private static ApplicationInfo apkinfo = null;
	private static PackageInfo packageInfo = null;
	private static PackageManager mPackMag = null;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Gives the icon cache a new, empty map before any row asks for an icon.
		initializeDrawable();
		setContentView(R.layout.appmanager);

		findViewById(R.id.backup_button_all);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setBackgroundResource(R.drawable.griditem);

		// The static lists are replaced on each creation, dropping entries left by an earlier
		// instance.
		mAppList = new ArrayList<ApplicationInfo>();
		multiSelectData = new ArrayList<ApplicationInfo>();
		mPackMag = getPackageManager();

		registerForContextMenu(gridview);

		new AsyncTask<String[], Long, Long>() {
			@Override
			protected void onPreExecute() {
				getOverflowMenu();
			}

			@Override
			protected Long doInBackground(String[]... params) {
				// Fills mAppList off the UI thread; the grid is bound only afterwards, in
				// onPostExecute.
				get_downloaded_apps();
				return null;
			}

			@Override
			protected void onPostExecute(Long result) {
				gridview.setAdapter(new TableView());
				// A restored array is used as saved. Otherwise, as when the screen turned before the
				// list loaded, every app starts unchecked.
				if (savedInstanceState != null && savedInstanceState.getBooleanArray(STAR_STATES) != null) {
					mStarStates = savedInstanceState.getBooleanArray(STAR_STATES);
				} else {
					mStarStates = new boolean[mAppList.size()];
				}
				// Fast scrolling is on only past 40 apps: 41 apps turn it on, 40 leave it off.
				if (mAppList.size() > 40) {
					gridview.setFastScrollEnabled(true);
				} else {
					gridview.setFastScrollEnabled(false);
				}
			}
		}.execute();

	}

	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Through reflection, clears ViewConfiguration's private sHasPermanentMenuKey, so the
			// device is treated as having no hardware menu key and the action bar shows its
			// overflow button.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			// Any failure, such as the field not existing, is printed, and the menu is left as it
			// is.
			ex.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores null if the list has not loaded yet; onCreate then builds a fresh array.
		outState.putBooleanArray(STAR_STATES, mStarStates);
	}

	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener

	{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Maps the checkbox back to its row; INVALID_POSITION means the view is not in a shown
			// row, and the change is not recorded.
			int position = gridview.getPositionForView(buttonView);

			if (position != GridView.INVALID_POSITION) {
				mStarStates[position] = isChecked;
			}
		}

	}

	public void refreshList() {
		mAppList.clear();
		// Reloads on the calling thread, unlike the first load in onCreate.
		get_downloaded_apps();
		gridview.setAdapter(new TableView());
	}

	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.backup_button_all: {
			multiSelectData.clear();
			// multiSelectData is cleared first, so it ends holding exactly the checked apps; none
			// while the list is still loading.
			for (int i = 0; mStarStates != null && i < mAppList.size(); i++) {
				if (mStarStates[i]) {
					multiSelectData.add(mAppList.get(i));
				} else if (!mStarStates[i]) {
					multiSelectData.remove(mAppList.get(i));
				}
			}

			// With nothing ticked the file is not written, so an earlier save stays in force.
			if (multiSelectData.size() <= 0 || multiSelectData == null) {
				Toast.makeText(this, getString(R.string.noapps), Toast.LENGTH_SHORT).show();
			} else
			{
				StringBuffer responseText = new StringBuffer();

				for (int i = 0; i < multiSelectData.size(); i++) {
					mStarStates[mAppList.indexOf(multiSelectData.get(i))] = true;
					// Each name is preceded by a newline, so the file opens with an empty line and
					// then holds one package per line; two apps give three lines.
					responseText.append("\n" + multiSelectData.get(i).packageName);
				}
				try {
					// MODE_PRIVATE replaces earlier contents, so the file lists just this
					// selection; try-with-resources closes the stream even when the write fails.
					try (FileOutputStream fos = openFileOutput("apps.shiv", MODE_PRIVATE)) {
						fos.write(responseText.toString().getBytes());
					}
					Toast.makeText(getApplicationContext(), " saved", Toast.LENGTH_LONG).show();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), " not saved", Toast.LENGTH_LONG).show();
					break;
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), " not saved", Toast.LENGTH_LONG).show();
					break;
				}
				// Clears all checks and reloads after writing; a failed write keeps them for another try.
				unselectAll();

			}
			break;
		}
		}
	}

	protected void onListItemClick(ListView lv, View v, int position, long id) {

		// The holder set as the row tag in getView; toggling its box fires CheckedChangeListener,
		// which records the new state.
		ViewHolder viewHolder = (ViewHolder) v.getTag();

		if (viewHolder.getCheckBox().isChecked()) {
			viewHolder.getCheckBox().setChecked(false);
		} else {
			viewHolder.getCheckBox().setChecked(true);
		}

	}

	private void get_downloaded_apps() {

		// GET_UNINSTALLED_PACKAGES also returns packages removed with their data kept; only those
		// with a launch intent are listed.
		List<ApplicationInfo> appList = mPackMag.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (ApplicationInfo pn : appList) {
			if (mPackMag.getLaunchIntentForPackage(pn.packageName) != null) {
				mAppList.add(pn);
				// This app's own package is added and then taken out, so it never appears as a
				// choice.
				if (pn.packageName.equals("peldetro.app.blocker.advance")) {
					mAppList.remove(pn);
				}
			}
		}

		// Sorted by label, the order TableView shows and mStarStates follows.
		Collections.sort(mAppList, new ApplicationInfo.DisplayNameComparator(mPackMag));
	}
	
	
	 /**
	  * Picks the largest unit whose power of 1024 the value exceeds, checking from EB down to KB.
	  * For 5,000,000 bytes, 1024^3 is too big but 1024^2 = 1,048,576 fits, giving 5,000,000 /
	  * 1,048,576 = 4.77, shown as "4.8 MB".
	  */
	 public String getAsString(long bytes)
	    {
	        String[] units = new String[] { "B", "KB", "MB", "GB", "TB", "PB", "EB" };
	        for (int i = 6; i > 0; i--) 
	        {
	        	if (bytes > Math.pow(1024, i))
	        	{
	        		return String.format("%3.1f %s", (bytes / Math.pow(1024, i)), units[i]);
	        		
	        	}
	        }
	        // At most 1024 bytes gives the bare number with no unit: 800 gives "800", and 1024
	        // gives "1024" because the test is strict.
	        return Long.toString(bytes);
	    }

	class ViewHolder {

		public TextView name = null;
		public ImageView image = null;
		public CheckBox select = null;
		public TextView size = null;
		public TextView version = null;

		/**
		 * Looks up the row's child views once; the holder is kept as the row tag, so recycled rows
		 * skip these lookups.
		 */
		ViewHolder(View row) {
			name = (TextView) row.findViewById(R.id.app_name);
			select = (CheckBox) row.findViewById(R.id.select_icon);
			version = (TextView) row.findViewById(R.id.versionlabel);
			size = (TextView) row.findViewById(R.id.installdate);
			image = (ImageView) row.findViewById(R.id.icon);
		}

		void populateFrom(String s) {
			name.setText(s);

		}

		public CheckBox getCheckBox() {
			return (this.select);
		}

	}

	private class TableView extends ArrayAdapter<ApplicationInfo> {
		private String s;

		TableView() {
			super(ManageApps.this, R.layout.appmanagerrow, mAppList);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Reads mAppList directly, the same list the adapter was built over.
			ApplicationInfo data = mAppList.get(position);
			String appname = data.loadLabel(mPackMag).toString();
			try {
				// A fresh lookup; if the package is gone, the entry stored in mAppList is used
				// instead.
				apkinfo = mPackMag.getApplicationInfo((mAppList.get(position)).packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				apkinfo = data;
			}
			File sourceFile = new File(apkinfo.sourceDir);
			// File.length gives 0 when the file does not exist.
			long apksize = sourceFile.length(); // size is in bytes
			String apk_size = getAsString(apksize);
			ViewHolder holder = null;
			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.appmanagerrow, null);
				holder = new ViewHolder(row);

				row.setTag(holder);

			} else {
				holder = (ViewHolder) row.getTag();
			}

			try {
				packageInfo = mPackMag.getPackageInfo(data.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				packageInfo = new PackageInfo();
			}
			String versionName = packageInfo.versionName != null ? packageInfo.versionName : "";
			try {
				// Keeps two parts plus the first character of a third: "12.3.45" becomes "12.3.4"
				// and "2.1" stays "2.1". An empty third part, as in "1.2..3", makes substring
				// throw, and then the whole name is shown.
				String[] parts = versionName.split("\\.");
				String one, two, three;
				one = parts[0];
				two = parts[1];

				if (parts.length > 2) {
					three = parts[2].substring(0, 1);
					s = one + "." + two + "." + three;
				} else {
					s = one + "." + two;
				}

			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				// A one-part name such as "5", or none, is shown as it is.
				s = versionName;
			}
			
			// Detaching first stops setChecked on a recycled box from firing the listener and
			// writing into mStarStates for the wrong row.
			holder.select.setOnCheckedChangeListener(null);
			holder.select.setChecked(mStarStates[position]);

			holder.select.setOnCheckedChangeListener(mStarCheckedChangeListener);

			holder.name.setText(appname);

			holder.version.setText(ManageApps.this.getString(R.string.version) + " " + s);
			holder.size.setText(apk_size);
			holder.image.setImageDrawable(getAppIcon(data.packageName));

			return (row);

		}

	}

	public static class AppIconManager {
		/**
		 * Shared by all instances and keyed by package name; initializeDrawable replaces it.
		 */
		private static ConcurrentHashMap<String, Drawable> cache;
	}

	private void initializeDrawable() {
		AppIconManager.cache = new ConcurrentHashMap<String, Drawable>();
	}

	public Drawable getDrawableFromCache(String url) {
		// A null result marks a miss; ConcurrentHashMap never stores null values.
		if (AppIconManager.cache.containsKey(url)) {
			return AppIconManager.cache.get(url);
		}

		return null;
	}

	public Drawable getAppIcon(String packagename) {
		Drawable d = getDrawableFromCache(packagename);

		if (d == null) {
			try {
				d = mPackMag.getApplicationIcon(packagename);
				AppIconManager.cache.put(packagename, d);
			} catch (PackageManager.NameNotFoundException e) {
				// The fallback icon is not cached, so the lookup is tried again for that package
				// on the next call.
				d = getResources().getDrawable(R.drawable.app_icon);
			}
		}

		return d;
	}
	private void initializequit() {
		quit.mback = -1;

	}

	public static class quit {
		public static int mback;
	}
	/**
	 * Clears every tick and the selection, then reloads; onClick calls it only after a successful
	 * write.
	 */
	private void unselectAll()
	{
		for (int i = 0; i < mAppList.size(); i++) {
				mStarStates[i] = false;
				multiSelectData.remove(mAppList.get(i));	
		}
		refreshList();
	}
	
	@Override
	public void onBackPressed() {
		// Only closes this screen; unlike AllApps, it does not jump to the home screen.
		finish();

	}


}
