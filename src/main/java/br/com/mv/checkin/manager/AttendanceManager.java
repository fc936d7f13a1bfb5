/*
 * Eagerly created singleton that indexes attendances by their idAgendamento field and looks them
 * up by id.
 */
package br.com.mv.checkin.manager;

import br.com.mv.checkin.model.Attendance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceManager extends DataManager<Attendance> {

	private static final String MAP_KEY = "idAgendamento";
	private static AttendanceManager ourInstance = new AttendanceManager();
	private Map<String, Attendance> attendanceMap = new HashMap<>();

	public static AttendanceManager getInstance() {
		return ourInstance;
	}

	private AttendanceManager() {
	}

	public void mapObjects(List<Attendance> attendanceList) {
		// Each call replaces the whole map rather than adding to it.
		attendanceMap = super.mapObjects(attendanceList, Attendance.class, MAP_KEY);
	}

	public Attendance getAttendance(Long id) {
		// The id is turned into text with String.valueOf, the same way the keys are built.
		return attendanceMap.get(String.valueOf(id));
	}
}
