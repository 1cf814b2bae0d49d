/*
 * Fills one numbered page of a welcome screen. The "extra_screen_count" argument is the index that
 * selects the background image, title and info text, and brand tags from LocaleDates.Brand decide
 * what is applied. For ROSTELECOM none of the image or text is set. Page 0 shows the app name as
 * its title except for MELTETRA and IMEDICUS. UDOCTOR switches between logo and title by page.
 */
package app.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.format.LocaleDates;

import ru.valvator.meltetra.R;
import androidx.core.content.ContextCompat;

public class SplashScreenFragment extends Fragment {

    /**
     * Valid page indexes are 0 to 6; the splash_screen_titles and splash_screen_info arrays must
     * have an entry at each index used.
     */
    public static final int[] backgroundImages = new int[] {
            R.drawable.welcome_background1,
            R.drawable.welcome_background2,
            R.drawable.welcome_background3,
            R.drawable.welcome_background4,
            R.drawable.welcome_background5,
            R.drawable.welcome_background6,
            R.drawable.welcome_background7
    };

    public SplashScreenFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        // getArguments() must be non-null. A missing key reads as 0, the Bundle.getInt default, so
        // the first page is shown.
        int mCondition = getArguments().getInt("extra_screen_count");
        ImageView background = view.findViewById(R.id.splash_fragment_background);

        TextView titleView = view.findViewById(R.id.splash_text_title);
        TextView infoView = view.findViewById(R.id.splash_text_info);

        // For ROSTELECOM the image and texts from the layout itself stay in place.
        if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            background.setImageDrawable(ContextCompat.getDrawable(getContext(), backgroundImages[mCondition]));

            // Page 0 shows the app name unless the brand is MELTETRA or IMEDICUS, which take entry 0
            // of the titles array like every other page.
            if(mCondition == 0 && !(LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA) || LocaleDates.Brand.hasTag(LocaleDates.Brand.IMEDICUS))){
                titleView.setText(getString(R.string.app_name));
            } else {
                titleView.setText(getResources().getStringArray(R.array.splash_screen_titles)[mCondition]);
            }
            infoView.setText(getResources().getStringArray(R.array.splash_screen_info)[mCondition]);
        }

        // Applied for UDOCTOR regardless of the block above; INVISIBLE keeps each view's space in
        // the layout. Example: page 0 shows the logo and hides the title, and page 2 does the
        // reverse.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.UDOCTOR)) {
            ImageView logo = view.findViewById(R.id.logo);
            if (mCondition == 0) {
                logo.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.INVISIBLE);
            } else {
                logo.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
