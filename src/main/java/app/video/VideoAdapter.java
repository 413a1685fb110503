/*
 * Feeds VideoEntity items to the video list. It inflates item_video rows into holders whose views
 * BaseVideoAdapter binds. setVideos either appends to the list or replaces it. A share tap logs an
 * analytics event, then shows a ShareFragment for that video.
 */
package app.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentManager;

import app.share.ShareFragment;
import app.share.ViewHostCallback;
import app.share.VideoListFragment;
import app.share.analytics.Analytics;

import com.prirara.video.entity.VideoEntity;
import com.twittok.video.R;

import java.util.HashMap;
import java.util.List;

public class VideoAdapter extends BaseVideoAdapter<VideoEntity,VideoAdapter.VideoViewHolder> {
    /**
     * The listener must also be a ViewHostCallback, because shareVideo casts it. While it is null,
     * share taps do nothing.
     */
    public VideoShareListener listener;

    /**
     * Appending adds the new entries to the adapter's list and notifies only the inserted range;
     * otherwise the list is replaced and everything is refreshed.
     */
    public void setVideos(List<VideoEntity> videos, boolean isAdd) {
        if (isAdd) {
            // Example: with 10 rows and 5 new videos, rows 10 to 14 are announced through
            // notifyItemRangeInserted(10, 5).
            int oldCount = items.size();
            items.addAll(videos);
            notifyItemRangeInserted(oldCount, videos.size());
        } else {
            // The adapter now holds the given list object itself, so later appends add to that
            // same list.
            items = videos;
            notifyDataSetChanged();
        }
    }

    public VideoAdapter(Context context, List<VideoEntity> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video, viewGroup, false);
        return new VideoViewHolder(view);
    }

    /**
     * i is the position captured when the row was bound.
     */
    public void shareVideo(int i, View view) {
        if(listener != null){
            VideoEntity videoEntity = items.get(i);
            // The cast throws ClassCastException if the listener is not a ViewHostCallback.
            ViewHostCallback callback = (ViewHostCallback) listener;

            HashMap<String, String> params = new HashMap<>();
            params.put("video_id", videoEntity.videoId);
            Analytics.logEventParams("video_share_click", params);

            // show the share dialog
            ShareFragment shareFragment = new ShareFragment();
            shareFragment.video = videoEntity;
            FragmentManager fragmentManager = callback.owner.getFragmentManager();
            // The dialog is shown under VideoListFragment.TAG through the fragment manager of the
            // callback's owner.
            String tag = VideoListFragment.TAG;
            shareFragment.show(fragmentManager, tag);
        }
    }

    /////////////////////
    // Video viewholder
    /////////////////////
    public class VideoViewHolder extends BaseViewHolder {
        public ImageView coverImage;
        public ImageView favoriteIcon;
        public TextView favoriteCount;
        public LinearLayout failedContainer;
        public ImageView shareButton;
        public ImageView playIcon;

        public VideoViewHolder(View view) {
            super(view);

            // These IDs come from item_video. A view missing from the layout leaves its field
            // null.
            coverImage = view.findViewById(R.id.iv_cover);
            favoriteIcon = view.findViewById(R.id.iv_favorite);
            favoriteCount = view.findViewById(R.id.tv_favorite);
            shareButton = view.findViewById(R.id.iv_share);

            // BaseVideoAdapter hides failedContainer and playIcon on every bind.
            failedContainer = view.findViewById(R.id.ll_load_failed);

            playIcon = view.findViewById(R.id.iv_play);
        }
    }

    //////////////
    // interface
    //////////////
    public interface VideoShareListener {
    }
}
