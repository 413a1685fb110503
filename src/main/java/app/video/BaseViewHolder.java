/*
 * A plain RecyclerView holder that adds nothing; VideoViewHolder extends it.
 */
package app.video;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }
}
