package com.eldatec.nytestprep.nav;

/**
 * One row of the exam table: where the exam, its keys and its reference are fetched from.
 */
public class Exam {
	public String Title;
	public String Subject;
	public int Year;
	public String Month;
	public String Exam;
	/** Comma-separated key URLs. */
	public String Key;
	/** The reference URL, or null when the exam has none. */
	public String refrence;
	public int attempts;
}
