/*
 * Activity that only inflates one information layout when created; it holds no state, reads no
 * extras and reacts to no input in its own code.
 */
package br.com.mv.checkin.activities.informations;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.mv.checkin.R;

public class FilterUnitsByHealthPlanInformationActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_units_by_health_plan_information);
    }
}
