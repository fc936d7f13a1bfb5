/*
 * Names five question kinds; values() returns them in this declared order.
 */
package br.com.mv.checkin.model;

public enum QuestionType {
	SHORT_ANSWER,
	PARAGRAPH,
	SINGLE_CHOICE,
	MULTIPLE_CHOICE,
	DROPDOWN
}
