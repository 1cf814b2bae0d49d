/*
 * Tests choosing a laboratory for a doctor's check-up offer in a chat, first from the list and
 * then on the map, with the list's search and city filter in between. chatWithCheckupOffer builds
 * the starting state through ChatTest and the backend. chooseButtonOf finds a row's choose button
 * from its address text. Both tests end back in the chat, where the accept button appears once a
 * laboratory is picked.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.yandex.mapkit.map.ClusterizedPlacemarkCollection;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.mapview.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import ru.valvator.doctor.ui.chat.ChatActivity;
import ru.valvator.doctor.ui.laboratory.LaboratoryActivity;
import ru.valvator.meltetra.R;

@RunWith(RobolectricTestRunner.class)
public class LaboratoryTest {

    /** The chat with a doctor's check-up offer in it. */
    static AppHost chatWithCheckupOffer() {
        // ChatTest opens the chat, and its requestId names the request that the backend adds the
        // offer to.
        AppHost app = ChatTest.openNewChat();
        AppHost.backend.offerCheckup(ChatTest.requestId());
        // The offer item is rendered asynchronously, so the test waits for its button before
        // anyone clicks it.
        app.until("the offer", () -> ConsultationTest.shown(app, R.id.chat_item_checkup_select_laboratory) != null);
        return app;
    }

    /** The "choose" button of the laboratory row showing this address. */
    static View chooseButtonOf(AppHost app, String address) {
        // Finds the view showing the address text anywhere in the current window.
        View v = ChatTest.find(app.top().getWindow().getDecorView(), address);
        // The failure lists the screen's texts, so it shows which addresses were present.
        if (v == null) throw new AssertionError("no " + address + " in " + app.texts());
        while (v.findViewById(R.id.list_item_laboratory_choose_upper) == null) v = (View) v.getParent();
        // Searching from the row rather than the whole window returns this address's button, not
        // the first row's.
        return v.findViewById(R.id.list_item_laboratory_choose_upper);
    }

    @Test
    public void chooseALaboratoryFromTheListAndOrder() {
        AppHost app = chatWithCheckupOffer();
        app.click(R.id.chat_item_checkup_select_laboratory);
        app.until("the laboratories", () -> app.top() instanceof LaboratoryActivity && app.shows("пр. Достык, 50"));
        app.click(chooseButtonOf(app, "пр. Достык, 50"));
        app.until("back in the chat with the laboratory", () -> app.top() instanceof ChatActivity
                && ConsultationTest.shown(app, R.id.chat_item_checkup_accept) != null);
        // Accepting places the order, and the chat then shows the order form with its number.
        app.click(R.id.chat_item_checkup_accept);
        app.until("the order in the chat", () -> app.shows("бланк № F-"));
        assertTrue(app.texts().toString(), app.shows("пр. Достык, 50"));
    }

    /** J29: the list's search and city filter, the map's placemarks and clusters, choosing on the map. */
    @Test
    public void mapPlacemarksAndSearch() {
        AppHost app = chatWithCheckupOffer();
        app.click(R.id.chat_item_checkup_select_laboratory);
        app.until("the laboratories", () -> app.top() instanceof LaboratoryActivity && app.shows("пр. Достык, 50"));

        ((androidx.appcompat.widget.SearchView) app.view(R.id.laboratory_search)).setQuery("Достык", true);
        // Requires both that the match shows and that another address is gone, so an unfiltered
        // list does not pass.
        app.until("the found laboratory alone", () -> app.shows("пр. Достык, 50") && !app.shows("ул. Жандосова, 10"));
        ((androidx.appcompat.widget.SearchView) app.view(R.id.laboratory_search)).setQuery("", true);
        // An empty query brings back the whole list.
        app.until("all again", () -> app.shows("ул. Жандосова, 10"));
        android.widget.Spinner cities = (android.widget.Spinner) app.view(R.id.laboratory_city_spinner);
        // The count is 3, so index 0 is the all entry, and the server's cities are at 1 and 2.
        assertEquals(3, cities.getCount()); // all, then the server's two cities
        cities.setSelection(2);
        // Selecting index 2 filters the list to that city's only laboratory.
        app.until("Astana's laboratory alone", () -> app.shows("ул. Кунаева, 12") && !app.shows("пр. Достык, 50"));
        cities.setSelection(0);
        app.until("all again", () -> app.shows("ул. Жандосова, 10"));

        Map map = ((MapView) app.view(R.id.laboratory_fragment_map_view)).getMap();
        // The first map object is expected to be the clustered collection that holds the screen's
        // placemarks.
        ClusterizedPlacemarkCollection placemarks = (ClusterizedPlacemarkCollection) map.getMapObjects().getObjects().get(0);
        // three placemarks; Almaty's two close ones make a cluster, which zooms in when tapped
        assertEquals(3, placemarks.getObjects().size());
        // One cluster of size two means the third placemark stands alone.
        assertEquals(1, placemarks.getClusters().size());
        com.yandex.mapkit.map.Cluster almaty = placemarks.getClusters().get(0);
        assertEquals(2, almaty.getSize());
        // The zoom before the tap lets the wait check that the camera moved in.
        float zoom = map.getCameraPosition().getZoom();
        map.simulateClusterTap(almaty);
        // A latitude within 0.1 of 43.23 checks that the camera centred on the cluster, not only
        // that it zoomed.
        app.until("the map zoomed to the cluster", () -> map.getCameraPosition().getZoom() > zoom
                && Math.abs(map.getCameraPosition().getTarget().getLatitude() - 43.23) < 0.1);
        com.yandex.mapkit.map.MapObject astana = null;
        for (com.yandex.mapkit.map.MapObject o : placemarks.getObjects()) {
            // Each placemark carries its Laboratory as user data; the one whose address matches is
            // kept for the tap.
            if (((ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Laboratory) o.getUserData()).address.contains("Кунаева")) astana = o;
        }
        // Tapping at the placemark's own point opens the sheet for that laboratory.
        map.simulateTap(astana, ((com.yandex.mapkit.map.PlacemarkMapObject) astana).getGeometry());
        app.until("the tapped laboratory in the sheet", () -> ConsultationTest.shown(app, R.id.laboratory_sheet_info) != null);
        // The sheet must show the tapped laboratory and not the other city's.
        assertTrue(app.texts().toString(), app.shows("ул. Кунаева, 12") && !app.shows("пр. Достык, 50"));
        // The sheet reuses the row layout, so its choose button has the same id as in the list.
        app.click(app.view(R.id.laboratory_sheet_info).findViewById(R.id.list_item_laboratory_choose_upper));
        app.until("back in the chat with the laboratory", () -> app.top() instanceof ChatActivity
                && ConsultationTest.shown(app, R.id.chat_item_checkup_accept) != null && app.shows("ул. Кунаева, 12"));
    }
}
