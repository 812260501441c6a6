/*
 * Adds to SpiceHandler a pull-to-refresh spinner kept in step with the request, plus an optional
 * timed reload. Progress turns the spinner on and success or failure turns it off. Each success
 * with a positive interval posts another refresh after that many milliseconds. refresh and onPause
 * drop any pending timed refresh before anything else runs.
 */
package hu.branerix.android.model.handler;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import com.octo.android.robospice.SpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestProgress;

import hu.branerix.android.R;

public class RefreshableSpiceHandler<POJO> extends SpiceHandler<POJO> {

    private SwipeRefreshLayout mSwipeLayout = null;
    private long mRefreshInterval;
    private Handler mRefreshHandler;

    public <SpiceActivity extends Activity & SpiceListener<POJO>> RefreshableSpiceHandler(SpiceActivity listener,
                                                                              final Class<? extends SpringAndroidSpiceService> T) {
        super(listener, T);
    }

    public <SpiceFragment extends Fragment & SpiceListener<POJO>> RefreshableSpiceHandler(SpiceFragment listener,
                                                                              final Class<? extends SpringAndroidSpiceService> T) {
        super(listener, T);
    }

    /**
     * Turn on periodic updates on the view.
     *
     * @param refreshIntervalSec   Interval time between two updates.
     */
    public void setRefreshInterval(final float refreshIntervalSec) {
        // Converts seconds to milliseconds with truncation: 2.5 becomes 2500 and 0.0004 becomes 0;
        // zero or below, like the unset default, schedules nothing.
        this.mRefreshInterval = (int) (refreshIntervalSec * 1000);
    }


    public void setSwipeLayout(final SwipeRefreshLayout SwipeLayout) {
        // A null layout is ignored, and any layout wired earlier stays wired.
        if(SwipeLayout!=null) {
            this.mSwipeLayout = SwipeLayout;
            this.mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    // A pull reruns the request through refresh, which also clears a pending timed
                    // reload.
                    RefreshableSpiceHandler.this.refresh();
                }
            });
            this.mSwipeLayout.setColorScheme(R.color.branerix__swipe_color01, R.color.branerix__swipe_color02, R.color.branerix__swipe_color03, R.color.branerix__swipe_color04);
        }
    }

    public void onPause() {
        if (this.mRefreshHandler != null) {
            // A null token removes every queued callback and message of this handler.
            this.mRefreshHandler.removeCallbacksAndMessages(null);
            this.mRefreshHandler = null;
        }
    }

    @Override
    public void refresh() {
        // Cancels the pending timer first, so a manual refresh does not leave a second timed
        // reload running beside the one its success will schedule.
        if (this.mRefreshHandler != null) {
            this.mRefreshHandler.removeCallbacksAndMessages(null);
            this.mRefreshHandler = null;
        }
        super.refresh();
    }


    @Override
    public void onRequestFailure(final SpiceException spiceException) {
        if(this.mSwipeLayout!=null){
            if(this.mSwipeLayout.isRefreshing()) {
                this.mSwipeLayout.setRefreshing(false);
            }
        }
        // The spinner is stopped before the implementer hears of the failure.
        super.onRequestFailure(spiceException);
    }

    @Override
    public void onRequestProgressUpdate(final RequestProgress progress) {
        if(this.mSwipeLayout!=null){
            if(!this.mSwipeLayout.isRefreshing()) {
                this.mSwipeLayout.setRefreshing(true);
            }
        }
        super.onRequestProgressUpdate(progress);
    }

    @Override
    public void onRequestSuccess(final POJO pojo) {
        if(this.mSwipeLayout!=null){
            if(this.mSwipeLayout.isRefreshing()) {
                this.mSwipeLayout.setRefreshing(false);
            }
        }
        if (this.mRefreshInterval>0) {
            // The Handler binds to the looper of the thread delivering the result, and the posted
            // refresh runs there.
            this.mRefreshHandler = new Handler();
            this.mRefreshHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    RefreshableSpiceHandler.this.refresh();
                }
            }, this.mRefreshInterval);
        }

        super.onRequestSuccess(pojo);
    }
}
