/*
 * Shows the triage questions for the unit and urgency area picked on earlier screens, then moves
 * on to check-in. onCreate reads the selected ids from static fields of LocalListActivity and
 * LocalAreaListActivity and asks QuestionsController for the questions. The reply arrives in
 * callbackControllerListener, which either fills the ListView through a QuestionsAdapter or goes
 * straight on when there are no questions. Confirming collects the typed answers and skipping
 * sends none. openNextActivity passes answers through the static LocalCheckinActivity.answers and
 * the health plan as an intent extra.
 */
package br.com.mv.checkin.activities.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.CardHealthPlanItemListView;
import br.com.mv.checkin.adapter.QuestionsAdapter;
import br.com.mv.checkin.controllers.ProductController;
import br.com.mv.checkin.controllers.QuestionsController;
import br.com.mv.checkin.model.Question;
import br.com.mv.checkin.model.QuestionAnswer;
import br.com.mv.checkin.view.QuestionView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsActivity extends GeneralScreenActivity {

    /**
     * Event tags given to the controllers with each request; callbackControllerListener compares
     * the returned event against them to route the reply, so the strings must match exactly.
     */
    private static String EVENT_SHOULD_TO_SHOW_QUESTIONS = "EVENT_SHOULD_TO_SHOW_QUESTIONS";
    private static String EVENT_LIST_QUESTIONS = "EVENT_LIST_QUESTIONS";
    private static String EVENT_SAVE_QUESTIONS = "EVENT_SAVE_QUESTIONS";


    /**
     * Stays null until loadViews receives a non-empty question list, which is why confirmQuestions
     * checks it.
     */
    QuestionsAdapter adapter;
      /**
       * Health plan from the "healthPlan" extra, or null when the screen was started without
       * extras; it is forwarded unchanged to LocalCheckinActivity.
       */
      CardHealthPlanItemListView item;

     private QuestionsController  controller = QuestionsController.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions_screen);
        setTitle(LocalListActivity.selectedName);

        loadController();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            item  = (CardHealthPlanItemListView) extras.get("healthPlan");

        }

        String urgencyId = LocalAreaListActivity.selectedId;
        String unitId = LocalListActivity.selectedId;

        // If either selection is missing, no request is sent and the list stays empty, so
        // confirming sends an empty answer list.
        if(unitId != null && urgencyId != null){
            loadQuestions(unitId, urgencyId);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_skip, menu);
        return true;
    }

    /**
     * Blank fields are dropped, so a form left entirely blank passes an empty list. That list is
     * not null, so it still counts as answered rather than skipped. With no questions loaded the
     * list is empty too.
     */
    public void confirmQuestions(View view){
        List<QuestionAnswer> answers = new ArrayList<QuestionAnswer>();
        List<QuestionView> questionViews = adapter != null ? adapter.getQuestionViews() : new ArrayList<QuestionView>();

        for(QuestionView qv:questionViews){
            String questionId = String.valueOf(qv.getId());
            String answer = ((EditText) qv.getField()).getText().toString();

            if(!answer.isEmpty()){
                answers.add(new QuestionAnswer(questionId,answer));
            }
        }

        openNextActivity(answers);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;

        switch(id){

            case R.id.action_skip:
                // Null marks a skip: no answers are stored and this screen finishes after starting
                // check-in.
                openNextActivity(null);
                result = true;
                break;

            default:
                result  = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }



    private void openNextActivity(List<QuestionAnswer> answers){
        Intent intent = new Intent(this, LocalCheckinActivity.class);

        if(this.item != null){
            LocalHealthPlanActivity.healthPlanTypeAnsCode = this.item.getHealthPlanTypeAnsCode();
            intent.putExtra("healthPlan", this.item);
        }

        // A null list skips the assignment, so whatever the static field already holds stays
        // there.
        if(answers!= null){
            LocalCheckinActivity.answers = answers;
        }

        startActivity(intent);

        // Only a skip or a missing question set finishes this screen; after confirming, it stays
        // on the back stack.
        if(answers == null){
            finish();
        }
    }

    @Override
    public void callbackControllerListener(String event, JSONArray result) {
        super.callbackControllerListener(event, result);

        try {
            if(event.equals(EVENT_LIST_QUESTIONS)){

                // The first array element must be an object; a null result or a JSON-null
                // "questions" value is treated like a skip and forwards at once.
                if(result != null && !((JSONObject) result.get(0)).isNull("questions")) {
                    loadViews(result);
                }
                 else{
                    openNextActivity(null);
                 }

             }

            if(event.equals(EVENT_SHOULD_TO_SHOW_QUESTIONS)){
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void loadViews(JSONArray result){

        try {
            // The org.json object is turned back into text and reparsed with Gson, so the
            // "questions" array maps straight onto a list of Question.
            String questionsJSON =  result.get(0).toString();

            JsonParser parser = new JsonParser();
            Type listType = new TypeToken<ArrayList<Question>>(){}.getType();

            JsonObject jsonObject = parser.parse(questionsJSON).getAsJsonObject();

            List<Question> questionsList = new Gson().fromJson(jsonObject.get("questions"), listType);
            ListView questionsView = (ListView) findViewById(R.id.questions_layout);

            // An empty list leaves the adapter null and the screen blank; unlike a null
            // "questions" value, it does not forward automatically.
            if(questionsView != null && !questionsList.isEmpty()){
                questionsView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                adapter = new QuestionsAdapter(this, questionsList);
                questionsView.setAdapter(adapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void loadQuestions(String unitId, String urgencyId){
        // The controller takes the urgency id before the unit id, the reverse of this method's
        // parameters.
        controller.listQuestions(this, EVENT_LIST_QUESTIONS,urgencyId,unitId);
    }

    private void shouldShowQuestions(String unitId){
        ProductController.getInstance().getProductParams(this, EVENT_SHOULD_TO_SHOW_QUESTIONS, unitId);
    }

    private String getQuestionsJSON(){

        StringBuilder buf=new StringBuilder();
        InputStream json= null;

        try {
            json = getAssets().open("questions.json");
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            while ((str=in.readLine()) != null) {
                buf.append(str);
            }

            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return(buf.toString());
    }


}
