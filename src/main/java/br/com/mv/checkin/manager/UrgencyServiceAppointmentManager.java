/*
 * Holds the single shared record of urgency-service locations, indexed by their id as a string,
 * and the location the user has selected from them.
 */
package br.com.mv.checkin.manager;

import br.com.mv.checkin.model.UnitUrgencyServiceLocation;

import java.util.HashMap;
import java.util.Map;

public class UrgencyServiceAppointmentManager extends DataManager {
	private static UrgencyServiceAppointmentManager instance = new UrgencyServiceAppointmentManager();
	
	private UnitUrgencyServiceLocation		    currentUrgencyServiceUnit;
	private Map<String, UnitUrgencyServiceLocation> urgencyServiceUnitMap = new HashMap<String, UnitUrgencyServiceLocation>();

	public static UrgencyServiceAppointmentManager getInstance() {
		return instance;
	}

	private UrgencyServiceAppointmentManager() {}
	
	public void setCurrentUrgencyServiceUnit(String id) {		
		currentUrgencyServiceUnit = urgencyServiceUnitMap.get(id);
	}
	
	public UnitUrgencyServiceLocation getCurrentUrgencyServiceUnit() {
		return this.currentUrgencyServiceUnit;
	}
	
	/**
	 * Keys by id.toString(), so setCurrentUrgencyServiceUnit must receive that same string; an
	 * unknown id selects null.
	 */
	public void addUrgencyServiceUnit(UnitUrgencyServiceLocation urgencyServiceUnit) {
		this.urgencyServiceUnitMap.put(urgencyServiceUnit.id.toString(), urgencyServiceUnit);
	}
	

}
