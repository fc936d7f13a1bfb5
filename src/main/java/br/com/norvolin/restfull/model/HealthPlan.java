/*
 * Serializable health plan record with id, name, ansCode and tableType.
 */
package br.com.norvolin.restfull.model;

import java.io.Serializable;

public class HealthPlan implements Serializable {

    public int id;
    public String name;
    public String ansCode;
    public String tableType;

}
