package com.beltelin.agecalc.dataliberation.model;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * A birth moment. The month is 0-based, as in {@link Calendar}; the name is never null.
 */
public class Birthday {

	private long id;
	private String name = "";
	private int main;
	private int widget;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;

	public Birthday(Calendar cal) {
		this(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}

	public Birthday(Birthday other) {
		this(other.id, other.name, other.main, other.widget, other.year, other.month, other.day,
				other.hour, other.minute, other.second);
	}

	public Birthday(int year, int month, int day, int hour, int minute, int second) {
		this(0, "", 0, 0, year, month, day, hour, minute, second);
	}

	public Birthday(long id, String name, int main, int widget, int year, int month, int day,
			int hour, int minute, int second) {
		this.id = id;
		this.name = name == null ? "" : name;
		this.main = main;
		this.widget = widget;
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	/**
	 * A new Calendar at this birth moment, in the default time zone.
	 */
	public Calendar getCal() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day, hour, minute, second);
		return cal;
	}

	public Calendar getInstance() {
		return getCal();
	}

	/**
	 * The month's full name in the default locale, e.g. "April".
	 */
	public String getMonthString() {
		return new DateFormatSymbols().getMonths()[month];
	}

	public String getName() {
		return name;
	}

	public int getMain() {
		return main;
	}

	public void setMain(int main) {
		this.main = main;
	}

	public int getWidget() {
		return widget;
	}

	public void setWidget(int widget) {
		this.widget = widget;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	/**
	 * The hour on the 12-hour clock, shown before an AM/PM suffix: 0 and 12 give 12, 14 gives 2.
	 */
	public int getHour12() {
		return hour % 12 == 0 ? 12 : hour % 12;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}
}
