/*
 * Lets the user choose a search radius and three plan filters, stores them through
 * FilterListUnitDAO and reloads them the next time the screen opens. Five buttons form one
 * segmented row in which exactly one distance is highlighted: each click writes its value ("10",
 * "25", "50", "200" or "0") into the shared filter field, highlights its own button and resets the
 * other four. The three switches are not tracked while the screen is open and are read only when
 * the confirm action saves. initForm must run before loadConfigurationFilter, because loading the
 * saved filter restyles the buttons and sets the switches.
 */
package br.com.mv.checkin.activities.screens;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import br.com.mv.checkin.R;
import br.com.mv.checkin.dao.FilterListUnitDAO;
import br.com.mv.checkin.model.FilterUnit;

/**
 * Configuration unit search list
 */
public class ConfigurationUnitListActivity extends GeneralScreenActivity {

    private String distance;

    /**
     * Distance buttons from left to right; the first and fifth use the rounded left-end and
     * right-end drawables and the three middle ones use the plain rectangle.
     */
    private Button btnKmOne;
    private Button btnKmTwo;
    private Button btnKmThree;
    private Button btnKmFour;
    private Button btnKmFive;

    private Switch swtMyHealthPlan;
    private Switch swtPrivateHealthPlan;
    private Switch swtSus;

    /**
     * Filter being edited. Click handlers set its distance, saveFilter sets the plan flags, and
     * this same object is what gets inserted.
     */
    private FilterUnit filter = new FilterUnit();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configuration_unit_list);

        initActionBar();

        filter = new FilterUnit();

        // Must come before loadConfigurationFilter: loadDataForm dereferences the buttons and
        // switches that are bound here.
        initForm();

        loadConfigurationFilter();
    }

    /**
     * Replaces the filter field with the stored filter. Listeners read the field at click time, so
     * later clicks change this loaded object. The returned object is dereferenced in loadDataForm
     * with no null check.
     */
    private void loadConfigurationFilter() {
        FilterListUnitDAO dao = new FilterListUnitDAO(this);

        filter = dao.getFilter();

        loadDataForm(filter);
    }

    private void loadDataForm(FilterUnit filter){
        // A filter without an id is not applied, so the form stays as inflated.
        if (filter.getId() != null ){
             if(filter.getDistance() != null && !filter.getDistance().isEmpty()) {

                 // Sets the fifth button to unselected first. If the stored distance is "0",
                 // selectedDistance highlights it again; for any other value it stays unselected.
                 btnKmFive.setBackgroundResource(R.drawable.rectangle_configuration_buttons_right);
                 btnKmFive.setTextColor(getResources().getColor(R.color.black_text_color));
                    // The field was assigned this same object, so selectedDistance sees the loaded
                    // distance.
                    selectedDistance();
               }

             // Flags are stored as 1 or 0. Any value other than 1 leaves the switch off.
             if(filter.getMyHealthPlan() == 1){
                    swtMyHealthPlan.setChecked(true);
               } else {
                    swtMyHealthPlan.setChecked(false);
               }

             if(filter.getPrivatePlan() == 1){
                    swtPrivateHealthPlan.setChecked(true);
               } else {
                    swtPrivateHealthPlan.setChecked(false);
               }

             if(filter.getSus() == 1){
                    swtSus.setChecked(true);
               } else {
                    swtSus.setChecked(false);
               }
         }
    }


    /**
     * Highlights only the button whose value matches the filter's distance and leaves the others
     * alone, so callers must reset the rest. A value with no case, such as "100", highlights
     * nothing. A null distance would throw here, which is why loadDataForm checks for null first.
     */
    private void selectedDistance(){
        switch (filter.getDistance()) {
            case "10":
                btnKmOne.setBackgroundResource(R.drawable.rectangle_configuration_buttons_left_blue);
                btnKmOne.setTextColor(getResources().getColor(R.color.colorBackground));
            break;

            case "25":
                btnKmTwo.setBackgroundResource(R.drawable.rectangle_configuration_buttons_blue);
                btnKmTwo.setTextColor(getResources().getColor(R.color.colorBackground));
                break;

            case "50":
                btnKmThree.setBackgroundResource(R.drawable.rectangle_configuration_buttons_blue);
                btnKmThree.setTextColor(getResources().getColor(R.color.colorBackground));
                break;

            case "200":
                btnKmFour.setBackgroundResource(R.drawable.rectangle_configuration_buttons_blue);
                btnKmFour.setTextColor(getResources().getColor(R.color.colorBackground));
                break;

            // "0" means no distance limit
            case "0":
                btnKmFive.setBackgroundResource(R.drawable.rectangle_configuration_buttons_right_blue);
                btnKmFive.setTextColor(getResources().getColor(R.color.colorBackground));
                break;

        }
    }

    /**
     * Each btnXBlack restores one button's unselected look, using the drawable that fits its
     * position in the row.
     */
    private void btnOneBlack(){
        btnKmOne.setBackgroundResource(R.drawable.rectangle_configuration_buttons_left);
        btnKmOne.setTextColor(getResources().getColor(R.color.black_text_color));

    }

    private void btnTwoBlack(){
        btnKmTwo.setBackgroundResource(R.drawable.rectangle_configuration_buttons);
        btnKmTwo.setTextColor(getResources().getColor(R.color.black_text_color));
    }

    private void btnThreeBlack(){
        btnKmThree.setBackgroundResource(R.drawable.rectangle_configuration_buttons);
        btnKmThree.setTextColor(getResources().getColor(R.color.black_text_color));
    }

    private void btnFourBlack(){
        btnKmFour.setBackgroundResource(R.drawable.rectangle_configuration_buttons);
        btnKmFour.setTextColor(getResources().getColor(R.color.black_text_color));
    }

    private void btnFiveBlack(){
        btnKmFive.setBackgroundResource(R.drawable.rectangle_configuration_buttons_right);
        btnKmFive.setTextColor(getResources().getColor(R.color.black_text_color));
    }

    private void initForm(){
        filter = new FilterUnit();

        btnKmOne =  (Button) findViewById(R.id.btn_one);
        btnKmOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes through the field, not a captured local, so the change lands in whichever
                // filter object is current when the click happens.
                filter.setDistance("10");

                selectedDistance();

                btnKmOne.setBackgroundResource(R.drawable.rectangle_configuration_buttons_left_blue);

                btnTwoBlack();
                btnThreeBlack();
                btnFourBlack();
                btnFiveBlack();

            }
        });

        btnKmTwo =  (Button) findViewById(R.id.btn_two);
        btnKmTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter.setDistance("25");

                selectedDistance();

                btnOneBlack();

                btnKmTwo.setBackgroundResource(R.drawable.rectangle_configuration_buttons_blue);

                btnThreeBlack();
                btnFourBlack();
                btnFiveBlack();


            }
        });

        btnKmThree =  (Button) findViewById(R.id.btn_three);
        btnKmThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter.setDistance("50");

                selectedDistance();

                btnOneBlack();
                btnTwoBlack();

                btnKmThree.setBackgroundResource(R.drawable.rectangle_configuration_buttons_blue);

                btnFourBlack();
                btnFiveBlack();

            }
        });

        btnKmFour =  (Button) findViewById(R.id.btn_four);
        btnKmFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter.setDistance("200");
                selectedDistance();

                btnOneBlack();
                btnTwoBlack();
                btnThreeBlack();

                btnKmFour.setBackgroundResource(R.drawable.rectangle_configuration_buttons_blue);

                btnFiveBlack();
            }
        });

        btnKmFive =  (Button) findViewById(R.id.btn_five);
        btnKmFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter.setDistance("0");

                selectedDistance();

                btnOneBlack();
                btnTwoBlack();
                btnThreeBlack();
                btnFourBlack();

                btnKmFive.setBackgroundResource(R.drawable.rectangle_configuration_buttons_right_blue);

            }
        });

        // The switches have no listeners; saveFilter reads their checked state.
        swtMyHealthPlan = (Switch) findViewById(R.id.swt_my_health_plan);

        // When the user is not logged in, the own-plan switch cannot be toggled. The state
        // loadDataForm gave it is still saved.
        if (!isLogged())
            swtMyHealthPlan.setEnabled(false);

        swtPrivateHealthPlan = (Switch) findViewById(R.id.swt_private);

        swtSus = (Switch) findViewById(R.id.swt_sus);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_maintenance, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_confirm:

                // Saves before finishing so that the choice is stored when the screen closes. The
                // call then falls through to super.
                saveFilter();

                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the switch states into the filter as 1 or 0 and inserts it. The distance is already
     * in the filter, either from a click or from the loaded row.
     */
    private void saveFilter(){
        FilterListUnitDAO dao = new FilterListUnitDAO(this);

        filter.setMyHealthPlan(swtMyHealthPlan.isChecked() ? 1l : 0l);
        filter.setPrivatePlan(swtPrivateHealthPlan.isChecked() ? 1l : 0l);
        filter.setSus(swtSus.isChecked() ? 1l : 0l);

        dao.insert(filter);
    }

}
