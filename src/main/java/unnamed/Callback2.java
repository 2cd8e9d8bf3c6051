package unnamed;

import rx.functions.Action1;

/**
 * Receives the body of a successful call.
 */
public interface Callback2<T> extends Action1<T> {
}
