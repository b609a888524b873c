/*
 * Holds the views of one list row showing an app icon, app name and card container, so a
 * RecyclerView adapter can bind rows without repeated view lookups.
 */
package peldetro.app.blocker.advance.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;

import peldetro.app.blocker.advance.R;

public class Ads_MoreApps_Holder extends RecyclerView.ViewHolder {
    public CircularImageView appicon;
    public RelativeLayout rel_cardList;
    public TextView appname;

    /**
     * Looks up the three child views once per inflated row; each id must exist in the row layout
     * or the field stays null.
     */
    public Ads_MoreApps_Holder(View v) {
        super(v);
        appicon = (CircularImageView) v.findViewById(R.id.appicon);
        appname = (TextView) v.findViewById(R.id.appname);
        rel_cardList = (RelativeLayout) v.findViewById(R.id.rel_cardList);
    }


}
