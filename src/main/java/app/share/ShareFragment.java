/*
 * Shows a three-column grid of share channels for one video and acts on the channel the user taps.
 * onCreateView builds one item per channel from the two parallel arrays. It wires the adapter's
 * listener to shareTo, which gets the tapped index. shareTo either shares the video's cover file,
 * opens an SMS with a link, or copies the link. It then closes the sheet and logs the channel with
 * the video id. The video field must be set before a channel is tapped, because every branch and
 * the log read it.
 */
package app.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.share.analytics.Analytics;
import app.share.analytics.ShareHelper;
import app.ui.BaseSheetFragment;
import app.util.StringConcat;
import app.video.ShareAdapter;

import com.prirara.video.App;
import com.prirara.video.entity.VideoEntity;
import com.prirara.video.model.ShareItem;
import com.twittok.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareFragment extends BaseSheetFragment {
    /**
     * channelNames and channelIcons are parallel, so index i gives the label and icon of channel
     * i. shareTo reads the same indexes: 0 shares the file, 1 sends an SMS and 2 copies the link.
     */
    public static final String[] channelNames = {"WhatsApp", "Message", "Copy Link"};
    public static final int[] channelIcons = {R.drawable.icon_whatsapp, R.drawable.icon_message, R.drawable.icon_copy_link};
    public Context mContext;
    public List<ShareItem> shareItems;
    public VideoEntity video;

    public void shareTo(int i) {
        if (i != 0) {
            if (i == 1) {
                ShareHelper.getInstance().shareBySms(this.mContext, this.video.videoId);
                dismissSheet();
            } else if (i == 2) {
                ((ClipboardManager) this.mContext.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("simple text", StringConcat.builder("http://www.videoshare.example/share/v-share.html?vid=").append(this.video.videoId).toString()));
                dismissSheet();
                Toast.makeText(App.instance, R.string.copy_success, Toast.LENGTH_SHORT).show();
            }
        } else {
            ShareHelper.getInstance().shareVideoFile(this.mContext, this.video);
            dismissSheet();
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("video_id", this.video.videoId);
        // The tapped index also picks the logged channel label, so it must stay within 0 to 2.
        hashMap.put("channel", channelNames[i]);
        Analytics.logEventParams("video_share_channel_click", hashMap);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.mContext = getContext();
        View inflate = layoutInflater.inflate(R.layout.fragment_share, viewGroup, false);
        this.shareItems = new ArrayList();
        // The bound 3 must equal the length of both channel arrays.
        for (int i = 0; i < 3; i++) {
            this.shareItems.add(i, new ShareItem(channelIcons[i], channelNames[i]));
        }
        RecyclerView recyclerView = inflate.findViewById(R.id.share_rc);
        recyclerView.setLayoutManager(new GridLayoutManager(this.mContext, 3));
        ShareAdapter shareAdapter = new ShareAdapter(this.shareItems);
        shareAdapter.listener = this::shareTo;
        recyclerView.setAdapter(shareAdapter);
        return inflate;
    }
}
