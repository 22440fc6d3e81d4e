/*
 * Common base for the app's screens. The many public helpers are aliases that end in four private
 * paths: keepSubscriptions collects Rx subscriptions into one lazily built CompositeSubscription,
 * showDialog and dismissDialog manage a single LoadingDialog, showSnackbar keeps the last
 * Snackbar, and openActivity builds the Intent for navigation. onDestroy closes all three kinds of
 * state, so subscriptions and windows handed to the base do not outlive the screen. Subclasses
 * only supply getLayoutId and override whichever setup hooks they need.
 */
package prilalio.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import prilalio.common.widget.LoadingDialog;

import com.prilalio.common.R;

import butterknife.ButterKnife;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's screens. onCreate sets the layout from {@link #getLayoutId()}, binds the views
 * with ButterKnife and then calls the setup hooks in this order: initView, initViews, setupViews,
 * setupTabs, initData, initContent; loadLocation runs in onPostCreate, once the screen's fragments
 * have their views. Subscriptions handed to the screen end in onDestroy.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Built on the first add. After onDestroy unsubscribes it, RxJava unsubscribes anything added
     * later right away.
     */
    private CompositeSubscription subscriptions;
    /**
     * At most one dialog at a time; null means none is showing.
     */
    private LoadingDialog loadingDialog;
    /**
     * Only the most recent snackbar is kept, so dismissSnackbar and onDestroy can reach only that
     * one.
     */
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife binds to views that exist only after setContentView, so these two calls must
        // stay in this order and before the hooks.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initView();
        initViews();
        setupViews();
        setupTabs();
        initData();
        initContent();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onStart, so location loading starts once the screen is up.
        loadLocation();
    }

    /**
     * Must return a layout resource; it is inflated before any hook runs.
     */
    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void setupViews() {
    }

    protected void setupTabs() {
    }

    protected void initData() {
    }

    protected void initContent() {
    }

    protected void loadLocation() {
    }

    /* subscriptions */

    public void addSubscription(Subscription... subs) {
        // All the adders below behave the same; each hands the subscriptions to keepSubscriptions.
        keepSubscriptions(subs);
    }

    public void addSubscriptions(Subscription... subs) {
        keepSubscriptions(subs);
    }

    public void registerSubscriptions(Subscription... subs) {
        keepSubscriptions(subs);
    }

    public void bindSubscriptions(Subscription... subs) {
        keepSubscriptions(subs);
    }

    public void trackSubscriptions(Subscription... subs) {
        keepSubscriptions(subs);
    }

    public void handleMessages(Subscription... subs) {
        keepSubscriptions(subs);
    }

    private void keepSubscriptions(Subscription... subs) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        // The composite is reused across calls, so subscriptions from every adder end together in
        // onDestroy or clearSubscriptions.
        subscriptions.addAll(subs);
    }

    /**
     * Ends the subscriptions kept so far; later ones are kept again.
     */
    public void clearSubscriptions() {
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    /* toolbar */

    /**
     * Makes the toolbar the action bar; its navigation button goes back.
     */
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null right after setSupportActionBar, which is why it is
        // dereferenced directly.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow behaves like the back key, so an onBackPressed override also
                // controls it.
                onBackPressed();
            }
        });
    }

    public void initToolbar(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    public void setToolbar(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    /* loading dialog */

    public void showLoading() {
        // Each no-argument variant shows the shared "please wait" string resource.
        showDialog(getString(R.string.plase_wait));
    }

    public void showProgress() {
        showDialog(getString(R.string.plase_wait));
    }

    public void showLoadingDialog() {
        showDialog(getString(R.string.plase_wait));
    }

    public void showProgressDialog() {
        showDialog(getString(R.string.plase_wait));
    }

    public void showLoadingIndicator() {
        showDialog(getString(R.string.plase_wait));
    }

    /**
     * Called as loading starts by screens that show their own indicator (a pull-to-refresh spinner)
     * and hide only that one; a dialog here would stay up over the loaded screen.
     */
    public void onLoadingStarted() {
    }

    public void showLoading(String message) {
        showDialog(message);
    }

    public void showProgress(String message) {
        showDialog(message);
    }

    public void showLoadingDialog(String message) {
        showDialog(message);
    }

    public void showProgressDialog(String message) {
        showDialog(message);
    }

    public void showProgressMessage(String message) {
        showDialog(message);
    }

    public void showLoadingMessage(String message) {
        showDialog(message);
    }

    /**
     * Shows a loading dialog with the message, replacing the one already shown.
     */
    private void showDialog(String message) {
        // Dismissing first means repeated calls replace the dialog instead of stacking dialogs
        // whose references would be lost.
        dismissDialog();
        // No new dialog is attached to a window that is going away; the old one is still dismissed
        // above.
        if (!isFinishing()) {
            loadingDialog = new LoadingDialog(this, message, true);
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        dismissDialog();
    }

    public void hideProgress() {
        dismissDialog();
    }

    public void hideLoadingDialog() {
        dismissDialog();
    }

    public void dismissProgressDialog() {
        dismissDialog();
    }

    public void dismissProgress() {
        dismissDialog();
    }

    public void dismissLoadingDialog() {
        dismissDialog();
    }

    public void hideLoadingIndicator() {
        dismissDialog();
    }

    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Reset so later hide calls and onDestroy do nothing.
            loadingDialog = null;
        }
    }

    /* snackbar */

    /**
     * Shows the message under the view with a retry action that runs the listener.
     */
    public void showSnackbar(View view, String message, int duration, View.OnClickListener listener) {
        // The action label is a fixed string, not a resource, and the same one BaseFragment uses.
        snackbar = Snackbar.make(view, message, duration).setAction("重试", listener);
        snackbar.show();
    }

    public void showRetryMessage(View view, String message, int duration, View.OnClickListener listener) {
        showSnackbar(view, message, duration, listener);
    }

    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /* navigation */

    public void openActivity(Class<?> cls) {
        // With no extras this starts the activity with a plain explicit Intent.
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void launchActivity(Class<?> cls, Bundle extras) {
        openActivity(cls, extras);
    }

    public void launch(Class<?> cls) {
        openActivity(cls, null);
    }

    public void launch(Class<?> cls, Bundle extras) {
        openActivity(cls, extras);
    }

    public void startForResult(Class<?> cls, int requestCode) {
        // This variant never adds extras; use the overload below to pass a Bundle.
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    public void startForResult(Class<?> cls, int requestCode, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        // The dialog and snackbar are dismissed before super.onDestroy, while the window they
        // belong to still exists.
        dismissDialog();
        if (snackbar != null) {
            snackbar.dismiss();
        }
        if (subscriptions != null) {
            // Unsubscribe rather than clear: it closes the composite for good.
            subscriptions.unsubscribe();
        }
        super.onDestroy();
    }
}
