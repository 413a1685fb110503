/*
 * Lists share targets. Each row shows an item's icon resource and name, and a tap reports the row
 * position to an optional ShareListener. The inflater is created lazily from the first parent's
 * context and reused for every later row.
 */
package app.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.model.ShareItem;
import com.twittok.video.R;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter {
    public List<ShareItem> items;
    public ShareListener listener;
    public LayoutInflater inflater;

    public ShareAdapter(List<ShareItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Unlike BaseVideoAdapter, this assumes a non-null list.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,  int i) {
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }
        return new ShareViewHolder(inflater.inflate(R.layout.item_share, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder,  final int i) {
        ShareViewHolder holder = (ShareViewHolder) baseHolder;
        ShareItem item = items.get(i);

        holder.icon.setImageResource(item.icon);
        holder.name.setText(item.name);
        // The listener is read when the row is clicked, not when it is bound, so it can be set
        // after binding. Clicks are ignored while it is null.
        holder.itemView.setOnClickListener((view) -> {
            if (listener != null) {
                listener.onShareClick(i);
            }
        });
    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public ShareViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.item_icon);
            name = view.findViewById(R.id.item_name);
        }
    }

    /**
     * Receives the bound position of the tapped share row, which indexes items.
     */
    public interface ShareListener {
        void onShareClick(int i);
    }
}
