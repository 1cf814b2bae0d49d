package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.List;

import app.doctor.data.AppState;
import app.doctor.list.ui.OnIndexChangedListener;
import app.format.DateChecks;
import app.format.LocaleDates;
import ru.valvator.doctor.utils.pojo.okhttp.user.ShortRequestInfo;
import ru.valvator.meltetra.R;

/**
 * Request history list. Clicks on the doctor area are routed back through onIndexChanged to the
 * RequestClickListener.
 */
public class RequestHistoryAdapter extends RecyclerView.Adapter implements OnIndexChangedListener {

	public interface RequestClickListener {

		void onRequestClick(ShortRequestInfo request);
	}

	public static class RequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public final ImageView avatar;
		public final TextView name;
		public final TextView profession;
		public final TextView date;
		public final TextView type;
		public final TextView badge;
		public final View cancelledStatus;
		public final TextView solvedStatus;
		public final ViewGroup doctorInfoHolder;
		/**
		 * Count shown by the blink loop. It is set on bind only when it is greater than 0.
		 */
		public int unreadCount;

		public final OnIndexChangedListener listener;

		public RequestViewHolder(View itemView, OnIndexChangedListener listener) {
			super(itemView);

			avatar = itemView.findViewById(R.id.history_item_avatar);
			name = itemView.findViewById(R.id.history_item_name);
			profession = itemView.findViewById(R.id.history_item_profession);
			date = itemView.findViewById(R.id.history_item_date);
			type = itemView.findViewById(R.id.history_item_type);
			badge = itemView.findViewById(R.id.history_item_badge);
			doctorInfoHolder = itemView.findViewById(R.id.history_item_doctor_info_holder);
			cancelledStatus = itemView.findViewById(R.id.history_item_status_cancelled);
			solvedStatus = itemView.findViewById(R.id.history_item_status_solved);

			this.listener = listener;

			doctorInfoHolder.setOnClickListener(this);
		}


		public final Handler handler = new Handler();

		/**
		 * Toggles the badge between the unread count and " ! " every second, reposting itself on
		 * the holder's handler for as long as badge is non-null.
		 */
		public final Runnable blinkRunnable = new Runnable() {
			@Override
			public void run() {
				if (badge != null) {
					if (badge.getText().equals(String.valueOf(unreadCount))) {
						badge.setText(" ! ");
					} else {
						badge.setText(String.valueOf(unreadCount));
					}
					handler.postDelayed(this, 1000);
				}
			}
		};

		/**
		 * The badge tag marks that blinking has started, so repeat binds do not stack loops. The
		 * tag is never cleared here, so a recycled holder will not restart blinking.
		 */
		public final void startBadgeBlink() {
			WeakReference<View> ref = new WeakReference<>(badge);
			if (ref.get().getTag() == null) {
				Handler handler = new Handler();
				// This posts on a new Handler, so removeCallbacks on the field handler in
				// onBindViewHolder cannot cancel this first post.
				handler.postDelayed(blinkRunnable, 1000);
				ref.get().setTag(handler);
			}
		}

		@Override
		public void onClick(View v) {
			listener.onIndexChanged(getAdapterPosition());
		}
	}

	public int layoutRes;

	public final Context context;
	public final List<ShortRequestInfo> requests;

	public final RequestClickListener listener;

	public RequestHistoryAdapter(int layoutRes, Context context, List<ShortRequestInfo> requests, RequestClickListener listener) {
		this.context = context;
		this.requests = requests;
		this.listener = listener;
		this.layoutRes = layoutRes;
	}

	/**
	 * Rebinds only the rows whose doctorId matches, for example after that doctor's avatar
	 * changes. A null doctorId never matches.
	 */
	public void refreshItemsForDoctor(String doctorId) {
		for (int i = 0; i < requests.size(); i++) {
			ShortRequestInfo request = requests.get(i);
			if (request != null) {
				if (request.doctorId != null) {
					if (request.doctorId.equals(doctorId)) {
						notifyItemChanged(i);
					}
				}
			}
		}
	}

	@Override
	public void onIndexChanged(int index) {

		// An invalid position such as NO_POSITION triggers a redraw instead of a click.
		if (index >= 0 && index < requests.size()) listener.onRequestClick(requests.get(index));
		else notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {

		// A null list is treated as empty here, but other methods assume it is non-null.
		return requests != null ? requests.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		RequestViewHolder requestViewHolder = (RequestViewHolder) holder;

		ShortRequestInfo request = requests.get(position);
		if (request != null) {

			boolean unread = false;
			boolean resolution = false;

			if (AppState.getInstance().getImage(request.doctorId) != null) {
				requestViewHolder.avatar.setImageBitmap(AppState.getInstance().getImage(request.doctorId));
			} else {
				Drawable drawable = ContextCompat.getDrawable(context, R.drawable.avatar_time);
				requestViewHolder.avatar.setImageDrawable(drawable);
			}

			// Request date

			String d = request.idServiceType.equals("2") || request.idServiceType.equals("8") ? request.appointmentTime : request.creationTime;
			try {

				// If parsing fails, the raw server string is shown unchanged.
				d = LocaleDates.shortDateTime.format(LocaleDates.isoDateTime.parse(d));

			} catch (ParseException e) { /* Do nothing */ }

			requestViewHolder.date.setText(d);

			// Doctor name

			if (request.doctorId != null) requestViewHolder.name.setText(request.getName());
			else requestViewHolder.name.setText(context.getString(R.string.doctor_on_duty));
			// Специальности

			if (request.doctorId != null) {
				requestViewHolder.profession.setVisibility(View.VISIBLE);
				// Duty requests show a fixed specialty only for service types "4" and "1". Other
				// types keep whatever text the recycled view had.
				if (request.isOnDuty()) {

					if (request.idServiceType.equals("4"))
						requestViewHolder.profession.setText(context.getString(R.string.therapist));
					if (request.idServiceType.equals("1"))
						requestViewHolder.profession.setText(context.getString(R.string.pediatrician));

				} else requestViewHolder.profession.setText(request.getProfessionsString());
			} else {
				requestViewHolder.profession.setText("");
				requestViewHolder.profession.setVisibility(View.INVISIBLE);
			}

			// Request type

			requestViewHolder.type.setText(ShortRequestInfo.getTypeName(context, request.idServiceType));

			// Unread messages badge
			int unreadMessageCount = request.getUnreadMessageCount();
			// A count of 0 or less hides the badge.
			if (unreadMessageCount > 0) {

				requestViewHolder.badge.setVisibility(View.VISIBLE);
				requestViewHolder.badge.setText(String.valueOf(unreadMessageCount));
				requestViewHolder.unreadCount = unreadMessageCount;
				unread = true;
			} else {
				requestViewHolder.badge.setVisibility(View.INVISIBLE);
			}

			// Resolution!
			if (request.resolutionNeeded != null) {
				if (request.resolutionNeeded.booleanValue()) {
					if (!DateChecks.isOlderThanMonth(request.closeTime)) {
						requestViewHolder.badge.setVisibility(View.VISIBLE);
						requestViewHolder.badge.setText(" ! ");
						resolution = true;
					} else {
						if (!unread) {
							requestViewHolder.badge.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					if (!unread) {
						requestViewHolder.badge.setVisibility(View.INVISIBLE);
					}
				}
			}

			// Blinking runs only when both unread messages and a pending resolution exist.
			// Otherwise any repost on the field handler is cancelled.
			if (unread && resolution) {
				requestViewHolder.startBadgeBlink();
			} else {
				requestViewHolder.handler.removeCallbacks(requestViewHolder.blinkRunnable);
			}

			// status and solvedType are dereferenced without null checks.
			if (request.status.equals("solved")) {

				if (request.solvedType.equals("blank")) requestViewHolder.solvedStatus.setText(R.string.history_item_request_solved_blank);
				else requestViewHolder.solvedStatus.setText(R.string.history_item_request_solved);

				requestViewHolder.solvedStatus.setVisibility(View.VISIBLE);

			} else requestViewHolder.solvedStatus.setVisibility(View.GONE);

			if (request.status.equals("canceled_by_doctor") || request.status.equals("canceled_by_user")) {
				requestViewHolder.cancelledStatus.setVisibility(View.VISIBLE);
			} else {
				requestViewHolder.cancelledStatus.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
		return new RequestViewHolder(view, this);
	}
}
