package alnovio.com.alnovio.interfaces;

/**
 * Single callback for a sub-fragment. SelfFragment leaves it empty.
 */
public interface ISubFragment {
    public void onSwitched();
}
