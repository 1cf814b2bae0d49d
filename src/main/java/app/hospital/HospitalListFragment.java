/*
 * Lists the hospitals held in AppState and reports the id of a tapped hospital to the host
 * activity. loadHospitals copies the store list into the adapter, creating the adapter on first
 * use; it runs when the content view is built and on each HOSPITALS event, while image events
 * redraw only the matching rows. Content is held back while any hospital that has a logo still
 * lacks the loaded bitmap. refresh requests the hospital list from the server, and onStart calls
 * it only while content has not yet been shown.
 */
package app.hospital;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.data.ApiRequests;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.chat.call.StoreAwareFragment;
import ru.valvator.doctor.utils.pojo.okhttp.Hospital;
import ru.valvator.meltetra.R;

public class HospitalListFragment extends StoreAwareFragment {
    public static final String TAG = HospitalListFragment.class.getName();

    public HospitalSelectListener listener;
    public RecyclerView recyclerView;

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle extraData) {
        // Any hospital image event runs the content check again, since it might supply a logo that
        // shouldShowContent is waiting for.
        if (event == AppState.StateEvent.HOSPITAL_IMAGE) {
            refreshContent(NavigationAction.Screen.HOSPITAL);
        }
        super.onStateChanged(event, extraData);
    }

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle extraData) {
        switch (event) {
            case HOSPITALS:
                loadHospitals();
                break;
            case HOSPITAL_IMAGE:
                String hospitalId = extraData.getString("extra_id");
                // Rows are matched by hospital id; a null id matches none, and nothing happens
                // until an adapter has been set.
                if (recyclerView.getAdapter() != null) {
                    HospitalAdapter adapter = ((HospitalAdapter) recyclerView.getAdapter());
                    for(int i = 0; i < adapter.hospitals.size(); i++) {
                        if (hospitalId != null && hospitalId.equals(adapter.hospitals.get(i).id)) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void refresh() {
        ApiRequests requests = new ApiRequests(getContext());
        requests.sendRequest("/mobile/hospital/", (Bundle) null);
    }

    @Override
    public boolean shouldShowContent() {
        // An empty list shows content at once, and a hospital without a logo never blocks it.
        for (Hospital hospital : AppState.getInstance().hospitals) {
            if (hospital.hasLogo() && hospital.logo == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.HOSPITAL;
    }

    /**
     * The adapter works on its own copy of the store list, so clearing adapter.hospitals later
     * never empties the list in AppState; each reload replaces the copy's contents and redraws
     * every row.
     */
    public final void loadHospitals() {
        List<Hospital> hospitals = AppState.getInstance().hospitals;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new HospitalAdapter(new ArrayList<>(hospitals), listener));
        } else {
            HospitalAdapter adapter = (HospitalAdapter) recyclerView.getAdapter();
            adapter.hospitals.clear();
            adapter.hospitals.addAll(hospitals);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // HospitalSelectListener.
        this.listener = (HospitalSelectListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set before the base class builds the view.
        notifyCallAction(R.string.hospital_title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches on start only while content is not yet shown; once it is shown, coming back to
        // the screen reuses the stored hospitals.
        if (!contentShown) {
            refresh();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hospital_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.hospital_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadHospitals();
        return rootView;
    }

    public interface HospitalSelectListener {
        void onHospitalSelected(String hospitalId);
    }

    /**
     * An inner class, so each instance is tied to its fragment; row clicks reach this adapter's
     * listener through HospitalClickListener.
     */
    public class HospitalAdapter extends RecyclerView.Adapter {
        public List<Hospital> hospitals;
        public HospitalSelectListener listener;

        public HospitalAdapter(List<Hospital> hospitals, HospitalSelectListener listener) {
            this.hospitals = hospitals;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_hospital, parent, false);
            return new HospitalViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return hospitals.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HospitalViewHolder hospitalHolder = (HospitalViewHolder) holder;
            Hospital item = hospitals.get(position);
            // Every bind sets all fields, including a null logo, which clears the image, so a
            // recycled row never keeps another hospital's data.
            hospitalHolder.logoView.setImageBitmap(item.logo);
            hospitalHolder.addressView.setText(item.address);
            hospitalHolder.titleView.setText(item.name);
            // A new click listener is made on each bind so that it carries the hospital now shown
            // in this row.
            hospitalHolder.itemHolder.setOnClickListener(new HospitalClickListener(this, item));
        }

        public class HospitalViewHolder extends RecyclerView.ViewHolder {
            public View itemHolder;
            public ImageView logoView;
            public TextView addressView;
            public TextView titleView;

            public HospitalViewHolder(View itemView) {
                super(itemView);
                itemHolder = itemView.findViewById(R.id.hospital_item_holder);
                logoView = itemView.findViewById(R.id.hospital_item_logo);
                titleView = itemView.findViewById(R.id.hospital_item_title);
                addressView = itemView.findViewById(R.id.hospital_item_address);
            }
        }
    }
}
