/*
 * Gives each implementing check-in one Date to compare by.
 */
package br.com.mv.checkin.model;

import java.util.Date;

public interface IPresentedCheckin {
    Date getDateToCompare();
}
