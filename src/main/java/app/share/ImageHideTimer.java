/*
 * Counts down and, when the count ends, hides a cover image and its progress bar and stores the
 * image as the fragment's coverImage. Ticks do nothing. A null image skips all of the finish work,
 * so the progress bar is then left visible.
 */
package app.share;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class ImageHideTimer extends CountDownTimer {
    public final VideoListFragment host;
    public final ImageView image;
    public final ProgressBar progress;

    @Override
    public void onTick(long millisUntilFinished) {
    }

    public ImageHideTimer(VideoListFragment videoListFragment, long millisInFuture, long countDownInterval, ImageView imageView, ProgressBar progressBar) {
        super(millisInFuture, countDownInterval);
        this.host = videoListFragment;
        this.image = imageView;
        this.progress = progressBar;
    }

    @Override
    public void onFinish() {
        ImageView imageView = this.image;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
            this.progress.setVisibility(View.GONE);
            this.host.coverImage = imageView;
        }
    }
}
