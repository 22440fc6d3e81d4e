package prilalio.common.app;

import rx.Subscription;

/**
 * A view that loads its data through a presenter: it receives the presenter, keeps the presenter's
 * requests so they end with the view, and shows the loading state and errors.
 *
 * @param <T> presenter type
 */
public interface LoadDataView<T> {

    void setPresenter(T presenter);

    /**
     * The presenter hands itself to its view from its constructor.
     */
    @SuppressWarnings("unchecked")
    default void onSuccess(Object presenter) {
        // The cast is unchecked. A presenter of the wrong type is caught only when the
        // implementation receives it.
        setPresenter((T) presenter);
    }

    void addSubscription(Subscription... subscriptions);

    void showProgress();

    void hideProgress();

    void onError(String message);
}
