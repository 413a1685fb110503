/*
 * Binds one video row. It casts itself to VideoAdapter and the holder to VideoViewHolder, so it
 * assumes that subclass and VideoEntity items. It loads the cover with Glide at immediate
 * priority, stretches the cover, shows the favorite count and state, and sends share taps to
 * VideoAdapter.shareVideo.
 */
package app.video;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.prirara.video.entity.VideoEntity;
import com.prirara.video.model.DataManager;

import java.util.List;

public abstract class BaseVideoAdapter<T,VH extends BaseViewHolder> extends RecyclerView.Adapter {
    public Context context;
    public List<T> items;

    public BaseVideoAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder,  final int i) {
        VideoAdapter adapter = (VideoAdapter) this;

        VideoAdapter.VideoViewHolder viewHolder = (VideoAdapter.VideoViewHolder) baseHolder;
        VideoEntity entity = (VideoEntity) items.get(i);

        Glide.with(viewHolder.itemView)
                .load(entity.coverUrl)
                .priority(Priority.IMMEDIATE)
                .into(viewHolder.coverImage);

        viewHolder.coverImage.setScaleX(1.45f);
        viewHolder.coverImage.setScaleY(1.35f);

        viewHolder.favoriteCount.setText(DataManager.getInstance().formatCount(entity.favoriteCount));
        viewHolder.favoriteIcon.setSelected(entity.isFavorite);

        // Holders are recycled, so the failure and play views are reset to GONE on every bind.
        viewHolder.failedContainer.setVisibility(View.GONE);
        viewHolder.playIcon.setVisibility(View.GONE);

        // The lambda captures i, the position at bind time.
        viewHolder.shareButton.setOnClickListener(view -> adapter.shareVideo(i, view));
    }
}
