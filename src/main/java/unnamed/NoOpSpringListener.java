package unnamed;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringListener;

/**
 * An implementation of SpringListener that does nothing
 * to its input arguments and can be used to provide
 * stub implementations by extension rather than by
 * reimplementation.
 */
public class NoOpSpringListener implements SpringListener {

    /**
     * Every method is empty, so subclasses override only what they need and never have to call
     * super.
     */
    @Override
    public void onSpringUpdate(Spring spring) {
        // No Op.
    }

    @Override
    public void onSpringAtRest(Spring spring) {
        // No Op.
    }

    @Override
    public void onSpringActivate(Spring spring) {
        // No Op.
    }

    @Override
    public void onSpringEndStateChange(Spring spring) {
        // No Op.
    }
}
