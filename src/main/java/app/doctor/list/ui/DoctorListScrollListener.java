/*
 * Asks the host for the next page only when the adapter's item count has changed since the last
 * request. An unchanged count means the previous request added no rows, so the loading state is
 * turned off instead.
 */
package app.doctor.list.ui;

import ru.valvator.doctor.utils.view.ScrollableRecyclerView;

/**
 * Listener for infinite scrolling.
 */
public class DoctorListScrollListener implements ScrollableRecyclerView.OnLoadMoreListener {
    public final DoctorListController controller;
    public int lastItemCount = 0;

    public DoctorListScrollListener(DoctorListController doctorListController) {
        this.controller = doctorListController;
    }

    @Override
    public void onLoadMore() {
        // Example: 20 rows after one request and still 20 at the next call means no new request,
        // and loading stops.
        if (DoctorListController.doctorAdapterOf(controller) != null &&
                controller.getDoctorAdapter().getItemCount() != lastItemCount) {
            lastItemCount = controller.getDoctorAdapter().getItemCount();
            controller.host.loadMoreDoctors(controller.searchInfo);
        }
        else if(controller.getDoctorAdapter() != null) {
            controller.getDoctorAdapter().setLoading(false);
        }
    }
}
