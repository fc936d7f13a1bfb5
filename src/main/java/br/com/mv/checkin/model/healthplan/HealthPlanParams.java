/*
 * Pairs healthPlanAnsCode and healthPlanTypeAnsCode with a list of Params entries.
 */
package br.com.mv.checkin.model.healthplan;

import java.io.Serializable;
import java.util.List;

public class HealthPlanParams implements Serializable {

    public String healthPlanAnsCode;
    public String healthPlanTypeAnsCode;
    public List<Params> params;
}
