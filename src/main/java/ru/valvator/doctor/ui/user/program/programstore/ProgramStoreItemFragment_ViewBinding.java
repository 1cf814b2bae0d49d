/*
 * Assigns the fragment's public view fields from the inflated layout and wires the buy button.
 * Each lookup is required and cast to the field's type, so a layout that lacks one of these ids or
 * has the wrong view type fails when ButterKnife.bind is called. The constructor does all the
 * work. unbind does nothing, so the fragment keeps its view references.
 */
package ru.valvator.doctor.ui.user.program.programstore;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import ru.valvator.meltetra.R;

public class ProgramStoreItemFragment_ViewBinding implements Unbinder {
  public ProgramStoreItemFragment_ViewBinding(final ProgramStoreItemFragment target, View
          source) {
    target.imageView = Utils.findRequiredViewAsType(source, R.id.fragment_program_store_item_image, "field 'imageView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.fragment_program_store_item_title, "field 'titleView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.fragment_program_store_item_buy_button, "field 'buyButton' and method 'buy'");
    target.buyButton = Utils.castView(view, R.id.fragment_program_store_item_buy_button, "field 'buyButton'", Button.class);
    // The debouncing listener drops rapid repeat clicks. It reads program and selectedItem at
    // click time, so a tab change made before the click is reflected. listener must already be set
    // by onAttach.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.listener.onBuyRequested(target.program, target.selectedItem);
      }
    });
    target.priceView = Utils.findRequiredViewAsType(source, R.id.fragment_program_store_item_price, "field 'priceView'", TextView.class);
    target.oldPriceView = Utils.findRequiredViewAsType(source, R.id.fragment_program_store_item_old_price, "field 'oldPriceView'", TextView.class);
    target.descView = Utils.findRequiredViewAsType(source, R.id.fragment_program_store_item_desc, "field 'descView'", TextView.class);
    target.discountsHolder = Utils.findRequiredViewAsType(source, R.id.fragment_program_store_item_discounts_holder, "field 'discountsHolder'", ViewGroup.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.fragment_program_store_item_time, "field 'timeView'", TextView.class);
    target.includes = Utils.findRequiredViewAsType(source, R.id.fragment_program_store_item_includes, "field 'includes'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.fragment_program_store_item_tab_layout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
  }
}
