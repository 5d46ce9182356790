// Stand-in for the rating prompt library's callback, which can't be had here: it receives the
// value of the button pressed on the prompt.
package lib.ui.callback;

public interface IntValueListener {
    void onValue(int value);
}
