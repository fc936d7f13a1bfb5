/*
 * Lazily created singleton holding the current user and person parsed from JSON. storeUser must
 * run before storePerson, because assembleFromJSON attaches whatever user is stored at that moment
 * to the new person.
 */
package br.com.mv.checkin.manager;

import br.com.mv.checkin.model.PersonData;
import br.com.mv.checkin.model.UserData;
import br.com.mv.checkin.util.JsonParse;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonManager extends DataManager {

	private static PersonManager INSTANCE;

	private PersonData personData;
	private UserData userData;
	private ObjectMapper mapper;

	private PersonManager() {
		this.mapper = new ObjectMapper();
	}

	public static synchronized PersonManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PersonManager();
		}

		return INSTANCE;
	}

	public void storePerson(JSONObject jsonPerson) throws JSONException, IOException {
		this.personData = assembleFromJSON(jsonPerson);
	}

	public UserData getUser() {
		return this.userData;
	}

	public void storeUser(JSONObject jsonUser) {
		try {
			// On an IOException the trace is printed and the previous user stays in place.
			this.userData = this.mapper.readValue(jsonUser.toString(), UserData.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public PersonData getPersonData() {
		return this.personData;
	}

	public PersonData assembleFromJSON(JSONObject jsonObject) throws JSONException, IOException {
        PersonData personData = null;
        try {
            personData = JsonParse.fromJson(jsonObject.toString(), PersonData.class);
            // Attaches the reference held now; a later storeUser replaces the field but not the
            // user already set on this person.
            personData.setUser(this.userData);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Null when JsonParse throws IllegalAccessException, and storePerson then stores that
        // null.
        return personData;
    }

}
