/*
 * Chat row that describes the state of a consultation request and offers postpone and cancel
 * actions. The item holds no fields; everything the holder binds comes from the ChatAdapter. The
 * adapter's doctorId chooses the title, subtitle and extra info. Its appointmentTime is parsed for
 * display and for a 24-hour cut-off. Its locked flag and getStatus decide between action buttons
 * and a dimmed cancelled look. The holder passes itself and the adapter to ActionLinkSpan,
 * PostponeClickListener and CancelClickListener.
 */
package app.chat.items;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;

import app.chat.fragment.ChatFragment.ChatAdapter;
import app.chat.fragment.ChatFragment.ChatAdapter.MessageViewHolder;
import app.doctor.list.ui.OnIndexChangedListener;
import app.format.LocaleDates;
import ru.valvator.meltetra.R;

public class RequestInitiatedItem extends ChatListItem {
	public RequestInitiatedItem(String doctorName) {
		super(5);
	}

	public static class RequestInitiatedViewHolder extends MessageViewHolder {

		public final TextView titleView;
		public final TextView subView;
		public final TextView infoView;
		public final TextView infoChosenView;
		public final ViewGroup buttonHolder;
		public final Button postponeButton;
		public final Button cancelButton;
		public final TextView cancelPlaceholder;
		public final ViewGroup lessThanDayHolder;

		public RequestInitiatedViewHolder(View inflate, OnIndexChangedListener listener) {
			super(inflate, listener);
			// The row itself takes no clicks; interaction goes through the buttons and the linked
			// name.
			inflate.setClickable(false);
			titleView = inflate.findViewById(R.id.chat_item_request_initiated_title);
			subView = inflate.findViewById(R.id.chat_item_request_initiated_sub);
			infoView = inflate.findViewById(R.id.chat_item_request_initiated_info);
			infoChosenView = inflate.findViewById(R.id.chat_item_request_initiated_info_chosen);

			buttonHolder = inflate.findViewById(R.id.chat_item_request_initiated_button_holder);
			postponeButton = inflate.findViewById(R.id.chat_item_request_initiated_postpone_button);
			cancelButton = inflate.findViewById(R.id.chat_item_request_initiated_cancel_button);
			lessThanDayHolder = inflate.findViewById(R.id.chat_item_request_initiated_less_than_day);
			cancelPlaceholder = inflate.findViewById(R.id.chat_item_request_initiated_cancel_placeholder);
		}

		@Override
		public void bindData(final ChatAdapter adapter, ChatListItem listItem) {
			if (listItem instanceof RequestInitiatedItem) {
				String format;
				// A doctorId other than the listed values leaves titleView and subView with
				// whatever text they already had.
				switch (adapter.doctorId) {
					// on-demand requests
					case "1":
					case "4":
						titleView.setText(adapter.context.getString(R.string.chat_item_request_initiated_title_chosen));
						subView.setText(adapter.context.getString(R.string.request_initiated_on_demand));
						break;
					// request with a chosen appointment time
					case "2":
						String dateString;
						try {
							// The full ISO date-time is parsed and formatted with the localized
							// "in" preposition; input that cannot be parsed is shown raw.
							Date date = LocaleDates.isoDateTime.parse(adapter.appointmentTime);
							dateString = LocaleDates.formatDateTimeWith(date, adapter.context.getString(R.string.preposition_in), titleView.getContext());
						} catch (ParseException pe) {
							dateString = adapter.appointmentTime;
						}
						// Fills the template with the doctor name and the date, then links the
						// name in the subtitle.
						format = String.format(adapter.context.getString(R.string.request_initiated_chosen), adapter.doctorName, dateString);
						titleView.setText(adapter.context.getString(R.string.chat_item_request_initiated_title_chosen));
						setLinkedText(adapter, format);
						break;
					// postponed requests
					case "5":
					case "9":
						String dateString2;
						try {
							// These cases parse a date without a time, through isoDate, and fall
							// back to the raw string.
							Date date = LocaleDates.isoDate.parse(adapter.appointmentTime);
							dateString2 = LocaleDates.formatDate(date, titleView.getContext());
						} catch (ParseException pe) {
							dateString2 = adapter.appointmentTime;
						}
						format = String.format(adapter.context.getString(R.string.request_initiated_postponed), adapter.doctorName, dateString2);
						titleView.setText(adapter.context.getString(R.string.chat_item_request_initiated_title_postponed));
						setLinkedText(adapter, format);
						break;
				}

				infoView.setText(adapter.context.getString(R.string.request_initiated_user_agreed));

				// Only the chosen-time case shows the extra info line; every other value hides it,
				// which also resets a reused row.
				switch (adapter.doctorId) {
					case "2":
						infoChosenView.setVisibility(View.VISIBLE);
						infoChosenView.setText(adapter.context.getString(R.string.request_initiated_additional_info));
						break;
					default:
						infoChosenView.setVisibility(View.GONE);
						break;
				}

				// A locked adapter never shows the buttons; the dimming and the cancel note depend
				// on the status string.
				if (adapter.locked) {
					buttonHolder.setVisibility(View.GONE);
					lessThanDayHolder.setVisibility(View.GONE);

					// Alpha and placeholder are set in both branches because holders are reused: a
					// row dimmed to 0.3 for a cancelled request would otherwise stay dimmed.
					switch (adapter.getStatus()) {
						case "canceled_by_doctor":
						case "canceled_by_user":
							applyAlpha(0.3F);
							cancelPlaceholder.setVisibility(View.VISIBLE);
							break;
						default:
							cancelPlaceholder.setVisibility(View.GONE);
							applyAlpha(1.0F);
							break;
					}
				} else {
					cancelPlaceholder.setVisibility(View.GONE);
					applyAlpha(1.0f);

					// The Java switch still matches case "2" even though default is written first;
					// any other id hides both the buttons and the less-than-a-day note.
					switch (adapter.doctorId) {
						default:
							buttonHolder.setVisibility(View.GONE);
							lessThanDayHolder.setVisibility(View.GONE);
							break;
						case "2":
							String timeString = adapter.appointmentTime;
							// an unparsable time leaves the buttons available
							boolean canRegister = true;
							try {
								long time = LocaleDates.isoDateTime.parse(timeString).getTime();
								// The buttons appear only when the appointment is more than 24 *
								// 3600 * 1000 = 86,400,000 ms away: 30 hours ahead gives
								// 108,000,000 ms and shows them, while 10 hours ahead shows the
								// less-than-a-day note.
								long delta = time - System.currentTimeMillis();
								canRegister = delta > 24 * 3600 * 1000;
							} catch (ParseException ignored) {
							}
							if (canRegister) {
								buttonHolder.setVisibility(View.VISIBLE);
								lessThanDayHolder.setVisibility(View.GONE);
								// New listeners are built on every bind and replace those of the
								// previous item.
								postponeButton.setOnClickListener(new PostponeClickListener(this, adapter));
								cancelButton.setOnClickListener(new CancelClickListener(this, adapter));
							} else {
								buttonHolder.setVisibility(View.GONE);
								lessThanDayHolder.setVisibility(View.VISIBLE);
							}
							break;
					}
				}
			}
		}

		/**
		 * Dims only the four text views; the buttons and the placeholder keep their own alpha.
		 */
		public final void applyAlpha(final float alpha) {
			titleView.setAlpha(alpha);
			subView.setAlpha(alpha);
			infoView.setAlpha(alpha);
			infoChosenView.setAlpha(alpha);
		}

		public final void setLinkedText(final ChatAdapter adapter, String format) {
			String doctorName = adapter.doctorName;
			// A null doctor name leaves the subtitle as plain text with no link.
			if (doctorName != null) {
				TextView textView = subView;
				SpannableString spannable = new SpannableString(format);
				ActionLinkSpan linkSpan = new ActionLinkSpan(this, adapter);
				// Only the first occurrence of the name in the formatted text gets the span.
				int start = format.indexOf(doctorName);
				spannable.setSpan(linkSpan, start, (start + doctorName.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setText(spannable);
				// LinkMovementMethod is what lets the ClickableSpan receive taps; without it the
				// name would be styled but do nothing.
				this.subView.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				subView.setText(format);
			}
		}
	}
}
