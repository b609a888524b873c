/*
 * A button that switches between a selected and an unselected look on each click, swapping between
 * two drawable backgrounds and between white and secondary text colors. The selection is held in
 * its own field. The overridden isSelected and setSelected read and write that field instead of
 * the view's built-in selected state, because neither calls the superclass.
 */
package peldetro.app.blocker.advance.appblocker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import peldetro.app.blocker.advance.R;

@SuppressLint({"ResourceType,NewApi", "AppCompatCustomView"})
public class DayButton extends Button {
    private boolean selected = false;
    private Context context;
    private Drawable backgroundOn;
    private Drawable backgroundOff;

    public DayButton(Context context) {
        super(context);
        this.context = context;
        setUp();
    }

    public DayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setUp();
    }

    // Both drawables are loaded once here and reused on every toggle. The starting background is
    // set only on API 16 and later, where setBackground exists.
    private void setUp() {
        backgroundOn = context.getResources().getDrawable(R.drawable.day_button_on_background);
        backgroundOff = context.getResources().getDrawable(R.drawable.day_button_off_background);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(backgroundOff);
        }
        this.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
        this.setOnClickListener(new SelectionToggleListener());
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            this.setBackground(backgroundOn);
            this.setTextColor(Color.WHITE);
        } else {
            this.setBackground(backgroundOff);
            this.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
        }
        this.selected = selected;
    }

    class SelectionToggleListener implements OnClickListener {

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // Repeats the styling done in setSelected, so any change to the on or off look has to
            // be made in both places.
            selected = !selected;
            if (selected) {
                setBackground(backgroundOn);
                setTextColor(Color.WHITE);
            } else {
                setBackground(backgroundOff);
                setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
            }
        }

    }
}
