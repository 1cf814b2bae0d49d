/*
 * Shows the support contact screen: a phone button, plus image buttons that are made visible only
 * for contact types listed in the project info held by AppState. All of them route through one
 * shared click listener. A click looks up the matching SupportButton by type through
 * findSupportButton, builds an ACTION_VIEW, ACTION_SENDTO or ACTION_DIAL intent from its uid or
 * link, and starts it, showing a short toast if no activity can handle it. For the two messenger
 * types, isPackageInstalled is checked first, and when the package is absent openStore sends the
 * user to the store listing instead. Fragment arguments may supply a hint message and an email
 * subject.
 */
package app.auth.ui;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.chat.call.StoreAwareFragment;
import app.format.LocaleDates.Brand;

import app.util.text.ViewUtils;

import ru.valvator.doctor.utils.pojo.okhttp.project.ProjectInfo;
import ru.valvator.doctor.utils.pojo.okhttp.project.SupportButton;
import ru.valvator.meltetra.R;

public class SupportMessengersFragment extends StoreAwareFragment {

    public static final String TAG = SupportMessengersFragment.class.getName();

    public TextView supportHint;

    public Button callPhoneButton;
    public ImageView telegramImage;
    public ImageView messengerImage;
    public ImageView whatsappImage;
    public ImageView emailImage;

    /**
     * One listener serves every clickable view and dispatches by comparing the clicked view to the
     * stored view fields by identity, so those fields must be assigned in createContentView before
     * any click arrives.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == callPhoneButton) {
                dialSupportPhone();
            } else if (view == telegramImage) {
                // The installed check decides between opening the conversation directly and
                // sending the user to the store page for that same package name.
                if (isPackageInstalled("org.telegram.messenger", getContext().getPackageManager())) {
                    SupportButton support = findSupportButton("telegram");
                    Intent telegram = new Intent(Intent.ACTION_VIEW, Uri.parse(ViewUtils.newBuilder("tg://resolve?domain=").append(support.uid).toString()));
                    // The new-task flag starts the target activity in its own task rather than on
                    // top of this app's back stack.
                    telegram.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(telegram);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getContext(), R.string.support_messengers_telegram_activity_not_found, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openStore("org.telegram.messenger");
                }
            } else if (view == messengerImage) {
                if (isPackageInstalled("com.facebook.orca", getContext().getPackageManager())) {
                    SupportButton support = findSupportButton("facebook");

                    Uri uri = ContentUris.withAppendedId(Uri.parse("fb-messenger://user/"), Long.valueOf(support.uid));
                    Intent messenger = new Intent(Intent.ACTION_VIEW, uri);
                    messenger.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(messenger);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getContext(), R.string.support_messengers_messenger_activity_not_found, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openStore("com.facebook.orca");
                }
            } else if (view == emailImage) {

                SupportButton support = findSupportButton("email");

                Intent email = new Intent(Intent.ACTION_SENDTO);
                // For email the link field, not uid, holds the address, which is appended directly
                // after the mailto: scheme.
                email.setData(Uri.parse(ViewUtils.newBuilder("mailto:").append(support.link).toString()));
                // The subject extra is added only when arguments exist and carry extra_theme;
                // otherwise the mail app opens with no subject.
                if (getArguments() != null) {
                    String subject = getArguments().getString("extra_theme");
                    if (subject != null) {
                        email.putExtra(Intent.EXTRA_SUBJECT, subject);
                    }
                }
                email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(email);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getContext(), R.string.support_messengers_email_activity_not_found, Toast.LENGTH_SHORT).show();
                }
            }

        }
    };

    /**
     * Returns SUPPORT as the navigation screen this fragment reports to its base class.
     */
    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.SUPPORT;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_support_messengers, container, false);

        callPhoneButton = v.findViewById(R.id.call_phone_button);
        callPhoneButton.setOnClickListener(clickListener);

        // For brands tagged IMEDICUS the phone button is removed from the layout, though its text
        // and listener are still set below.
        if (Brand.hasTag(Brand.IMEDICUS)) callPhoneButton.setVisibility(View.GONE);

        telegramImage = v.findViewById(R.id.telegram_image);
        telegramImage.setOnClickListener(clickListener);

        messengerImage = v.findViewById(R.id.messenger_image);
        messengerImage.setOnClickListener(clickListener);

        whatsappImage = v.findViewById(R.id.whatsapp_image);
        whatsappImage.setOnClickListener(clickListener);

        emailImage = v.findViewById(R.id.email_image);
        emailImage.setOnClickListener(clickListener);

        // Project info is read from the AppState singleton: supportPhone labels the button and
        // supportButtons decides which images are shown.
        ProjectInfo project = AppState.getInstance().projectInfo;

        callPhoneButton.setText(project.supportPhone);
        callPhoneButton.setOnClickListener(clickListener);

        // The loop only switches images on, so each image keeps its layout visibility unless its
        // type is listed; unknown types are ignored, and a repeated type just sets visible again.
        for (SupportButton sb : project.supportButtons) {
            if ("telegram".equals(sb.type)) telegramImage.setVisibility(View.VISIBLE);
            else if ("facebook".equals(sb.type)) messengerImage.setVisibility(View.VISIBLE);
            else if ("email".equals(sb.type)) emailImage.setVisibility(View.VISIBLE);
        }

        supportHint = v.findViewById(R.id.support_hint);
        Bundle args = getArguments();
        if (args != null) {
            // An extra_message argument replaces the layout's hint text; without it the layout
            // text stays.
            String message = args.getString("extra_message");
            if (message != null) {
                supportHint.setText(message);
            }
        }

        return v;
    }

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle data) {

    }

    @Override
    public void refresh() {

    }

    /**
     * Linear search over supportButtons that returns the first entry whose type equals name, or
     * null when none matches.
     */
    public final SupportButton findSupportButton(String name) {
        ProjectInfo project = AppState.getInstance().projectInfo;

        for (SupportButton support : project.supportButtons) {
            if (name.equals(support.type)) return support;
        }

        return null;
    }

    /**
     * Tries the market: scheme first; if no store app handles it, falls back to the https listing
     * URL, which a browser can open.
     */
    public final void openStore(String appPackage) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, so reaching the return
     * means the package is installed; flags 0 asks for no extra package details.
     */
    public final boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public final void dialSupportPhone() {
        ProjectInfo project = AppState.getInstance().projectInfo;

        // ACTION_DIAL only fills the dialer with the number, and the user still places the call,
        // so no call permission is needed.
        Intent msg = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + project.supportPhone));
        msg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(msg);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), R.string.support_messengers_phone_activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passes the toolbar title string to notifyCallAction, then lets the superclass create the
        // view.
        notifyCallAction(R.string.support_messengers_toolbar_title);


        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
