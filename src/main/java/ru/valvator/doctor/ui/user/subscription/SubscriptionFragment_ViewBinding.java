/*
 * Assigns the fragment's scroll view, list and title by id. Each view is required and cast to its
 * field's type, so a missing or mismatched view fails during ButterKnife.bind. unbind does
 * nothing.
 */
package ru.valvator.doctor.ui.user.subscription;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.valvator.meltetra.R;

public class SubscriptionFragment_ViewBinding implements Unbinder {
  public SubscriptionFragment_ViewBinding(SubscriptionFragment target, View source) {
    target.scroll = Utils.findRequiredViewAsType(source, R.id.subscription_scroll, "field 'scroll'", NestedScrollView.class);
    target.subscriptionList = Utils.findRequiredViewAsType(source, R.id.subscription_list, "field 'subscriptionList'", RecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.fragment_subscription_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
