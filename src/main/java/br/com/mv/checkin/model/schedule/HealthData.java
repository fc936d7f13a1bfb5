package br.com.mv.checkin.model.schedule;

import java.io.Serializable;

/**
 * The person's health data, read with PersonData and sent back unchanged in PersonUpdate. No
 * screen reads its content.
 */
public class HealthData implements Serializable {
}
