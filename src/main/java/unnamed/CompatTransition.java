/*
 * Picks one of two delegate implementations at construction from the SDK level, one below KITKAT
 * and one from KITKAT on, and forwards the three overridden methods to it; a(bu) forwards to the
 * delegate's c method.
 */
package unnamed;

import android.animation.Animator;
import android.os.Build;
import android.view.ViewGroup;

public class CompatTransition extends bd {

    public CompatTransition() {
        super(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.a = new au(this);
        } else {
            this.a = new av(this);
        }
    }

    @Override
    public void b(bu transitionValues) {
        this.a.b(transitionValues);
    }

    @Override
    public Animator a(ViewGroup sceneRoot, bu startValues, bu endValues) {
        return this.a.a(sceneRoot, startValues, endValues);
    }

    @Override
    public void a(bu transitionValues) {
        this.a.c(transitionValues);
    }
}
