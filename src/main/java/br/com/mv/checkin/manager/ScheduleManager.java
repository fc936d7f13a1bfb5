/*
 * Keeps one shared, in-memory copy of the scheduling catalogue and the user's current choices for
 * the check-in flow. The store methods parse JSON payloads with Gson and index the results into
 * maps keyed by id, with insurances also keyed by ANS registration code. The setCurrent methods
 * then pick entries out of those maps by id, so a list must be stored before its items can be
 * selected. A selected plan comes from the selected insurance's own plan map, and a selected time
 * comes from the times indexed when time options were stored. Parse failures are caught and
 * printed, leaving earlier data in place.
 */
package br.com.mv.checkin.manager;

import br.com.mv.checkin.controllers.AbstractController;
import br.com.mv.checkin.model.ScheduleItem;
import br.com.mv.checkin.model.schedule.Client;
import br.com.mv.checkin.model.schedule.ConsultationType;
import br.com.mv.checkin.model.schedule.Doctor;
import br.com.mv.checkin.model.schedule.ExamType;
import br.com.mv.checkin.model.schedule.HealthInsurance;
import br.com.mv.checkin.model.schedule.InsurancePlan;
import br.com.mv.checkin.model.schedule.ScheduleComponent;
import br.com.mv.checkin.model.schedule.ScheduleItems;
import br.com.mv.checkin.model.schedule.ScheduleObject;
import br.com.mv.checkin.model.schedule.ScheduleTime;
import br.com.mv.checkin.model.schedule.ScheduleTimeOptions;
import br.com.mv.checkin.model.schedule.ScheduleUnit;
import br.com.mv.checkin.model.schedule.ScheduleUser;
import br.com.mv.checkin.reflect.Reflector;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduleManager extends DataManager {

	/**
	 * Created eagerly; with the private constructor this is the only instance, reached through
	 * getInstance, so all callers share the same maps and selections.
	 */
	private static ScheduleManager instance = new ScheduleManager();
	private Gson mGson = new Gson();
	
	private Client currentClient;

	private ScheduleItem				currentScheduleItem;
	private HealthInsurance			currentInsurance;
	private InsurancePlan			currentPlan;
	private ScheduleUnit				currentUnit;
	private Doctor							currentDoctor;
	private ScheduleTime				currentTime;
	
	private List<Doctor> 				doctorsList 	= new ArrayList<Doctor>();
	
	/**
	 * Each of these maps is filled by merging: a later store call overwrites entries with the same
	 * id but never removes older ones.
	 */
	private Map<Integer, ScheduleItem>   	 scheduleItemsMap   = new HashMap<Integer, ScheduleItem>();
	private Map<Integer, ScheduleUnit>    	 unitsMap           = new HashMap<Integer, ScheduleUnit>();
	private Map<Integer, Client>        	   clientsMap         = new HashMap<Integer, Client>();
	private Map<Integer, Doctor> 	   			 doctorsMap 	      = new HashMap<Integer, Doctor>();
	private ScheduleTimeOptions[]  				 scheduleTimeOptions;
	private List<ConsultationType> 				 consultationType = new ArrayList<ConsultationType>();
	private List<ExamType>         				 examType = new ArrayList<ExamType>();
	Map<Integer, ScheduleObject>   				 scheduleObjectMap = new HashMap<Integer, ScheduleObject>();
	public ScheduleUser 					scheduleUser;
	
	private Map<Integer, HealthInsurance>   					insuranceItemsMap   = new HashMap<Integer, HealthInsurance>();
	/**
	 * Keyed by nrRegistroANS; when two insurances share a code, the later one is kept here.
	 */
	private Map<String, HealthInsurance>   						insuranceItemsMapByANSCode   = new HashMap<String, HealthInsurance>();
	private Map<Long, ScheduleTime> 									scheduleTimeMap     = new HashMap<Long, ScheduleTime>();

	public static ScheduleManager getInstance() {
		return instance;
	}

	private ScheduleManager() {
		
	}
	
	/**
	 * Clears the catalogue selections only; currentClient and currentTime keep their values.
	 */
	public void resetAllSelected() {
		this.currentScheduleItem = null;
		this.currentInsurance 	= null;
		this.currentDoctor 		= null;
		this.currentPlan 			= null;
		this.currentUnit 			= null;
	}
	
	public Map<String, ScheduleComponent> getAllSelected() {
		Map<String, ScheduleComponent> selectedMap = new HashMap<String, ScheduleComponent>();
		Reflector<ScheduleManager> ref = new Reflector<ScheduleManager>(ScheduleManager.class, this);
		
		// All six names are always put in the map, with a null value when nothing is selected, so
		// callers can test each key without checking containsKey. The cast assumes each named
		// field holds a ScheduleComponent.
		for(String fieldName : new String[]{"currentClient", "currentScheduleItem", "currentInsurance", "currentPlan", "currentUnit", "currentDoctor"}) {
			ScheduleComponent c = (ScheduleComponent) ref.get(fieldName);
			
			if(c != null) {
				selectedMap.put(fieldName, c);
			}
			else {
				selectedMap.put(fieldName, null);
			}
			
		}
		
		return selectedMap;
	}
	
	public void storeScheduleItems(String json) {
		try {
			// The payload is a JSON array, and only its first element is used; an empty array
			// throws, which the catch below prints, leaving all state unchanged.
			ScheduleItems scheduleItems = mGson.fromJson(json, ScheduleItems[].class)[0];
			if(scheduleItems.getItensAgendamento() != null) {
				mapScheduleItems(scheduleItems.getItensAgendamento());
			}
			if(scheduleItems.getTiposMarcacao() != null) {
				loadConsultationTypes(scheduleItems.getTiposMarcacao());
			}
			if(scheduleItems.getTiposExame() != null) {
				loadExamTypes(scheduleItems.getTiposExame());
			}
			// The doctor list is replaced, while doctorsMap keeps doctors from earlier loads, so
			// an id no longer in the list can still be selected.
			if(scheduleItems.getPrestadores() != null) {
				doctorsList = new ArrayList<Doctor>();
				doctorsList.addAll(scheduleItems.getPrestadores());
				for(Doctor d: scheduleItems.getPrestadores()) {
					doctorsMap.put(d.getId(), d);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void storeInsuranceItems(String json) {
		try {
			HealthInsurance[] insuranceList = mGson.fromJson(json, HealthInsurance[].class);
			// An empty array changes nothing; a non-empty one adds to the existing maps.
			if(insuranceList.length > 0) {
				mapInsuranceItems(insuranceList);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void storeUnits(String json) {
		try {
			ScheduleUnit[] units = mGson.fromJson(json, ScheduleUnit[].class);
			if(units.length > 0) {
				mapUnits(units);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void storeScheduleTimeOptions(String json) {
		try {
			// The field is replaced even when the array is empty, but only the first option's
			// agendas are indexed into the time maps.
			scheduleTimeOptions = mGson.fromJson(json, ScheduleTimeOptions[].class);
			if(scheduleTimeOptions.length > 0) {
				mapScheduleTimes(scheduleTimeOptions[0].getAgendas());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void storeScheduleUser(String json) {
		try {
			scheduleUser = mGson.fromJson(json, ScheduleUser.class);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void mapScheduleItems(List<ScheduleItem> itemsList) {
		for(ScheduleItem item: itemsList) {
			scheduleItemsMap.put(item.getId(), item);
		}
	}
	
	private void loadConsultationTypes(List<ConsultationType> tiposMarcacao) {
		consultationType= tiposMarcacao;
	}
	
	public List<ConsultationType> getConsultationType() {
		return this.consultationType;
	}
	
	private void loadExamTypes(List<ExamType> tiposExame) {
		examType = tiposExame;
		
	}
	
	public List<ExamType> getExamType() {
		return this.examType;
	}
	
	
	private void mapInsuranceItems(HealthInsurance[] itemsList) {
		for(HealthInsurance item: itemsList) {
			// The per-insurance plan map is built only for insurances that list plans;
			// setCurrentPlan(int) checks for a null map.
			if(item.getPlanos() != null && item.getPlanos().size() > 0) {
				mapInsurancePlans(item);
			}
				
			insuranceItemsMap.put(item.getId(), item);
			insuranceItemsMapByANSCode.put(item.getNrRegistroANS(), item);
		}
	}
	
	private void mapInsurancePlans(HealthInsurance insurance) {
		List<InsurancePlan> plans = insurance.getPlanos();
		// Plans are indexed by id; a duplicate id keeps the last plan in the list.
		insurance.setInsurancePlansMap(new HashMap<Integer, InsurancePlan>());
		
		for(InsurancePlan p: plans) {
			insurance.getInsurancePlansMap().put(p.getId(), p);
		}
	}
	
	private void mapUnits(ScheduleUnit[] itemsList) {
		for(ScheduleUnit item: itemsList) {
			unitsMap.put(item.getId(), item);
		}
	}
	
	private void mapScheduleTimes(List<ScheduleObject> itemsList) {
		for(ScheduleObject obj: itemsList) {
			// Mapeia cada agenda por Id
			int idAgenda = obj.getId();
			scheduleObjectMap.put(idAgenda, obj);
			// Example: agenda 7 with times 101 and 102 yields scheduleObjectMap key 7 and
			// scheduleTimeMap keys 101L and 102L, each time stamped with idAgenda 7, so a time
			// picked later through setCurrentTime still knows its agenda.
			for(ScheduleTime time: obj.getHorarios()) {
				// Mapeia o id da agenda em cada objeto de horário
				time.setIdAgenda(idAgenda);
				scheduleTimeMap.put((long)time.getIdHorario(), time);
			}
		}
	}
	
	private Map<Integer, ScheduleItem> getScheduleItems() {
		return this.scheduleItemsMap;
	}
	
	public List<Doctor> getDoctorsList() {
		return this.doctorsList;
	}
	
	/**
	 * The id must have been registered with addClient; the chosen client's integrator id is also
	 * written as a string into the static AbstractController.integrador.
	 */
	public void setCurrentClient(int id) {
		currentClient = clientsMap.get(id);
		AbstractController.integrador = Integer.toString(currentClient.getIntegrador().getId());
	}
	
	public Client getCurrentClient() {
		return this.currentClient;
	}
	
	public void addClient(Client client) {
		this.clientsMap.put(client.getId(), client);
	}

	public void setCurrentScheduleItem(int id) {
		currentScheduleItem = getScheduleItems().get(id);
	}
	
	public ScheduleItem getCurrentScheduleItem() {
		return this.currentScheduleItem;
	}
	
	public HealthInsurance getCurrentInsurance() {
		return this.currentInsurance;
	}
	
	public void setCurrentInsurance(int id) {
		this.currentInsurance = this.insuranceItemsMap.get(id);
	}
	
	/**
	 * Looks up the code in the index filled by storeInsuranceItems; an unknown code sets the
	 * selection to null.
	 */
	public void setCurrentInsuranceByANSCode(String ansCode) {
		this.currentInsurance = this.insuranceItemsMapByANSCode.get(ansCode);
	}
	
	/**
	 * The given insurance is selected directly without being added to either insurance map.
	 */
	public void setCurrentInsurance(HealthInsurance healthInsurance) {
		this.currentInsurance = healthInsurance;
	}
	
	public InsurancePlan getCurrentPlan() {
		return this.currentPlan;
	}
	
	/**
	 * Requires a selected insurance with a built plan map; otherwise the current plan is left
	 * unchanged rather than cleared.
	 */
	public void setCurrentPlan(int planId) {
		if(currentInsurance != null &&
		   currentInsurance.getInsurancePlansMap() != null) {
			this.currentPlan = this.currentInsurance.getInsurancePlansMap().get(planId);			
		}
	}
	
	/**
	 * Registers the plan in the selected insurance's plan map before selecting it, so
	 * currentInsurance and its plan map must already exist; a null plan is ignored.
	 */
	public void setCurrentPlan(InsurancePlan insurancePlan) {
		if(insurancePlan != null) {
			currentInsurance.getInsurancePlansMap().put(insurancePlan.getId(), insurancePlan);
			this.currentPlan = insurancePlan;			
		}
	}
	
	public void setCurrentUnit(int id) {
		currentUnit = unitsMap.get(id);
	}
	
	public ScheduleUnit getCurrentUnit() {
		return this.currentUnit;
	}
	
	public void setCurrentDoctor(int id) {
		this.currentDoctor = this.doctorsMap.get(id);
	}
	
	public Doctor getCurrentDoctor() {
		return this.currentDoctor;
	}
	public ScheduleTimeOptions[] getScheduleTimeOptions() {
		return scheduleTimeOptions;
	}

	public void setScheduleTimeOptions(ScheduleTimeOptions[] scheduleTimeOptions) {
		this.scheduleTimeOptions = scheduleTimeOptions;
	}
	
	public ScheduleTime getCurrentTime() {
		return currentTime;
	}

	/**
	 * Takes the time id as a long to match the scheduleTimeMap keys; an unknown id selects null.
	 */
	public void setCurrentTime(long currentTimeId) {
		this.currentTime = scheduleTimeMap.get(currentTimeId);
	}
	
	public Map<Integer, Doctor> getDoctorsMap() {
		return doctorsMap;
	}

	public void setDoctorsMap(Map<Integer, Doctor> doctorsMap) {
		this.doctorsMap = doctorsMap;
	}

	public Map<Integer, ScheduleUnit> getUnitsMap() {
		return unitsMap;
	}
	
	public void setUnitsMap(Map<Integer, ScheduleUnit> unitsMap) {
		this.unitsMap = unitsMap;
	}
	
	public Map<Integer, ScheduleObject> getScheduleObjectMap() {
		return scheduleObjectMap;
	}
	
	public void setScheduleObjectMap(Map<Integer, ScheduleObject> scheduleObjectMap) {
		this.scheduleObjectMap = scheduleObjectMap;
	}

	/**
	 * Scans every stored schedule item and keeps those whose exam type has the given id; items
	 * without an exam type are skipped, and the result follows HashMap order, not load order.
	 */
	public List<ScheduleItem> getScheduleItemsByExamTypeId(int id){
			
		List<ScheduleItem> items = new ArrayList<ScheduleItem>();
		Set<Integer> keys = scheduleItemsMap.keySet();
	
		Iterator<Integer> it = keys.iterator();
		while (it.hasNext()) {
			Integer currentKey      = it.next();
	    	if( currentKey != null) {
	    		ScheduleItem item = scheduleItemsMap.get(currentKey);
	    		ExamType examType = item.getTipoExame();
	    		if(examType != null && examType.getId() == id) {
	    			items.add(item);
	    		}	    		
	    	}
		}
		return items;
	}
}
