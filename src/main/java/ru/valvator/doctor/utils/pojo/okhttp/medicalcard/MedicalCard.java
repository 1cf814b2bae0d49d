/*
 * Models a medical card and turns its birthday into a display string of the name followed by an
 * age in days, months or years. The age comes from calendar fields compared with the current date,
 * and any failure falls back to the name with an unknown-age resource string.
 */
package ru.valvator.doctor.utils.pojo.okhttp.medicalcard;

import android.content.Context;

import app.util.AgeFormatter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.util.text.ViewUtils;

import app.format.LocaleDates;

import ru.valvator.meltetra.R;

public class MedicalCard {
	public static final String EMPTY_MEDICAL_CARD = "";

	@SerializedName("id")
	@Expose
	public Integer id;
	@SerializedName("name")
	@Expose
	public String name;
	@SerializedName("birthday")
	@Expose
	public String birthday;

	public String getAgeWithName(Context context) {
		try {
			Date birthDayDate = LocaleDates.isoDate.parse(birthday);
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(birthDayDate);

			Calendar today = Calendar.getInstance();

			int diff_year = today.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
//проверка возраста младше одного года
			int diff_months = diff_year * 12 + today.get(Calendar.MONTH) - cal.get(Calendar.MONTH);
			// Counts only whole months: a day of month not yet reached takes one month off, e.g.
			// born 25 Jan and today 10 Feb gives 1, then 0.
			if (today.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH)) {
				diff_months--;
			}
			if (diff_months == 0) {
				int diff_days;
				if (today.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
					diff_days = today.get(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH);
				} else {

					// The birth month ended earlier, so the days are the rest of that month plus
					// today's day: 31 - 25 + 10 = 16 for the example above.
					diff_days = today.get(Calendar.DAY_OF_MONTH)
							+ cal.getActualMaximum(Calendar.DAY_OF_MONTH)
							- cal.get(Calendar.DAY_OF_MONTH);
				}
				return name + ", " + AgeFormatter.formatDays(context, diff_days, diff_days);
			}
			int old_in_years = diff_months / 12;
			// Below five full years the age stays in months, e.g. 59 months gives 4 years and is
			// shown as 59 months, while 60 months switches to 5 years.
			final String age = old_in_years >= 5 ? AgeFormatter.formatYears(context, old_in_years, old_in_years)
					: AgeFormatter.formatMonths(context, diff_months + 0 , true);
			return name + ", " + age;
		} catch (Exception ex) {
			return ViewUtils.appendResourceString(context, R.string.medical_card_unknown_age,
					new StringBuilder().append(name).append(",").append(" "));
		}

	}


}
