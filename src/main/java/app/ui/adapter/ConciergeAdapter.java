/*
 * Displays one fixed concierge row whose tap opens a service info sheet. onBindViewHolder attaches
 * a ConciergeClickListener that holds the adapter and reads the listener field at click time, so
 * listener may be set after binding.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.text.ViewUtils;
import ru.valvator.meltetra.R;

public class ConciergeAdapter extends RecyclerView.Adapter {

    /**
     * Empty marker interface. ConciergeClickListener casts it to ConciergeFragmentListener.
     */
    public interface ConciergeListener {

    }

    public ConciergeListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ConciergeViewHolder h = (ConciergeViewHolder) holder;
        h.itemView.setOnClickListener(new ConciergeClickListener(this, position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = ViewUtils.inflateView(parent, R.layout.list_item_medconcierge, parent, false);
        return new ConciergeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, with no backing data.
        return 1;
    }

    public static class ConciergeViewHolder extends RecyclerView.ViewHolder {


        public ConciergeViewHolder(@NonNull View itemView) {

            super(itemView);
        }

    }
}
