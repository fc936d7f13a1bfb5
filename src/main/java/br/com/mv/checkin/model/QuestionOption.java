/*
 * Holds a choice's title, value and id in package-private fields without accessors.
 */
package br.com.mv.checkin.model;

public class QuestionOption {
	String title;
	String value;
	String id;
}
