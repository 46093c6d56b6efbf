/*
 * Formats dates for display and shifts dates by a duration. Time and date strings use format
 * patterns from the app's resources, while the full date strings come from DefaultBuildRules. The
 * countdown strings split a millisecond span into days, hours and minutes. getDateWithDuration
 * parses an XML Schema duration and adds its fields to a Calendar. No state is kept between calls.
 */
package com.fentazo.auctions.util;

import android.text.format.DateFormat;

import com.fentazo.auctions.R;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

public class DateUtils {

	public static String convertDateToTime(Date date) {
		String timeFormat = BaseApplication.getAppInstance()
				.getResources()
				.getString(R.string.dateTimeFormat_time);

		String time= DateFormat.format(timeFormat, date).toString();

		// Removes every ":00", so a time formatted as 7:00 becomes 7.
		if(time.contains(":00")) {
			time = time.replace(":00", "");
		}

		return time;
	}

	public static String convertDateToString(Date date) {
		String dateFormat = BaseApplication.getAppInstance().getResources().getString(R.string.dateTimeFormat_date);
		return DateFormat.format(dateFormat, date).toString();
	}

	public static String convertDateToFullString(Date date) {
		return DefaultBuildRules.getInstance().getEventDateString(date);
	}

	public static String convertDateAndTimeToFullString(Date date) {
		return DefaultBuildRules.getInstance().getEventDateAndTimeString(date);
	}

	public static String convertDateToTimeLeftString(Date date){
		long endMillis = date.getTime();
		Calendar cal = Calendar.getInstance();
		long currentMillis = cal.getTimeInMillis();
		long millis = endMillis - currentMillis;

		// An end time now or in the past yields an empty string.
		if (millis <= 0) {
			return "";
		}

		// Whole days are taken off first, then hours from the remainder, then minutes, and seconds
		// are dropped. For example, 1 day 3 h 5 min 40 s gives "01d 03h 05m ".
		long days = TimeUnit.MILLISECONDS.toDays(millis);
		long dayMillis = TimeUnit.DAYS.toMillis(days);
		long duration = millis - dayMillis;
		long hours = TimeUnit.MILLISECONDS.toHours(duration);
		long hourMillis = TimeUnit.HOURS.toMillis(hours);
		duration = duration - hourMillis;
		long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);

		StringBuilder resultFormat = new StringBuilder();
		// Each unit is padded to two digits and is shown whenever a larger unit is shown, so 2 h 0
		// min gives "02h 00m ".
		if (days > 0){
			if (days < 10){
				resultFormat.append(0);
			}
			resultFormat.append(days);
			resultFormat.append("d ");
		}

		if (hours > 0 || days > 0){
			if (hours < 10){
				resultFormat.append(0);
			}
			resultFormat.append(hours);
			resultFormat.append("h ");
		}

		// With under one minute left, nothing is appended and the result is empty.
		if (minutes > 0 || days > 0 || hours > 0) {
			if (minutes < 10) {
				resultFormat.append(0);
			}
			resultFormat.append(minutes);
			resultFormat.append("m ");
		}

		return resultFormat.toString();
	}

	/**
	 * Takes a span, not an end time. For example, 90,061,000 ms splits into 1 day, 1 h, 1 min and
	 * 1 s and gives "1d 1h 1m ".
	 */
	public static String convertDateToTimeLeftString(long dateInMillis) {
		long days = TimeUnit.DAYS.convert(dateInMillis, TimeUnit.MILLISECONDS);
		long duration = dateInMillis - 24*days*60*60*1000;
		long hours = TimeUnit.HOURS.convert(duration, TimeUnit.MILLISECONDS);
		duration = duration - 60*hours*60*1000;
		long minutes = TimeUnit.MINUTES.convert(duration, TimeUnit.MILLISECONDS);
		duration = duration - 60*minutes*1000;
		long seconds = TimeUnit.SECONDS.convert(duration, TimeUnit.MILLISECONDS);

		StringBuilder resultFormat = new StringBuilder();

		if (days > 0) {
			resultFormat.append(days);
			resultFormat.append("d ");
		}
		if (hours > 0) {
			resultFormat.append(hours);
			resultFormat.append("h ");
		}
		if (minutes > 0) {
			resultFormat.append(minutes);
			resultFormat.append("m ");
		}
		// Seconds appear only when hours are zero, and no unit is padded, so 2 days 0 h 5 min 3 s
		// gives "2d 5m 3s".
		if (hours == 0) {
			resultFormat.append(seconds);
			resultFormat.append("s");
		}

		return resultFormat.toString();
	}

	public static Date getDateWithDuration(final Date eventDate, final String duration) {
		Date resultDate = eventDate;
		try {
			// Accepts strings like "PT1H30M". Each field is multiplied by the sign, so "-P1D"
			// moves back one day, and only whole seconds are applied.
			Duration durationObj = DatatypeFactory.newInstance().newDuration(duration);
			Calendar eventCalendar = Calendar.getInstance();
			eventCalendar.setTime(eventDate);
			// Larger units go first, so Jan 31 plus P1M1D becomes Feb 28 in a non-leap year, then
			// Mar 1.
			eventCalendar.add(Calendar.YEAR, durationObj.getSign() * durationObj.getYears());
			eventCalendar.add(Calendar.MONTH, durationObj.getSign() * durationObj.getMonths());
			eventCalendar.add(Calendar.DAY_OF_YEAR, durationObj.getSign() * durationObj.getDays());
			eventCalendar.add(Calendar.HOUR, durationObj.getSign() * durationObj.getHours());
			eventCalendar.add(Calendar.MINUTE, durationObj.getSign() * durationObj.getMinutes());
			eventCalendar.add(Calendar.SECOND, durationObj.getSign() * durationObj.getSeconds());
			resultDate = eventCalendar.getTime();
		} catch (DatatypeConfigurationException e) {
			e.printStackTrace();
		}

		return resultDate;
	}
}
