/*
 * Binds each App to a row with an icon, a name, a blocked label and a checkbox. The adapter asks
 * the presenter whether each package is locked and reports checkbox changes back to it. Icons load
 * asynchronously through the image loader from per-package JPEG files in the app's private
 * thumbnails directory. Icons of locked apps are drawn at 0.4 saturation. The list is held by
 * reference, not copied, so any change to it needs a matching notify call.
 */
package peldetro.app.blocker.advance.appblocker.AppSelector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.appblocker.App;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    private Context context;
    private List<App> appsList;
    /**
     * Ends with a slash so that appending the package name plus ".jpg" forms a full file URI for
     * the image loader.
     */
    private String thumbnailsDir;
    private AppSelectorPresenter presenter;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout listItemLayout;

        public ViewHolder(RelativeLayout layout) {
            super(layout);
            listItemLayout = layout;
        }
    }

    public MyAdapter(AppSelectorPresenter presenter, Context context, List<App> appList) {
        this.presenter = presenter;
        this.context = context;
        this.appsList = appList;
        ContextWrapper cw = new ContextWrapper(context);
        // getDir creates the private directory if it does not exist and returns it.
        File dirPath = cw.getDir("thumbnails", Context.MODE_PRIVATE);
        this.thumbnailsDir = "file://" + dirPath.getAbsolutePath() + "/";
    }

    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
                parent.getContext()).inflate(R.layout.listitem_app, parent,
                false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final RelativeLayout layout = holder.listItemLayout;
        final ImageView appIconImageView = (ImageView) layout.findViewById(R.id.appIconImageView);
        final TextView appNameTextView = (TextView) layout.findViewById(R.id.appNameTextView);
        final TextView blockedTextView = (TextView) layout.findViewById(R.id.blockedTextView);
        final CheckBox lockCheckbox = (CheckBox) layout
                .findViewById(R.id.lockedCheckbox);
        String newAppName = appsList.get(position).getLabel();
        final String appPackage = appsList.get(position).getPackageName();
        // Clears the recycled row's old icon and tags the view with the new package, so a stale
        // image is not shown and the load callback can detect that the row was rebound.
        appIconImageView.setImageDrawable(null);
        appIconImageView.setTag(appPackage);
        appNameTextView.setText(newAppName);

        // The loader gets no target view, so the icon is set only in onLoadingComplete; on failure
        // or cancel the icon stays empty.
        ImageLoader.getInstance().loadImage(thumbnailsDir + appPackage + ".jpg", new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A row rebound to another app while this icon loaded keeps that app's icon.
                if (!appPackage.equals(appIconImageView.getTag()))
                    return;
                Drawable drawable = new BitmapDrawable(context.getResources(), loadedImage);
                // Re-reads the locked state when loading finishes, so a toggle made while the
                // image was loading still gets the right saturation.
                if (presenter.isItemChecked(appsList.get(position).getPackageName())) {
                    drawable = setSaturation(drawable, 0.4f);
                } else {
                    drawable = setSaturation(drawable, 1f);
                }
                appIconImageView.setImageDrawable(drawable);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });


        // This replaces the recycled checkbox's old listener before setChecked below. Any change
        // that call causes is then reported for this row's package, not for the package previously
        // bound.
        lockCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
                if (isChecked) {
                    // If the icon has not loaded yet, only the text styling changes; the load
                    // callback applies saturation on its own.
                    if (appIconImageView.getDrawable() != null) {
                        Drawable drawable = appIconImageView.getDrawable();
                        appIconImageView.setImageDrawable(setSaturation(drawable, 0.4f));
                    }
                    appNameTextView.setEnabled(false);
                    // OR-ing in the flag adds strike-through and keeps the other paint flags.
                    appNameTextView.setPaintFlags(appNameTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    blockedTextView.setVisibility(View.VISIBLE);
                    presenter.onItemChecked(appsList
                            .get(position).getPackageName());
                } else {
                    if (appIconImageView.getDrawable() != null) {
                        Drawable drawable = appIconImageView.getDrawable();
                        appIconImageView.setImageDrawable(setSaturation(drawable, 1f));
                    }
                    appNameTextView.setEnabled(true);
                    // AND-ing with the complement clears only the strike-through flag.
                    appNameTextView.setPaintFlags(appNameTextView.getPaintFlags() &(~ Paint.STRIKE_THRU_TEXT_FLAG));
                    blockedTextView.setVisibility(View.GONE);
                    presenter.onItemUnchecked(appsList
                            .get(position).getPackageName());
                }
            }
        });

        // Fires the listener above only when the recycled checkbox's current state differs from
        // the stored one. The styling is then applied and the same state is reported to the
        // presenter.
        lockCheckbox.setChecked(presenter.isItemChecked(appsList.get(position).getPackageName()));
    }

    /**
     * Changes the drawable's colour filter in place and returns the same instance: 0 gives
     * greyscale and 1 keeps the original colours.
     */
    private Drawable setSaturation(Drawable drawable, float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        return drawable;
    }

    @Override
    public int getItemCount() {
        return appsList.size();
    }

}
