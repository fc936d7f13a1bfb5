/*
 * Generic entry with a Long id plus code, name, type, value and description strings.
 */
package br.com.mv.checkin.model.healthplan;

import java.io.Serializable;

public class Params implements Serializable {

    public Long id;
    public String code;
    public String name;
    public String type;
    public String value;
    public String description;
}
