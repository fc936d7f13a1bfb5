/*
 * Data manager for health plans, keyed by the field name given on construction.
 */
package br.com.mv.checkin.manager;

import br.com.mv.checkin.model.HealthPlan;

public class HealthPlanManager extends DataManager<HealthPlan> {

	public HealthPlanManager(String mapKey) {
		setMapKey(mapKey);
	}

}
