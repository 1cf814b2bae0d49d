/*
 * Shows one doctor's certificates as a grid whose column count follows the screen width in dp.
 * While attached, the fragment listens to the AppState singleton. On a CERTIFICATES event it
 * reloads the list, and on a CERTIFICATE_BITMAP event for the same doctor it hands the new image
 * to the adapter. The adapter asks the hosting activity, through CertificateActions, for any image
 * it has neither on the certificate nor in its own cache, and shows a progress bar meanwhile.
 * Clicks go back to the activity as openCertificate with the doctor id and certificate name. When
 * AppState has no such doctor, notifyParent is called instead.
 */
package app.doctor.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.doctor.data.AppState;
import app.doctor.list.ui.GridSpacingItemDecoration;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.Certificate;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.meltetra.R;

public class CertificateListFragment extends DoctorBaseFragment implements AppState.StateListener, CertificateListener {

    /**
     * Implemented by the hosting activity: onAttach casts the context to this type, so attaching
     * to an activity that does not implement it throws ClassCastException.
     */
    public interface CertificateActions {
        void requestCertificateBitmap(@NonNull Certificate certificate);

        void openCertificate(@NonNull String doctorId, @NonNull String certificateName);
    }

    public CertificateActions listener;
    public RecyclerView recyclerView;
    public NestedScrollView scrollView;
    public String doctorId;


    /**
     * The id travels in the arguments bundle under "extra_doctor_id" rather than a field, so it is
     * still there when the framework recreates the fragment; onCreateView reads it back under the
     * same key.
     */
    public static CertificateListFragment newInstance(@NonNull String doctorId) {
        Bundle args = new Bundle();
        args.putString("extra_doctor_id", doctorId);

        CertificateListFragment fragment = new CertificateListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public CertificateListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts from attach to detach, so events can arrive before onCreateView has
        // built the views; onStateChanged and loadCertificates check for that.
        AppState.getInstance().listeners.add(this);
        listener = (CertificateActions) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppState.getInstance().listeners.remove(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_certificate_list, container, false);

        doctorId = getArguments().getString("extra_doctor_id");

        recyclerView = root.findViewById(R.id.certificate_list_view);
        // The layout manager and the spacing decoration each call getSpanCount, and both must get
        // the same count for the spacing to line up with the columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getSpanCount()));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(getContext(), R.dimen.standard_view_margin, getSpanCount()));
        // Scrolling is left to the enclosing NestedScrollView, which onProfileChanged resets.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        scrollView = root.findViewById(R.id.certificate_list_scroll);

        // Runs after recyclerView is assigned, because loadCertificates does nothing to the list
        // while recyclerView is null.
        loadCertificates();


        return root;
    }

    @Override
    public void onProfileChanged() {
        // scrollView is null until onCreateView has run.
        if (scrollView != null) {
            scrollView.setScrollY(0);
        }
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle args) {
        switch (event) {
            case CERTIFICATES:
                // Rebuilds from AppState, which keeps the adapter and its image cache if one
                // already exists.
                loadCertificates();
                break;
            case CERTIFICATE_BITMAP:
                String id = args.getString("extra_id");
                String name = args.getString("extra_name");
                // Image events for other doctors are ignored; doctorId is set only in
                // onCreateView, so an event before that is ignored too.
                if (doctorId != null && doctorId.equals(id)) {
                    CertificateAdapter adapter = getAdapter();
                    if (adapter != null) {
                        // Finds the certificate by name and passes its current image to the
                        // adapter. The adapter holds a shallow copy of the list, so it sees the
                        // same Certificate objects and updates the matching rows.
                        FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);
                        for (Certificate certificate : doctor.certificates) {
                            if (certificate.name.equals(name)) {
                                adapter.onCertificateBitmapChanged(name, certificate.getBitmap());
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns null before onCreateView or before loadCertificates has set an adapter; the cast
     * relies on only CertificateAdapter ever being set.
     */
    public final CertificateAdapter getAdapter() {
        if (recyclerView != null) {
            return (CertificateAdapter) recyclerView.getAdapter();
        }
        return null;
    }

    // Columns of about 240dp each, at least two
    public final int getSpanCount() {
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);

        // Example: 1080 px at density 3 gives 360 dp, and 360 / 240 = 1.5 rounds to 2. 1600 px at
        // density 2 gives 800 dp, and 3.33 rounds to 3. Phones narrower than about 360 dp fall
        // back to the minimum of 2.
        float dpWidth = size.x / getResources().getDisplayMetrics().density;
        return Math.max(Math.round(dpWidth / 240), 2);
    }

    public final void loadCertificates() {
        // doctorId is null until onCreateView, so a CERTIFICATES event that arrives earlier looks
        // up a null id.
        FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);
        if (doctor != null) {
            if (recyclerView != null) {
                // The copy matters because setCertificates clears its list before addAll. Handing
                // it the doctor's own list would empty that list.
                List<Certificate> certificates = new ArrayList<>(doctor.certificates);
                // Если уже загружен
                if (getAdapter() != null) {
                    getAdapter().setCertificates(certificates);
                } else {
                    CertificateAdapter adapter = new CertificateAdapter(certificates, this);
                    recyclerView.setAdapter(adapter);
                }
            }
        } else {
            // Reached whenever the doctor is missing, even if the view is not built yet.
            notifyParent();
        }
    }


    public interface AdapterListener {
    }

    /**
     * bitmapCache keeps every image bound so far, keyed by certificate name. A certificate that
     * comes back in a reloaded list without an image still shows the earlier one and triggers no
     * new request.
     */
    public static class CertificateAdapter extends RecyclerView.Adapter implements AdapterListener {

        public static class CertificateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final ImageView imageView;
            public final ProgressBar progressBar;
            /**
             * Always the adapter itself, as passed by onCreateViewHolder, which is why onClick can
             * cast it to CertificateAdapter.
             */
            public final AdapterListener listener;

            public CertificateViewHolder(View view, AdapterListener listener) {
                super(view);
                imageView = view.findViewById(R.id.list_item_certificate_image);
                progressBar = view.findViewById(R.id.list_item_certificate_loading);
                view.setOnClickListener(this);
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
                ((CertificateAdapter) listener).onCertificateClicked(getAdapterPosition());
            }
        }

        public final List<Certificate> certificates;
        /**
         * Always the owning fragment; onCertificateClicked and onBindViewHolder cast it to
         * CertificateListFragment to reach its doctorId and its activity listener.
         */
        public final CertificateListener listener;
        /**
         * Keyed by name, so certificates sharing a name share one cached image.
         */
        public final HashMap<String, Bitmap> bitmapCache = new HashMap<>();

        public CertificateAdapter(List<Certificate> certificates, CertificateListener listener) {
            this.certificates = certificates;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_certificate, parent, false);
            return new CertificateAdapter.CertificateViewHolder(view, this);
        }


        private void onCertificateClicked(int adapterPosition) {
            // The position can be NO_POSITION (-1) during a layout change; such clicks are ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // Example: a click on the third cell gives position 2, so the activity receives
            // fragment.doctorId and the name of certificates.get(2).
            final Certificate certificate = certificates.get(adapterPosition);
            CertificateListFragment fragment = (CertificateListFragment) listener;
            fragment.listener.openCertificate(fragment.doctorId, certificate.name);
        }

        /**
         * The field is final, so the list is refilled in place; notifyDataSetChanged then rebinds
         * every row, with each image taken from the certificate or the cache.
         */
        private void setCertificates(List<Certificate> doctors) {
            certificates.clear();
            certificates.addAll(doctors);
            notifyDataSetChanged();

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Three cases: the certificate carries an image (show it and cache it), the cache has
            // one under its name (show that), or neither (show the progress bar and request the
            // image).
            CertificateViewHolder certificateHolder = (CertificateViewHolder) holder;
            Certificate certificate = certificates.get(position);
            if (certificate.getBitmap() != null) {
                bitmapCache.put(certificate.name, certificate.getBitmap());
                certificateHolder.imageView.setVisibility(View.VISIBLE);
                certificateHolder.progressBar.setVisibility(View.GONE);
                certificateHolder.imageView.setImageBitmap(certificate.getBitmap());
            } else {
                if (bitmapCache.containsKey(certificate.name)) {
                    certificateHolder.imageView.setVisibility(View.VISIBLE);
                    certificateHolder.progressBar.setVisibility(View.GONE);
                    certificateHolder.imageView.setImageBitmap(bitmapCache.get(certificate.name));
                } else {
                    certificateHolder.imageView.setVisibility(View.GONE);
                    certificateHolder.progressBar.setVisibility(View.VISIBLE);
                    ((CertificateListFragment) listener).listener.requestCertificateBitmap(certificate);
                }
            }
        }

        @Override
        public int getItemCount() {
            return certificates.size();
        }

        /**
         * Sets the image on every entry with that name and redraws each such row, skipping null
         * entries. Those rows rebind through the first case of onBindViewHolder, which also
         * refreshes the cache.
         */
        public void onCertificateBitmapChanged(String name, Bitmap bitmap) {
            for (int i = 0; i < certificates.size(); i++) {
                Certificate certificate = certificates.get(i);
                if (certificate != null) {
                    if (certificate.name.equals(name)) {
                        certificate.setBitmap(bitmap);
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }

}
