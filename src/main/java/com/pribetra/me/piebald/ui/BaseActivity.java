package com.pribetra.me.piebald.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Sets up the toolbar as the action bar, and ends the screen's requests when asked or when it is
 * destroyed.
 */
public class BaseActivity extends AppCompatActivity {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    protected void clearSubscriptions() {
        subscriptions.clear();
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}
