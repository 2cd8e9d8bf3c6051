package unnamed;

import rx.functions.Action1;

/**
 * Receives the body of a successful call.
 */
public interface SuccessCallback<T> extends Action1<T> {
}
