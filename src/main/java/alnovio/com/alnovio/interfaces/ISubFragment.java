package alnovio.com.alnovio.interfaces;

/**
 * Single callback for a sub-fragment, called when its tab is chosen. All three tabs leave it empty.
 */
public interface ISubFragment {
    public void onSwitched();
}
