/*
 * Either merges a page of transactions into the shared list or replaces that list, chosen by the
 * mode string from the request. In "mode_add", the page is appended only when the requested start
 * offset equals the current list size, after dropping entries whose id is already stored. In
 * "mode_set", the response list becomes the shared list. Both paths mark the TRANSACTIONS group
 * updated and notify observers; any other mode changes nothing.
 */
package app.transaction.request;

import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.List;

import app.doctor.data.AppState;
import app.net.ApiCallback;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.user.transactions.Transaction;
import ru.valvator.doctor.utils.pojo.okhttp.user.transactions.TransactionHolder;

public class TransactionListCallback extends ApiCallback<TransactionHolder> {

    public final String mode;
    /**
     * The offset as a string from the request bundle. It is parsed with Integer.parseInt, so a
     * non-numeric value throws.
     */
    public final String start;

    public TransactionListCallback(TransactionListLoader loader, Context context, String action, String mode, String start) {
        super(context, action);
        this.mode = mode;
        this.start = start;
    }

    @Override
    public void onSuccessResponse(Response<TransactionHolder> response, Intent intent) {
        for (ru.valvator.doctor.utils.pojo.okhttp.user.transactions.Transaction transaction : response.body().transactions) {
            transaction.toString();
        }

        if ("mode_add".equals(mode)) {
            AppState appState = AppState.getInstance();
            List<ru.valvator.doctor.utils.pojo.okhttp.user.transactions.Transaction> transactionList = response.body().transactions;

            // Example: with 20 entries stored, a page requested with start "20" is merged. A late
            // reply with start "0" or "10" is ignored entirely, so a page is appended only
            // directly after the entries it follows.
            if (Integer.parseInt(start) == appState.transactions.size()) {

                // An explicit Iterator is used because entries are removed while walking the page.
                // Removing inside a for-each loop would throw ConcurrentModificationException.
                Iterator<ru.valvator.doctor.utils.pojo.okhttp.user.transactions.Transaction> iterator = transactionList.iterator();

                while (iterator.hasNext()) {
                    ru.valvator.doctor.utils.pojo.okhttp.user.transactions.Transaction transaction = iterator.next();
                    for (ru.valvator.doctor.utils.pojo.okhttp.user.transactions.Transaction storedTransaction : appState.transactions) {
                        if (storedTransaction.id.equals(transaction.id)) {
                            iterator.remove();
                        }
                    }
                }

                appState.transactions.addAll(transactionList);

                appState.updateFlags.setGroupState(AppState.FieldGroup.TRANSACTIONS, true);
                appState.notifyObservers(AppState.StateEvent.TRANSACTIONS, null);
            }
        }

        if ("mode_set".equals(mode)) {
            AppState appState = AppState.getInstance();
            // The response list object itself becomes the shared list, with no duplicate check.
            appState.transactions = response.body().transactions;
            appState.updateFlags.setGroupState(AppState.FieldGroup.TRANSACTIONS, true);
            appState.notifyObservers(AppState.StateEvent.TRANSACTIONS, null);
        }
    }
}
