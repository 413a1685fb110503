package app.ui;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog shown over the feed; its subclasses close it with dismissSheet.
 */
public class BaseSheetFragment extends DialogFragment {
    /**
     * Dismissing while allowing state loss does not throw if the host has already saved its state.
     */
    public void dismissSheet() {
        dismissAllowingStateLoss();
    }
}
