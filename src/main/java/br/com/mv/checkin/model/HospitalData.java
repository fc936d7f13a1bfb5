/*
 * Describes one hospital for display. save flattens its specialties into one comma-joined string
 * in SharedPreferences, and getSaved splits that string back into an array. getHospitalDefault
 * gives a fixed sample, while loadData reads nothing and getJSON returns an empty object.
 */
package br.com.mv.checkin.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalData  implements IData {

    public static final String KEY = "HospitalData";

    public String name;
    public String imageURL;
    public String address;
    public String[] specialties;

    public static HospitalData getHospitalDefault() {
        HospitalData currentHospital = new HospitalData();
        currentHospital.name = "Hopsital Esperança";
        currentHospital.imageURL = "http://images.example/uploads/capa.jpg";
        currentHospital.address = "Avenida Central, 100, Centro, Cidade - UF";
        currentHospital.specialties = new String[]{"Cardiologia", "Clínica Geral", "Neurologia", "Ortopedia"};

        return currentHospital;
    }


    @Override
    public void loadData(JSONObject json) {

    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        editor.putString("firstName", this.name);
        editor.putString("imageURL", this.imageURL);
        editor.putString("address", this.address);
        // specialties must be non-null here or join throws. A name containing a comma would come
        // back split in two, while the four default names join into one string and split back into
        // four.
        editor.putString("specialties", TextUtils.join(",", this.specialties));
        editor.commit();
    }

    @Override
    public JSONObject getJSON() {
        return new JSONObject();
    }

    public static HospitalData getSaved(SharedPreferences preferences) {
        HospitalData currentHospitalData = new HospitalData();
        currentHospitalData.name = preferences.getString("firstName", "");
        currentHospitalData.imageURL = preferences.getString("imageURL", "");
        currentHospitalData.address = preferences.getString("address", "");
        // With nothing saved, "".split(",") yields one empty string, so specialties has length 1,
        // not 0.
        currentHospitalData.specialties = preferences.getString("specialties", "").split(",");
        return currentHospitalData;
    }

    @Override
    public JSONArray getStaticJSONArray() {
        return null;
    }
}
