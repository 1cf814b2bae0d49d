/*
 * Shows the account balance, takes an amount to top it up, and lists past transactions with
 * paging. The content view binds the widgets, hooks the app bar offset into appBarScrolled and the
 * list's load-more signal into TransactionsScrollListener, then draws from AppState. refresh
 * requests the balance and the first page of ten transactions. Its results come back as USER_INFO
 * and TRANSACTIONS store events that redraw the balance and list. Top-ups and further pages go to
 * the host activity through RefillListener, so the host must implement it.
 */
package app.account.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import app.data.ApiRequests;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.chat.call.StoreAwareFragment;
import app.doctor.list.ui.ListDividerDecoration;

import ru.valvator.doctor.utils.pojo.okhttp.user.transactions.Transaction;
import ru.valvator.doctor.utils.view.ScrollableRecyclerView;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class RefillFragment extends StoreAwareFragment
        implements ScrollableSwipeRefreshLayout.CanScrollCallback {
    public static final String TAG = RefillFragment.class.getName();

    public EditText amountInput;
    public TextInputLayout amountLayout;
    public Button refillButton;
    public TextView balanceText;
    public ScrollableRecyclerView transactionsList;
    public TextView placeholderText;
    public AppBarLayout appBar;

    public RefillListener listener;

    /**
     * Starts true, then follows the app bar through RefillAppBarListener.
     */
    public boolean appBarScrolled = true;

    /**
     * Parses the amount as an int. "150" calls refill(150), then clears the error and the input.
     * Empty text, "abc" or "3000000000", which exceeds int range, throws NumberFormatException and
     * shows the wrong-amount error instead.
     */
    public final View.OnClickListener refillClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int amount = Integer.parseInt(amountInput.getText().toString());
                listener.refill(amount);
                amountLayout.setErrorEnabled(false);
                amountLayout.setError("");
                amountInput.setText("");
            } catch (NumberFormatException e) {
                amountLayout.setErrorEnabled(true);
                amountLayout.setError(getString(R.string.toast_wrong_amount));
            }
        }
    };

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.refill_toolbar_title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View createContentView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refill, container, false);

        amountInput = view.findViewById(R.id.refill_amount);
        amountLayout = view.findViewById(R.id.refill_amount_til);
        refillButton = view.findViewById(R.id.refill_button);
        refillButton.setOnClickListener(refillClickListener);
        balanceText = view.findViewById(R.id.refill_balance);
        transactionsList = view.findViewById(R.id.transactions_list);
        appBar = view.findViewById(R.id.refill_app_bar);
        // A fresh RefillAppBarListener is registered each time the content view is built.
        appBar.addOnOffsetChangedListener(new RefillAppBarListener(this));
        placeholderText = view.findViewById(R.id.transactions_placeholder);

        transactionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        transactionsList.addItemDecoration(new ListDividerDecoration(getContext(), true));
        // Load-more callbacks go through TransactionsScrollListener, which remembers the count it
        // last requested at.
        transactionsList.setUpScrolling(new TransactionsScrollListener(this));

        // Fills the list and balance from whatever AppState already holds, before refresh results
        // arrive.
        updateTransactions();
        updateBalance();

        return view;
    }

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle extraData) {
        if (event == AppState.StateEvent.USER_INFO) {
            updateBalance();
        }
        if (event == AppState.StateEvent.TRANSACTIONS) {
            // The loading row is turned off before the list is redrawn with the new data. The
            // adapter may not exist yet, so it is checked first.
            if (getTransactionAdapter() != null) {
                getTransactionAdapter().setLoading(false);
            }
            updateTransactions();
        }
    }

    @Override
    public boolean canScroll() {
        // True only when the content is shown and the app bar is offset from fully expanded.
        return contentShown && appBarScrolled;
    }

    @Override
    public void refresh() {
        ApiRequests apiRequests = new ApiRequests(getContext());
        apiRequests.loadBalance();
        // Always asks for the first page: start 0, length 10, mode "mode_set". Later pages are
        // requested by the host through loadMoreTransactions.
        Bundle args = new Bundle();
        int offset = 0;
        args.putString("length", String.valueOf(Math.max(10, 10)));
        args.putString("start", String.valueOf(offset));
        args.putString("mode", "mode_set");
        apiRequests.sendRequest("/mobile/user/transactions/list/", args);
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.TRANSACTIONS;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RefillListener) {
            listener = (RefillListener) context;
        } else {
            throw new RuntimeException(context
                    + " must implement OnRefillFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unlike the profile screen, this reloads on every start.
        refresh();
    }

    /**
     * Static access to the adapter, used by TransactionsScrollListener.
     */
    public static TransactionAdapter getAdapter(RefillFragment fragment) {
        return fragment.getTransactionAdapter();
    }

    /**
     * Null until updateTransactions first sets an adapter. Any other adapter type on the list
     * would fail this cast.
     */
    public final TransactionAdapter getTransactionAdapter() {
        return transactionsList.getAdapter() != null ?
                ((TransactionAdapter) transactionsList.getAdapter()) : null;
    }

    public final void updateBalance() {
        if (AppState.getInstance().userInfo != null) {
            String balance = AppState.getInstance().userInfo.balance + " "
                    + getString(R.string.roubles_short);
            balanceText.setText(balance);
        }
    }

    public final void updateTransactions() {
        // Copies AppState's list, so the adapter never shares the store's collection.
        List<Transaction> transactions = new ArrayList<>(AppState.getInstance().transactions);
        // A missing or empty adapter is replaced outright. Otherwise the same adapter's list is
        // refilled in place and notified, keeping the adapter instance.
        if (getTransactionAdapter() == null || getTransactionAdapter().getItemCount() == 0) {
            transactionsList.setAdapter(new TransactionAdapter(getContext(), transactions));
        } else {
            TransactionAdapter adapter = getTransactionAdapter();
            adapter.transactions.clear();
            adapter.transactions.addAll(transactions);
            adapter.notifyDataSetChanged();
        }
        // The placeholder shows only when the store holds no transactions.
        if (transactions.isEmpty()) {
            placeholderText.setVisibility(View.VISIBLE);
        } else {
            placeholderText.setVisibility(View.GONE);
        }
    }

    /**
     * Must be implemented by the host activity, as onAttach enforces.
     */
    public interface RefillListener {
        void refill(int amount);

        void loadMoreTransactions();
    }

    /**
     * Binds transactions to rows. The same list is handed to LoadMoreAdapter along with the
     * loading-row layout.
     */
    public static class TransactionAdapter
            extends ScrollableRecyclerView.LoadMoreAdapter<TransactionAdapter.TransactionViewHolder> {
        public final List<Transaction> transactions;

        public TransactionAdapter(Context context, List<Transaction> transactions) {
            super(transactions, R.layout.list_item_loading);
            this.transactions = transactions;
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_transaction, parent, false);
            return new TransactionViewHolder(view);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            TransactionViewHolder transactionHolder = (TransactionViewHolder) holder;
            // Reads the transaction at the given position from the adapter's list.
            Transaction transaction = transactions.get(position);
            transactionHolder.date.setText(transaction.date);
            transactionHolder.money.setText(transaction.sum);
            transactionHolder.info.setText(transaction.comment);
            transactionHolder.arrow.setImageResource(transaction.getTransactionResource());
        }

        @Override
        public int getItemCount() {
            // Counts every entry, nulls included, unlike getTransactionCount.
            return transactions.size();
        }

        // Null entries (the loading row) are not counted
        public int getTransactionCount() {
            int nullCount = 0;
            if (transactions != null) {
                for (Transaction holder : transactions) {
                    if (holder == null) {
                        nullCount += 1;
                    }
                }
                return transactions.size() - nullCount;
            }
            return 0;
        }

        public static class TransactionViewHolder extends RecyclerView.ViewHolder {
            public final TextView date;
            public final TextView money;
            public final TextView info;
            public final ImageView arrow;

            public TransactionViewHolder(View v) {
                super(v);
                date = v.findViewById(R.id.list_item_transaction_date);
                money = v.findViewById(R.id.list_item_transaction_money);
                info = v.findViewById(R.id.list_item_transaction_info);
                arrow = v.findViewById(R.id.list_item_transaction_arrow);
            }
        }
    }
}
