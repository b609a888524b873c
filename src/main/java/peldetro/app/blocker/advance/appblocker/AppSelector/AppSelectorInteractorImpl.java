/*
 * Keeps the list of launchable apps and the user's set of blocked packages in the default shared
 * preferences. loadAppList queries launcher activities on a new thread. When a hash of their
 * package names matches the stored one, it returns the cached list; otherwise it filters, labels,
 * sorts and caches a fresh list and writes each app's icon to a private thumbnails directory. The
 * add, remove and purge methods read a copy of the stored blocked set through getBlockedPackages,
 * change it, and write the whole set back. The other setters each store a single preference value.
 */
package peldetro.app.blocker.advance.appblocker.AppSelector;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import peldetro.app.blocker.advance.appblocker.App;

public class AppSelectorInteractorImpl implements AppSelectorInteractor {
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    public AppSelectorInteractorImpl(Context context, OnSelectorChangesListener listener) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads the preferences on every call, so the answer follows the latest add or remove without
     * any state cached in this class.
     */
    public boolean isItemLocked(String packageName) {
        return getBlockedPackages().contains(packageName);
    }

    public boolean isAllSelected() {
        return preferences.getBoolean("isAllSelected", false);
    }

    /**
     * The listener is called on the worker thread started here, not on the caller's thread, so any
     * view work it does has to be posted to the main thread by the listener itself.
     */
    public void loadAppList(final OnSelectorChangesListener listener) {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fingerprint comes from the unfiltered query result, before home screens and
                // dialers are removed.
                List<ResolveInfo> appInfoList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
                int hash = getHash(appInfoList);
                boolean cacheUpdated = isCacheUpToDate(hash);

                // On a cache hit no icons are written, so the thumbnail files from the run that
                // filled the cache stay as they are.
                if (cacheUpdated) {
                    listener.onListLoaded(getListFromCache());
                } else {
                    appInfoList = filterList(appInfoList);
                    List<App> appList = new ArrayList<>();

                    for (ResolveInfo app : appInfoList) {
                        appList.add(new App(app.activityInfo.packageName, (String) app.loadLabel(context.getPackageManager())));
                        // Each icon is saved under its package name and replaces any older file
                        // for the same package.
                        saveToInternalStorage(drawableToBitmap(app.loadIcon(context.getPackageManager())), app.activityInfo.packageName);
                    }

                    Collections.sort(appList, new App.LabelComp());
                    listener.onListLoaded(appList);
                    // The cache is written only after the listener returns, so an exception thrown
                    // in the listener leaves the old hash in place and forces a full rebuild on
                    // the next load.
                    saveToCache(appList, hash);
                }
            }
        }).start();
    }

    @Override
    public void addItem(String packageName) {
        SharedPreferences.Editor editor = preferences.edit();
        // The set absorbs duplicates, so adding a package that is already blocked leaves the
        // contents unchanged.
        Set<String> packageSet = getBlockedPackages();
        packageSet.add(packageName);
        editor.putStringSet("blockedPackages", packageSet);
        editor.putInt("setSize", packageSet.size()+1);
        editor.apply();
    }

    /**
     * Takes a raw list that mixes App and String items; an App contributes its package name. A
     * null list writes nothing. An element of any other type, including null, throws before any
     * value is put into the editor, so a failed call stores none of the items. commit writes
     * synchronously, unlike the apply used by addItem and removeItem.
     */
    @Override
    public void addItemBulk(List itemsToAdd) {
        if (itemsToAdd == null)
            return;

        SharedPreferences.Editor editor = preferences.edit();
        Set<String> packageSet = getBlockedPackages();

        for (Object item : itemsToAdd) {
            if (item instanceof App) {
                packageSet.add(((App) item).getPackageName());
            } else if (item instanceof String) {
                packageSet.add((String) item);
            } else {
                throw new ClassCastException("List must contain either elements of class App or String");
            }
        }

        editor.putStringSet("blockedPackages", packageSet);
        editor.putInt("setSize", packageSet.size()+1);
        editor.commit();
    }

    @Override
    public void removeItem(String packageName) {
        SharedPreferences.Editor editor = preferences.edit();
        Set<String> packageSet = getBlockedPackages();
        // Removing a package that is not blocked leaves the set unchanged but still rewrites it.
        packageSet.remove(packageName);
        editor.putStringSet("blockedPackages", packageSet);
        editor.putInt("setSize", packageSet.size()+1);
        editor.apply();
    }

    @Override
    public void emptyLockedList() {
        SharedPreferences.Editor editor = preferences.edit();
        // Stores an empty set rather than removing the key.
        editor.putStringSet("blockedPackages", new HashSet<String>());
        editor.commit();
    }

    @Override
    public void saveTime(int time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lockLength", time);
        editor.apply();
    }

    @Override
    public void saveAskAgain(boolean checked) {
        SharedPreferences.Editor editor = preferences.edit();
        // The stored flag is the inverse of the checkbox: checked true saves
        // isConfirmationRequired as false.
        editor.putBoolean("isConfirmationRequired", !checked);
        editor.apply();
    }

    @Override
    public void saveAllSelected(boolean isAllSelected) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isAllSelected", isAllSelected);
        editor.commit();
    }

    /**
     * Collects the package of every activity that answers the home intent, which are the installed
     * home screens, so that filterList can hide them.
     */
    private List<String> getLaunchersPackageNames() {
        List<String> returnList = new ArrayList<>();

        PackageManager pm = context.getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(launcherIntent, 0);

        if (!resolveInfos.isEmpty()) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                returnList.add(resolveInfo.activityInfo.packageName);
            }
        }

        return returnList;
    }

    /**
     * Keeps an entry only if its package is not a home screen, not a dialer, not this app itself
     * and not the one fixed launcher package. The input order is preserved, and sorting happens
     * later in loadAppList.
     */
    private List<ResolveInfo> filterList(List<ResolveInfo> appsList) {
        List<ResolveInfo> returnList = new ArrayList<>();
        List<String> launchersPackages = getLaunchersPackageNames();
        List<String> phoneDialerPackages = getPhoneDialerPackages();

        for (ResolveInfo app : appsList) {
            String packageName = app.activityInfo.packageName;
            if (!launchersPackages.contains(packageName)
                    && !phoneDialerPackages.contains(packageName)
                    && !packageName.equals(context.getPackageName())
                    && !packageName.equals("com.google.android.launcher")) {
                returnList.add(app);
            }
        }

        return returnList;
    }

    private List<String> getPhoneDialerPackages() {
        List<String> returnList = new ArrayList<>();

        PackageManager pm = context.getPackageManager();
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        // The tel: scheme in the data is what lets activities that handle dialing match this
        // intent.
        dialIntent.setData(Uri.parse("tel:123456"));

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(dialIntent, 0);

        if (!resolveInfos.isEmpty()) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                returnList.add(resolveInfo.activityInfo.packageName);
            }
        }

        return returnList;
    }

    /**
     * Sums the hash codes of all package names, so the result does not depend on the order the
     * package manager returns them in; int overflow simply wraps. The final +1 makes an empty list
     * give 1 rather than 0, and 0 is what isCacheUpToDate falls back to when nothing is stored.
     */
    private int getHash(List<ResolveInfo> appInfoList) {
        int hash = 0;

        for (ResolveInfo appInfo : appInfoList) {
            hash += appInfo.activityInfo.packageName.hashCode();
        }

        hash += 1;

        return hash;
    }

    private boolean isCacheUpToDate(int hash) {
        int prefCacheHash = preferences.getInt("cacheHash", 0);
        return prefCacheHash == hash;
    }

    /**
     * The hash and the JSON list go into one edit, so they are applied together.
     */
    private void saveToCache(List<App> appList, int hash) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("cacheHash", hash);
        editor.putString("appNames", new Gson().toJson(appList));
        editor.apply();
    }

    /**
     * The concrete subclass captures List<App> as a generic type, so Gson rebuilds App objects
     * instead of untyped maps.
     */
    class AppListTypeToken extends TypeToken<List<App>> {
    }

    private List<App> getListFromCache() {
        return new Gson().fromJson(preferences.getString("appNames", ""), new AppListTypeToken().getType());
    }

    /**
     * Files go into the app's private thumbnails directory and are named after the package.
     * Exceptions are printed and swallowed, so one icon that fails to save does not stop the loop
     * in loadAppList.
     */
    private void saveToInternalStorage(Bitmap bitmapImage, String packageName) {
        try {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("thumbnails", Context.MODE_PRIVATE);
            File myPath = new File(directory, packageName + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(myPath)) {
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A BitmapDrawable that holds a bitmap is returned as is, without copying. Any other drawable
     * is drawn onto a new ARGB_8888 bitmap of its intrinsic size. A drawable that reports no
     * intrinsic size, such as a width of -1, gets a 1x1 bitmap, so createBitmap never receives a
     * zero or negative dimension.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds have to match the canvas, or the drawable would draw at whatever bounds it
        // had before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Builds a new list of fixed package names on each call; none of them is checked against what
     * is installed.
     */
    public List<String> getDefaultBlockedApps() {
        ArrayList<String> returnList = new ArrayList<>();
        returnList.add("com.facebook.katana");
        returnList.add("com.instagram.android");
        returnList.add("com.snapchat.android");
        returnList.add("com.twitter.android");
        returnList.add("com.google.android.youtube");
        returnList.add("com.devhd.feedly");
        returnList.add("com.netflix.mediaclient");
        returnList.add("com.tumblr");
        returnList.add("com.supercell.clashofclans");
        returnList.add("com.skype.raider");
        returnList.add("com.tinder");
        returnList.add("com.amazon.mShop.android");
        returnList.add("com.pinterest");
        returnList.add("com.amazon.mShop.android.shopping");
        returnList.add("flipboard.app");
        returnList.add("com.drippler.android.updates");
        returnList.add("com.ebay.mobile");
        returnList.add("com.amazon.kindle");
        returnList.add("com.linkedin.android");
        returnList.add("com.google.android.apps.magazines");
        returnList.add("com.sec.pcw");
        returnList.add("com.google.android.videos");

        returnList.add("org.telegram.messenger");
        returnList.add("com.google.android.apps.inbox");
        returnList.add("com.android.browser");
        returnList.add("com.sec.android.app.sbrowser");
        returnList.add("com.facebook.orca");
        returnList.add("org.zwanoo.android.speedtest");
        returnList.add("com.sec.android.app.samsungapps");
        returnList.add("com.samsung.everglades.video");
        returnList.add("com.vlingo.midas");
        returnList.add("com.google.android.apps.messaging");
        returnList.add("com.google.android.apps.photos");
        returnList.add("com.whatsapp");
        returnList.add("com.google.android.play.games");
        returnList.add("com.google.android.apps.books");
        returnList.add("com.android.email");
        returnList.add("com.google.android.apps.plus");
        returnList.add("com.google.android.talk");
        returnList.add("com.android.chrome");
        returnList.add("com.android.vending");
        returnList.add("com.google.android.gm");
        returnList.add("com.android.mms");
        returnList.add("com.google.android.gms");
        returnList.add("com.google.android.apps.maps");
        returnList.add("com.google.android.music");
        returnList.add("com.google.android.googlequicksearchbox");
        returnList.add("com.google.android.apps.docs");
        returnList.add("com.sec.android.app.music");
        returnList.add("com.sec.android.gallery3d");
        returnList.add("com.android.gallery3d");
        returnList.add("com.spotify.music");
        returnList.add("com.sec.android.app.camera");
        returnList.add("com.google.android.apps.genie.geniewidget");
        returnList.add("com.sec.android.app.popupcalculator");
        returnList.add("com.ideashower.readitlater.pro");
        returnList.add("com.tripadvisor.tripadvisor");
        returnList.add("com.estrongs.android.pop");
        returnList.add("org.mozilla.firefox");
        returnList.add("com.ninegag.android.app");
        returnList.add("com.mxtech.videoplayer.ad");
        returnList.add("com.cleanmaster.mguard");
        returnList.add("nl.sanomamedia.android.nu");
        returnList.add("com.google.android.apps.docs.editors.docs");
        returnList.add("com.google.earth");
        returnList.add("com.amazon.venezia");
        returnList.add("com.samsung.helphub");
        returnList.add("com.samsung.groupcast");
        returnList.add("com.google.android.street");
        returnList.add("net.zedge.android");
        returnList.add("com.google.android.apps.paidtasks");
        returnList.add("com.google.android.GoogleCamera");
        returnList.add("com.quora.android");
        returnList.add("cm.aptoide.pt");
        returnList.add("com.sec.chaton");
        returnList.add("kik.android");
        returnList.add("com.android.deskclock");

        returnList.add("jp.naver.line.android");


        return returnList;
    }

    /**
     * Keeps only the blocked packages that appear in the given list: blocked {a, b} with installed
     * {b, c} leaves {b}, and an empty list clears every block. The result is stored by emptying
     * the set and then adding it back through addItemBulk, and both steps commit synchronously.
     */
    @Override
    public void purgeBlockedFromNonInstalled(List<App> list) {
        Set<String> packageSet = getBlockedPackages();
        List<String> listItems;

        Set<String> installed = new HashSet<>();
        for (App app : list) {
            installed.add(app.getPackageName());
        }
        packageSet.retainAll(installed);

        emptyLockedList();
        listItems = new ArrayList<>(packageSet);
        addItemBulk(listItems);
    }

    private Set<String> getBlockedPackages() {

        // A copy, since the stored set must not be changed in place; empty if the key is missing.
        return new HashSet<>(preferences.getStringSet("blockedPackages", new HashSet<String>()));
    }
}
