/*
 * Fragment that lists scheduled lock sessions. onCreateView creates the presenter and binds the
 * widgets. Every onResume, including the first, asks the presenter to reload, so edits made in the
 * schedule screen appear on return. setList and showNoSession switch between the recycler and the
 * placeholder and touch views directly, so the presenter's list callback must arrive on the UI
 * thread.
 */
package peldetro.app.blocker.advance.appblocker.LockScheduler;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import peldetro.app.blocker.advance.R;

@SuppressLint({"ResourceType,NewApi", "AppCompatCustomView"})
public class LockSchedulerViewImpl extends Fragment implements
        LockSchedulerView {
    LockSchedulerPresenter presenter;
    LinearLayout noScheduleLayout;
    ImageView noScheduleImageView;
    RecyclerView scheduleList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock_scheduler,
                container, false);
        presenter = new LockSchedulerPresenterImpl(view.getContext(), this);
        noScheduleLayout = (LinearLayout) view
                .findViewById(R.id.noSessionLayout);
        noScheduleImageView = (ImageView) view
                .findViewById(R.id.noSessionImageView);
        scheduleList = (RecyclerView) view.findViewById(R.id.scheduleList);
        // Tints the placeholder image with the framework's tertiary light text colour.
        noScheduleImageView.setColorFilter(view.getResources().getColor(
                android.R.color.tertiary_text_light));
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        scheduleList.setHasFixedSize(true);
        scheduleList.setLayoutManager(llm);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onViewResume();
    }

    @Override
    public void setList(List<LockSession> list) {
        // A fresh adapter is built on every reload; getActivity() is passed so its edit button can
        // start an activity.
        LockSchedulerAdapter adapter = new LockSchedulerAdapter(getActivity(), list, presenter);
        noScheduleLayout.setVisibility(View.GONE);
        scheduleList.setVisibility(View.VISIBLE);
        scheduleList.setAdapter(adapter);
    }

    @Override
    public void showNoSession() {
        scheduleList.setVisibility(View.GONE);
        noScheduleLayout.setVisibility(View.VISIBLE);
    }

}
