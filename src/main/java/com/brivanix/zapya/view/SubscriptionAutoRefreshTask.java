/*
 * Starts an automatic refresh of the subscription list when run, so the step can be posted as a
 * Runnable.
 */
package com.brivanix.zapya.view;

class SubscriptionAutoRefreshTask implements Runnable {

    final MySubscriptionLayout layout;

    SubscriptionAutoRefreshTask(MySubscriptionLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.subscriptionListLayout.autoRefresh();
    }
}
