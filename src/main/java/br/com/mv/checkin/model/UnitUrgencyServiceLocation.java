/*
 * Holds an urgency-care unit's identity, address, coordinates, distance, duration and params as
 * public fields. Coordinates, distance and duration are kept as strings, and showMainComplaint is
 * false until set.
 */
package br.com.mv.checkin.model;

import java.util.List;

public class UnitUrgencyServiceLocation {
	public Long id;
	public Long clientId;
	public String cnes;
	public String name;
	public String description;
	public String averageTime;
	public String longitude;
	public String latitude;
	public String address;
	public String addressNumber;
	public String addressComplement;
	public String district;
	public String city;
	public String state;
	public String zipCode;
	public String distance;
	public String duration;
	public String logo;
	public String observation;
	public boolean showMainComplaint;
	public List<Params> params;

}
