/*
 * Adapts a list of Country objects for a widget with a selected view and a drop-down list. The
 * selected view shows the flag with the dialling code, and each drop-down row shows the flag with
 * the name and code. Both views reuse convertView and cache their child views in a holder stored
 * as the view's tag, with a separate holder class for each layout. defaultCountryCode picks a
 * starting ISO country code from the brand tag reported by LocaleDates.Brand.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.format.LocaleDates;
import ru.valvator.doctor.utils.pojo.okhttp.dictionary.Country;
import ru.valvator.meltetra.R;

public class CountryAdapter extends ArrayAdapter {

    public final Context context;
    public final int itemLayout;
    public final int dropDownLayout;
    public final List<Country> countries;

    /**
     * The list is raw-typed but read back as Country elsewhere. The same list goes to ArrayAdapter
     * and into countries, and the overridden count and item methods read the kept reference.
     */
    public CountryAdapter(@NonNull Context context, int itemLayout, int dropDownLayout, List countries) {

        super(context, itemLayout, countries);

        this.context = context;
        this.itemLayout = itemLayout;
        this.dropDownLayout = dropDownLayout;
        this.countries = countries;
    }

    public static class CountryDropDownHolder {

        public ImageView flag;
        public TextView name;

    }

    public static class CountryItemHolder {

        public ImageView flag;
        public TextView code;

    }

    /**
     * The brand checks run in order, so the first matching tag wins. A build with none of these
     * tags falls back to RU.
     */
    public static String defaultCountryCode() {

        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.UDOCTOR)) return "AM";

        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA) || LocaleDates.Brand.hasTag(LocaleDates.Brand.IMEDICUS)) return "KZ";

        return "RU";
    }

    @Override
    public int getCount() {

        return countries.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {

        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are plain positions, so they do not stay attached to a country if the list changes.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View item = convertView;

        CountryItemHolder holder;

        // Only a fresh inflation creates a holder. A recycled convertView is expected to carry the
        // CountryItemHolder set here.
        if (item == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            item = inflater.inflate(itemLayout, parent, false);

            holder = new CountryItemHolder();

            holder.flag = item.findViewById(R.id.country_item_flag);

            holder.code = item.findViewById(R.id.country_item_code);

            item.setTag(holder);

        } else holder = (CountryItemHolder) item.getTag();

        Country country = countries.get(position);

        holder.flag.setImageBitmap(country.flag);

        StringBuilder cb = new StringBuilder();

        // A missing or empty code shows " +", while code "7" shows "+7".
        if (country.code == null || country.code.isEmpty()) cb.append(" +");

        else cb.append("+").append(country.code);

        holder.code.setText(cb.toString());

        return item;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View item = convertView;

        CountryDropDownHolder holder;

        if (item == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            item = inflater.inflate(dropDownLayout, parent, false);

            holder = new CountryDropDownHolder();

            holder.flag = item.findViewById(R.id.country_item_flag);

            holder.name = item.findViewById(R.id.country_item_short_name);

            item.setTag(holder);

        } else holder = (CountryDropDownHolder) item.getTag();

        Country country = countries.get(position);

        holder.flag.setImageBitmap(country.flag);

        StringBuilder cb = new StringBuilder();

        // A name "Kazakhstan" with code "7" becomes "Kazakhstan (+7)", and an empty code gives
        // "Kazakhstan (+)". A null name is appended as the text null.
        if (country.code == null || country.code.isEmpty()) cb.append(" (+)");

        else cb.append(" (+").append(country.code).append(')');

        StringBuilder nb = new StringBuilder().append(country.name);

        nb.append(cb.toString());

        holder.name.setText(nb.toString());

        return item;
    }
}
