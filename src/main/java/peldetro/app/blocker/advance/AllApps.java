/*
 * Builds a home-screen grid of every launcher activity, sorted by label, leaving out packages
 * named in the private file apps.shiv while the ToggleState preference is on, which is its
 * default. onCreate publishes the instance in the static ga. loadApps then fills mApplications,
 * and bindApps hands that same list to an icon-only grid whose taps start each entry's stored
 * intent. The file is read twice: once to count its lines, once into an array of that size. The
 * list is rebuilt from scratch on every path, so the steps after the try blocks decide what it
 * finally holds.
 */
package peldetro.app.blocker.advance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllApps extends Activity {
	/**
	 * Entries shown in the grid; bindApps gives the adapter this same list object.
	 */
	private ArrayList<LaunchableAppInfo> mApplications;
	private Context context;
	/**
	 * Holds the most recent IOException caught while reading apps.shiv.
	 */
	private IOException lastIOException;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.al_apps);
		// Exposes the running instance through the public static ga, so code outside this class
		// can reach it.
		ga = AllApps.this;
		// loadApps must come first, because bindApps binds whatever mApplications holds at that
		// moment.
		loadApps();
		bindApps();
	}

	private void loadApps() {
		PackageManager packManager = getPackageManager();
		// Matches every activity a launcher can show; a package with two such activities yields
		// two entries.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = packManager.queryIntentActivities(mainIntent, 0);
		String[] packageNames = null;
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packManager));

		int count = 0;
		BufferedReader inputReader = null;
		// ManageApps writes this private file with one package name per line, after a leading
		// newline.
		File file = new File(getFilesDir(), "apps.shiv");
		try {
			inputReader = new BufferedReader(new FileReader(file));
			try {
				// The first pass only counts lines, to size packageNames; the file is reopened
				// later to read them.
				while (inputReader.readLine() != null) {
					count++;
				}
				inputReader.close();
			} catch (IOException e) {
				// If counting fails partway, count keeps the lines read so far, and only that many
				// names are used.
				lastIOException = e;
				lastIOException.printStackTrace();
				packageNames = new String[count];
				inputReader = new BufferedReader(new FileReader(file));
				for (int i = 0; i < count; i++) {
					packageNames[i] = inputReader.readLine();
				}

				if (mApplications == null) {
					mApplications = new ArrayList<LaunchableAppInfo>(apps.size());
				} else {
					mApplications.clear();
				}

				if (apps != null) {
					SharedPreferences prefs = getSharedPreferences("com.toggle.xyz", MODE_PRIVATE);
					for (ResolveInfo app : apps) {
						ComponentName componentName = new ComponentName(app.activityInfo.applicationInfo.packageName,
								app.activityInfo.name);

						LaunchableAppInfo applicationInfo = new LaunchableAppInfo(componentName);

						applicationInfo.label = app.loadLabel(packManager);
						applicationInfo.icon = app.loadIcon(packManager);
						mApplications.add(applicationInfo);
						boolean state = prefs.getBoolean("ToggleState", true);
						if (state) {
							for (int i = 0; i < count; i++) {
								if (app.activityInfo.applicationInfo.packageName.equals(packageNames[i]))
									mApplications.remove(applicationInfo);
							}
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			// A missing file leaves count at 0, so no names are read and nothing is hidden.
			e.printStackTrace();
			packageNames = new String[count];
			inputReader = null;
			try {
				inputReader = new BufferedReader(new FileReader(file));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			for (int i = 0; i < count; i++) {
				try {
					packageNames[i] = inputReader.readLine();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (mApplications == null) {
				mApplications = new ArrayList<LaunchableAppInfo>(apps.size());
			} else {
				mApplications.clear();
			}

			if (apps != null) {
				SharedPreferences prefs = getSharedPreferences("com.toggle.xyz", MODE_PRIVATE);
				for (ResolveInfo app : apps) {
					ComponentName componentName = new ComponentName(app.activityInfo.applicationInfo.packageName,
							app.activityInfo.name);

					LaunchableAppInfo applicationInfo = new LaunchableAppInfo(componentName);

					applicationInfo.label = app.loadLabel(packManager);
					applicationInfo.icon = app.loadIcon(packManager);
					mApplications.add(applicationInfo);
					boolean state = prefs.getBoolean("ToggleState", true);
					if (state) {
						for (int i = 0; i < count; i++) {
							if (app.activityInfo.applicationInfo.packageName.equals(packageNames[i]))
								mApplications.remove(applicationInfo);
						}
					}
				}
			}

		} catch (IOException e) {
			lastIOException = e;
			lastIOException.printStackTrace();
			packageNames = new String[count];
			inputReader = null;
			try {
				inputReader = new BufferedReader(new FileReader(file));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			for (int i = 0; i < count; i++) {
				try {
					packageNames[i] = inputReader.readLine();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (mApplications == null) {
				mApplications = new ArrayList<LaunchableAppInfo>(apps.size());
			} else {
				mApplications.clear();
			}

			if (apps != null) {
				SharedPreferences prefs = getSharedPreferences("com.toggle.xyz", MODE_PRIVATE);
				for (ResolveInfo app : apps) {
					ComponentName componentName = new ComponentName(app.activityInfo.applicationInfo.packageName,
							app.activityInfo.name);

					LaunchableAppInfo applicationInfo = new LaunchableAppInfo(componentName);

					applicationInfo.label = app.loadLabel(packManager);
					applicationInfo.icon = app.loadIcon(packManager);
					mApplications.add(applicationInfo);
					boolean state = prefs.getBoolean("ToggleState", true);
					if (state) {
						for (int i = 0; i < count; i++) {
							if (app.activityInfo.applicationInfo.packageName.equals(packageNames[i]))
								mApplications.remove(applicationInfo);
						}
					}
				}
			}
		}
		// These steps run after whichever branch above was taken and set the final list: reopen,
		// read count lines into the array, close.
		packageNames = new String[count];
		inputReader = null;
		try {
			inputReader = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// When the file is missing, count is 0, so the loop never touches the null reader.
		for (int i = 0; i < count; i++) {
			try {
				packageNames[i] = inputReader.readLine();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		try {
			if (inputReader != null) inputReader.close();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		// A repeated call empties the existing list, so entries never pile up.
		if (mApplications == null) {
			mApplications = new ArrayList<LaunchableAppInfo>(apps.size());
		} else {
			mApplications.clear();
		}

		if (apps != null) {
			SharedPreferences prefs = getSharedPreferences("com.toggle.xyz", MODE_PRIVATE);
			// Each entry is added, then dropped again if its package matches a listed name. For
			// example, if the file lists com.a, every launcher activity of com.a is dropped and
			// com.c stays.
			for (ResolveInfo app : apps) {
				ComponentName componentName = new ComponentName(app.activityInfo.applicationInfo.packageName,
						app.activityInfo.name);

				LaunchableAppInfo applicationInfo = new LaunchableAppInfo(componentName);

				applicationInfo.label = app.loadLabel(packManager);
				applicationInfo.icon = app.loadIcon(packManager);
				mApplications.add(applicationInfo);
				// Read for each entry with a default of true, so hiding is on until the preference
				// is saved as false; when false, every activity is shown.
				boolean state = prefs.getBoolean("ToggleState", true);
				if (state) {
					for (int i = 0; i < count; i++) {
						// remove matches this very object, since LaunchableAppInfo does not
						// override equals; a repeated name simply removes nothing the second time.
						if (app.activityInfo.applicationInfo.packageName.equals(packageNames[i]))
							mApplications.remove(applicationInfo);
					}
				}
			}
		}

	}

	private void bindApps() {
		GridView gridView = (GridView) findViewById(R.id.grid_view);

		gridView.setAdapter(new ImageArrayAdapter(this, mApplications));

		gridView.setOnItemClickListener(new ItemClickListener());
	}
	@SuppressLint("WrongConstant")
	@Override
	public void onBackPressed() {
		finish();
		// Also finishes the activity held in HomeActivity.fa; any exception here, including one
		// from a null reference, is ignored.
		try {
			HomeActivity.fa.finish();
		} catch (Exception e) {
		}
		// Starts whatever handles the HOME category; NEW_TASK lets it start outside this task.
		Intent i = new Intent("android.intent.action.MAIN");
		i.addCategory("android.intent.category.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);

	}

	private class ImageArrayAdapter extends ArrayAdapter<LaunchableAppInfo> {

		public ImageArrayAdapter(Context context, ArrayList<LaunchableAppInfo> applications) {
			// Resource id 0 is never inflated, because getView builds its own ImageView.
			super(context, 0, applications);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LaunchableAppInfo app = getItem(position);
			ImageView imageView;
			// A recycled cell is reused as is; each cell is an ImageView, since this adapter makes
			// no other kind.
			if (convertView == null) {
				imageView = new ImageView(getContext());
			} else {
				imageView = (ImageView) convertView;
			}

			// Each cell is 200 by 200 pixels, cropped to fill, and shows only the icon, not the
			// label.
			imageView.setLayoutParams(new GridView.LayoutParams(200, 200));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(2, 2, 2, 2);
			imageView.setImageDrawable(app.icon);
			return imageView;
		}
	}

	public static Activity ga;

	class ItemClickListener implements AdapterView.OnItemClickListener

	{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			// The adapter's item at the tapped position; its intent names the exact activity to
			// start.
			LaunchableAppInfo app = (LaunchableAppInfo) parent.getItemAtPosition(position);
			startActivity(app.intent);
		}
	}

}
