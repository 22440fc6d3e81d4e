/*
 * Common base for the app's fragments, covering view inflation, ButterKnife binding, setup hooks,
 * a lazily built CompositeSubscription, one retry snackbar and activity launching. All of this is
 * tied to the view's lifetime: onDestroyView dismisses the snackbar, unsubscribes and nulls the
 * composite, and unbinds the views. Subscriptions added after a view is recreated go into a fresh
 * composite.
 */
package prilalio.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's fragments. The view is inflated from {@link #getLayoutId()}; once it is created
 * the views are bound with ButterKnife and the hooks run in this order: initView, initViews,
 * setupViews, initData. Subscriptions and the bindings end with the view.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Null until the first add and again after onDestroyView, so a recreated view starts with an
     * empty composite.
     */
    protected CompositeSubscription subscriptions;
    /**
     * True from showSnackbar until the snackbar is dismissed by the user, by timeout or by
     * dismissSnackbar.
     */
    protected boolean snackbarShowing;
    private Unbinder unbinder;
    private Snackbar snackbar;

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        initView();
        initViews();
        setupViews();
        initData();
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void setupViews() {
    }

    protected void initData() {
    }

    /* subscriptions */

    public void addSubscription(Subscription... subs) {
        keepSubscriptions(subs);
    }

    public void addSubscriptions(Subscription... subs) {
        keepSubscriptions(subs);
    }

    public void registerSubscriptions(Subscription... subs) {
        keepSubscriptions(subs);
    }

    private void keepSubscriptions(Subscription... subs) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.addAll(subs);
    }

    /* snackbar */

    /**
     * Shows the message at the bottom of this fragment's view with a retry action that runs the
     * listener.
     */
    public void showSnackbar(String message, int duration, View.OnClickListener listener) {
        // getView() is non-null only between onCreateView and onDestroyView, so this must be
        // called while the view exists.
        snackbar = Snackbar.make(getView(), message, duration).setAction("重试", listener)
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        snackbarShowing = false;
                    }
                });
        snackbar.show();
        // Set after show(); the callback above resets it when the snackbar goes away.
        snackbarShowing = true;
    }

    public void showActionMessage(String message, int duration, View.OnClickListener listener) {
        showSnackbar(message, duration, listener);
    }

    public void showMessage(String message, int duration, View.OnClickListener listener) {
        showSnackbar(message, duration, listener);
    }

    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbarShowing = false;
    }

    /* navigation */

    public void openActivity(Class<?> cls, Bundle extras) {
        // getContext() is null once the fragment is detached, so navigation must happen while
        // attached.
        Intent intent = new Intent(getContext(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void startForResult(Class<?> cls, int requestCode, Bundle extras) {
        Intent intent = new Intent(getContext(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onDestroyView() {
        // Snackbar, subscriptions and bindings are released before super.onDestroyView, while the
        // view they refer to is still there.
        dismissSnackbar();
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }
}
