/*
 * Fragment that shows the app list with lock checkboxes and forwards user actions to the selector
 * presenter. onCreateView builds the presenter with the current isFirstTime, so setIsFirstTime
 * must be called before the view is created. It then initialises the image loader, sets up the
 * recycler and starts the load last. setList and showList post their work to the UI thread, and
 * showList swaps the loading widgets for the list. The snackbar's undo action calls back into the
 * presenter.
 */
package peldetro.app.blocker.advance.appblocker.AppSelector;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.appblocker.App;

public class AppSelectorViewImpl extends Fragment implements AppSelectorView {
    private AppSelectorPresenter presenter;
    private RecyclerView appList;
    private MyAdapter adapter;
    private ProgressBar loadingBar;
    private TextView loadingTextView;
    /**
     * Read only when onCreateView builds the presenter; changing it afterwards does not affect the
     * existing presenter.
     */
    private boolean isFirstTime = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_selector, container,
                false);
        presenter = new AppSelectorPresenterImpl(getActivity(), this,
                isFirstTime);
        // The image loader singleton must be initialised before MyAdapter calls loadImage; this
        // runs on every view creation.
        ImageLoader.getInstance().init(
                ImageLoaderConfiguration.createDefault(getActivity()));
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingProgressBar);
        loadingTextView = (TextView) view.findViewById(R.id.loadingTextView);
        appList = (RecyclerView) view.findViewById(R.id.appsList);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        appList.setHasFixedSize(true);
        appList.setLayoutManager(llm);
        // Called after all widget fields are assigned, so any load callback finds them set.
        presenter.onViewCreate();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onViewStart();
    }

    @Override
    public void setList(final List<App> appsList) {
        // When the fragment has no activity, for example if the load finishes after it has left,
        // the list is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new adapter is built for every delivered list and replaces the old one;
                    // invalidateAdapter then refreshes the newest adapter.
                    adapter = new MyAdapter(presenter, getActivity(), appsList);
                    appList.setAdapter(adapter);
                }
            });
        }
    }

    @Override
    public void showList() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new LoadingHideRunnable());
        }
    }

    @Override
    public void showSnackbar() {
        // Snackbar.make needs a live root view from getView, so the snackbar is shown only while
        // the fragment is attached and not being removed.
        if (isAdded() && !isDetached() && !isRemoving()) {
            Snackbar snackbar = Snackbar.make(getView(),
                    getString(R.string.app_selector_snackbar_text),
                    Snackbar.LENGTH_SHORT).setAction(
                    R.string.app_selector_snackbar_undo,
                    new UndoBlockClickListener());
            snackbar.show();
        }
    }

    @Override
    public void invalidateAdapter() {
        // Before setList has run there is no adapter, and a refresh request is silently ignored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelectAllSelected() {
        presenter.selectAllPressed();
    }

    @Override
    public void setIsFirstTime(boolean isFirstTime) {
        this.isFirstTime = isFirstTime;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the UI thread and swaps the progress bar and loading text for the list.
     */
    class LoadingHideRunnable implements Runnable {
        @Override
        public void run() {
            loadingBar.setVisibility(View.GONE);
            loadingTextView.setVisibility(View.GONE);
            appList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undo action of the default-blocking snackbar; it clears the blocked set through the
     * presenter.
     */
    class UndoBlockClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            presenter.undoBlockDefaults();
        }
    }

}
