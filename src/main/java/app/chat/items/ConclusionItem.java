/*
 * Chat row that shows a conclusion: patient name and age, analyses, anamnesis, presumptive
 * diagnosis, recommendation, a medication list with purchase checkboxes, and download actions. The
 * item carries a ConclusionHolder, a MedicationsHolder and an answer time. While the conclusion
 * holder is null, bindData shows a progress bar instead of the content. Each optional section is
 * shown or hidden on every bind, so a reused holder does not keep a section from an earlier item.
 * Clicks go to the ChatFragment's host (onAppointmentChanged, onLinkOpened) or to medicine
 * listeners built with this holder.
 */
package app.chat.items;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import app.chat.fragment.ChatFragment;
import app.chat.fragment.ChatFragment.ChatAdapter;
import app.chat.fragment.ChatFragment.ChatAdapter.MessageViewHolder;
import app.doctor.list.ui.OnIndexChangedListener;
import app.format.LocaleDates;
import app.util.AgeFormatter;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.ConclusionHolder;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicationsHolder;
import ru.valvator.meltetra.R;

public class ConclusionItem extends ChatListItem {
	public final ConclusionHolder conclusionHolder;
	public final MedicationsHolder medicationsHolder;
	/**
	 * Shown as it stands in the time label, apart from the request answer time that drives the
	 * date label.
	 */
	public final String answerTime;

	public ConclusionItem(ConclusionHolder conclusionHolder, String answerTime, MedicationsHolder medicationsHolder) {
		super(19);
		this.conclusionHolder = conclusionHolder;
		this.medicationsHolder = medicationsHolder;
		this.answerTime = answerTime;
	}

	public static class ConclusionViewHolder extends MessageViewHolder {
		/**
		 * Shared by all holders; the pattern prints day.month.year followed by 24-hour hours and
		 * minutes, in the locale LocaleDates.currentLocale() gave when the class was loaded.
		 */
		public static final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm", LocaleDates.currentLocale());

		public final TextView resultHeaderView;
		public final TextView resultView;
		public final TextView anamnesisHeaderView;
		public final TextView anamnesisView;
		public final TextView adviceHeaderView;
		public final TextView adviceView;
		public final TextView analysisHeaderView;
		public final TextView analysisView;

		public final TextView nameView;
		public final TextView ageView;
		public final TextView dateView;
		public final TextView timeView;

		public final View conclusionView;
		public final ProgressBar loadingBar;
		public final TextView downloadView;
		public final TextView downloadEcpView;

		public final LinearLayout medicationsList;
		public final LinearLayout pharmacyView;
		public final TextView medicationDownloadLinkView;
		/**
		 * Not final like its neighbours; it gets a new click listener on every bind that has
		 * medications.
		 */
		public Button buyButton;
		/**
		 * Replaced on every bind of a ConclusionItem, null included.
		 */
		public MedicationsHolder medicationsHolder;

		public ConclusionViewHolder(View view, OnIndexChangedListener listener) {
			super(view, listener);
			dateView = view.findViewById(R.id.conclusion_date);
			nameView = view.findViewById(R.id.conclusion_name);
			ageView = view.findViewById(R.id.conclusion_age);


			analysisHeaderView = view.findViewById(R.id.conclusion_analysis_header);
			analysisView = view.findViewById(R.id.conclusion_analysis);
			anamnesisView = view.findViewById(R.id.conclusion_anamnesis);
			resultView = view.findViewById(R.id.conclusion_result);
			adviceView = view.findViewById(R.id.conclusion_advice);
			timeView = view.findViewById(R.id.item_conclusion_time);
			loadingBar = view.findViewById(R.id.conclusion_loading);
			resultHeaderView = view.findViewById(R.id.conclusion_result_header);
			anamnesisHeaderView = view.findViewById(R.id.conclusion_anamnesis_header);
			adviceHeaderView = view.findViewById(R.id.conclusion_advice_header);
			downloadView = view.findViewById(R.id.conclusion_download);
			downloadEcpView = view.findViewById(R.id.conclusion_download_ecp);

			medicationsList = view.findViewById(R.id.medicationsList);
			pharmacyView = view.findViewById(R.id.pharmacy);
			medicationDownloadLinkView = view.findViewById(R.id.medicationDownloadLink);
			buyButton = view.findViewById(R.id.buyMedications);

			conclusionView = view.findViewById(R.id.conclusion_view);
		}

		/**
		 * Append medicine description part with comma separator
		 *
		 * @param builder - string buffer
		 * @param part    - part of description
		 */
		public final void appendPart(StringBuilder builder, String part) {
			// Null or empty parts are skipped, and the separator is added only after an earlier
			// part, so the parts "a", null, "b" give "a, b".
			if (part != null && !part.isEmpty()) {
				if (builder.length() > 0)
					builder.append(", ");
				builder.append(part);
			}
		}

		@Override
		public void bindData(final ChatAdapter adapter, ChatListItem listItem) {
			// Other item types leave the holder's views untouched.
			if (listItem instanceof ConclusionItem) {
				ConclusionItem item = (ConclusionItem) listItem;
				final ConclusionHolder conclusionHolder = item.conclusionHolder;
				medicationsHolder = item.medicationsHolder;
				// A conclusion that is not loaded yet shows only the progress bar.
				if (conclusionHolder == null) {
					loadingBar.setVisibility(View.VISIBLE);
					conclusionView.setVisibility(View.GONE);
				} else {
					loadingBar.setVisibility(View.GONE);
					conclusionView.setVisibility(View.VISIBLE);
					try {
						// Parses the request's ISO answer time and prints it again with
						// dateFormat; if parsing fails, the raw string is shown.
						dateView.setText(dateFormat.format(LocaleDates.isoDateTime.parse(conclusionHolder.request.answerTime)));
					} catch (ParseException e) {
						dateView.setText(conclusionHolder.request.answerTime);
					}
					nameView.setText(conclusionHolder.medicalCard.name);
					ConclusionHolder.Conclusion.ConclusionAge age = conclusionHolder.conclusion.conclusionAge;
					if (age != null) {
						// Ages under 5 years become a total of months, so 3 years 4 months gives 3
						// * 12 + 4 = 40; ages of 5 and up pass the year count to formatYears
						// twice.
						int years = age.years;
						// young children get their age in months
						if (years >= 5)
							ageView.setText(AgeFormatter.formatYears(adapter.context, years, years));
						else
							ageView.setText(AgeFormatter.formatMonths(adapter.context, conclusionHolder.conclusion.conclusionAge.years.intValue() * 12 + conclusionHolder.conclusion.conclusionAge.months.intValue(), true));
					} else {
						// With no age data, the localized unknown string is shown.
						ageView.setText(adapter.context.getString(R.string.unknown));
					}

					// A null or empty list hides both the header and the body.
					List<ConclusionHolder.Conclusion.Analysis> analysisList = conclusionHolder.conclusion.analyzes;
					if (analysisList != null && !analysisList.isEmpty()) {
						analysisHeaderView.setVisibility(View.VISIBLE);
						analysisView.setVisibility(View.VISIBLE);

						// Each entry is its name, then its interpretation on the next line, with a
						// blank line between entries: two entries give
						// "A\nA-result\n\nB\nB-result".
						StringBuilder analysisStr = new StringBuilder();
						// The first flag keeps the blank-line separator from coming before the
						// first entry.
						boolean first = true;
						for (ConclusionHolder.Conclusion.Analysis analysis : conclusionHolder.conclusion.analyzes) {
							if (!first) {
								analysisStr.append("\n");
								analysisStr.append("\n");
							}
							analysisStr.append(analysis.getName());
							analysisStr.append("\n");
							analysisStr.append(analysis.getInterpretation());
							first = false;
						}

						analysisView.setText(analysisStr.toString());
					} else {
						analysisHeaderView.setVisibility(View.GONE);
						analysisView.setVisibility(View.GONE);
					}

					// Anamnesis, diagnosis and recommendation each show or hide their header and
					// body together; only null hides them, so an empty string still shows an empty
					// section.
					if (conclusionHolder.conclusion.anamnesis != null) {
						anamnesisHeaderView.setVisibility(View.VISIBLE);
						anamnesisView.setVisibility(View.VISIBLE);
						anamnesisView.setText(conclusionHolder.conclusion.anamnesis);
					} else {
						anamnesisHeaderView.setVisibility(View.GONE);
						anamnesisView.setVisibility(View.GONE);
					}

					if (conclusionHolder.conclusion.presumptiveDiagnosis != null) {
						resultHeaderView.setVisibility(View.VISIBLE);
						resultView.setVisibility(View.VISIBLE);
						resultView.setText(conclusionHolder.conclusion.presumptiveDiagnosis);
					} else {
						resultHeaderView.setVisibility(View.GONE);
						resultView.setVisibility(View.GONE);
					}

					if (conclusionHolder.conclusion.recommendation != null) {
						adviceHeaderView.setVisibility(View.VISIBLE);
						adviceView.setVisibility(View.VISIBLE);
						adviceView.setText(conclusionHolder.conclusion.recommendation);
					} else {
						adviceHeaderView.setVisibility(View.GONE);
						adviceView.setVisibility(View.GONE);
					}

					// The pharmacy block needs at least one medication; otherwise it is hidden.
					if (medicationsHolder != null && medicationsHolder.medications.size() > 0) {
						// Rows are rebuilt from scratch because the holder is reused; without
						// clearing, rows from earlier binds would pile up.
						medicationsList.removeAllViews();
						// One listener instance serves every checkbox in the list.
						final MedicineCheckedChangeListener checkedChangeListener = new MedicineCheckedChangeListener(this);
						buyButton.setOnClickListener(new MedicineBuyClickListener(this));
						final LayoutInflater inflater = LayoutInflater.from(medicationsList.getContext());
						// Becomes true once any medicine can be bought, and decides below whether
						// the buy button is visible.
						boolean purchaseAllowed = false;
						for (MedicationsHolder.Medicine medicine : medicationsHolder.medications) {
							// Inflated against the list to get its layout params but not attached,
							// so addView below adds it exactly once.
							View medicineView = inflater.inflate(R.layout.list_item_medicine_item, medicationsList, false);
							((TextView) medicineView.findViewById(R.id.medicineName)).setText(medicine.product.name);
							TextView descriptionView = medicineView.findViewById(R.id.medicineDescription);
							String description = medicine.product.subtitle;
							// The subtitle line is shown only when it is not empty.
							if (description != null && !description.isEmpty()) {
								descriptionView.setVisibility(View.VISIBLE);
								descriptionView.setText(description);
							} else {
								descriptionView.setVisibility(View.GONE);
							}
							descriptionView.setText(medicine.product.subtitle);
							TextView dosageView = medicineView.findViewById(R.id.medicineDosage);
							descriptionView.setText(medicine.product.subtitle);
							// The dosage line joins instruction, dosage, daily quantity, duration
							// and comment with commas and skips missing parts; if all are missing,
							// the line is hidden.
							StringBuilder description2Str = new StringBuilder();
							appendPart(description2Str, medicine.instruction);
							appendPart(description2Str, medicine.dosage);
							appendPart(description2Str, medicine.quantityInDay);
							appendPart(description2Str, medicine.duration);
							appendPart(description2Str, medicine.comment);
							if (description2Str.length() > 0) {
								dosageView.setVisibility(View.VISIBLE);
								dosageView.setText(description2Str.toString());
							} else {
								dosageView.setVisibility(View.GONE);
							}

							CheckBox checkBox = medicineView.findViewById(R.id.medicineCheckBox);
							// Only medicines whose product origin is "products" get a visible
							// checkbox; putting the constant first in equals also copes with a
							// null origin.
							if ("products".equals(medicine.product.origin)) {
								checkBox.setVisibility(View.VISIBLE);
								checkBox.setOnCheckedChangeListener(checkedChangeListener);
								purchaseAllowed = true;
							} else {
								checkBox.setVisibility(View.GONE);
							}
							medicationsList.addView(medicineView);
						}

						if (!purchaseAllowed) {
							buyButton.setVisibility(View.GONE);
						} else {
							buyButton.setVisibility(View.VISIBLE);
						}

						// The download link gets a ConclusionClickListener built from this holder
						// and the adapter.
						medicationDownloadLinkView.setOnClickListener(new ConclusionClickListener(this, adapter));

						pharmacyView.setVisibility(View.VISIBLE);
					} else {
						pharmacyView.setVisibility(View.GONE);
					}

					// The Boolean flag is checked for null before unboxing; a click passes the
					// conclusion id to onAppointmentChanged on the fragment's host.
					if (conclusionHolder.conclusion != null && conclusionHolder.conclusion.hasConclusionFile != null && conclusionHolder.conclusion.hasConclusionFile) {
						downloadView.setVisibility(View.VISIBLE);
						downloadView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((ChatFragment) adapter.host).host.onAppointmentChanged(conclusionHolder.conclusionId);
							}
						});
					} else {
						downloadView.setVisibility(View.GONE);
					}

					// Same pattern for the ECP flag, whose click sends the conclusion id to
					// onLinkOpened.
					if (conclusionHolder.conclusion != null && conclusionHolder.conclusion.hasEcp != null && conclusionHolder.conclusion.hasEcp) {
						downloadEcpView.setVisibility(View.VISIBLE);
						downloadEcpView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((ChatFragment) adapter.host).host.onLinkOpened(conclusionHolder.conclusionId);
							}
						});
					} else {
						downloadEcpView.setVisibility(View.GONE);
					}

					// Shown as stored, without parsing.
					timeView.setText(item.answerTime);
				}
			}
		}

	}
}
