package im.vortex.GestureHook;

/**
 * Every registered listener receives each recognized gesture, in registration order.
 */
public interface IGestureListener {
    /**
     *
     * @param type Identifies which of the gestures is caught
     */
    void caughtGesture(Gestures type);
}
