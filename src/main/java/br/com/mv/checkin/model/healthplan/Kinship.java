/*
 * Serializable entry with a numeric id, a key and a name.
 */
package br.com.mv.checkin.model.healthplan;

import java.io.Serializable;

public class Kinship implements Serializable {

    public Long id;
    public String key;
    public String name;
}
