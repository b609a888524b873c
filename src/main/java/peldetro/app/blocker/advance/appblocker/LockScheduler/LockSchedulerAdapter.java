/*
 * Shows each LockSession as a row with its name, a day summary and a from–till time range. All
 * formatting is delegated to the presenter. The edit button opens NewScheduleViewImpl and passes
 * the session id under the "sessionId" extra. The list is held by reference, and positions are
 * read from it when the row is bound and again when edit is clicked.
 */
package peldetro.app.blocker.advance.appblocker.LockScheduler;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.appblocker.NewSchedule.NewScheduleViewImpl;

public class LockSchedulerAdapter extends RecyclerView.Adapter<LockSchedulerAdapter.ViewHolder> {

    List<LockSession> list;
    LockSchedulerPresenter presenter;
    Context context;

    public LockSchedulerAdapter(Context context, List<LockSession> list, LockSchedulerPresenter presenter) {
        this.context = context;
        this.list = list;
        this.presenter = presenter;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout listItemLayout;

        public ViewHolder(RelativeLayout layout) {
            super(layout);
            listItemLayout = layout;
        }
    }

    @Override
    public LockSchedulerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
        RelativeLayout layout = (RelativeLayout)
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.adapter_item_new_schedule, parent, false);

        return new LockSchedulerAdapter.ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final LockSchedulerAdapter.ViewHolder holder, final int position) {
        final RelativeLayout layout = holder.listItemLayout;
        TextView nameTextView = (TextView) layout.findViewById(R.id.nameTextView);
        TextView startTimeTextView = (TextView) layout.findViewById(R.id.timeTextView);
        TextView durationTextView = (TextView) layout.findViewById(R.id.durationTextView);
        ImageButton editButton = (ImageButton) layout.findViewById(R.id.editImageButton);
        // The day summary goes into the view with id timeTextView, and the time range goes into
        // the view with id durationTextView.
        String days = presenter.formatDays(list.get(position).isRecurring(), list.get(position).getDays());
        String startTime = presenter.formatStartTime(list.get(position).getStartTime());
        // The end time is the start time plus the duration in milliseconds, formatted as a time of
        // day.
        String endTime = presenter.formatEndTime(list.get(position).getStartTime(), list.get(position).getDuration());
        nameTextView.setText(list.get(position).getName());
        startTimeTextView.setText(days);
        // Joined with single spaces in a fixed order, for example the from string, then 9:00, then
        // the till string, then 10:30.
        durationTextView.setText(context.getString(R.string.adapter_from) + " " + startTime + " " + context.getString(R.string.adapter_till) + " " + endTime);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context is the hosting activity, since LockSchedulerViewImpl.setList passes
                // getActivity(), so startActivity works without a new-task flag.
                Intent editIntent = new Intent(context, NewScheduleViewImpl.class);
                // Uses the position captured at bind time and reads the session from the list when
                // the click happens.
                editIntent.putExtra("sessionId", list.get(position).getId());
                context.startActivity(editIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
