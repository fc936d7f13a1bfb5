/*
 * Confirmation screen for booking a consultation or an exam. Each resume, when the user is logged
 * in, reads the selections held by ScheduleManager and PersonManager, shows date, item, doctor,
 * unit and patient, and builds exam questions or a consultation type spinner. Pressing confirm
 * copies those selections and the form into the shared appointmentReq, checks the form, may show
 * instructions, then asks the controller to validate and, on HTTP 200, to schedule. The scheduling
 * response either opens ScheduleSuccessActivity or shows an error alert. The static patient and
 * APPOINTMENT_TYPE fields are shared state, and patient is also read from the two scheduled-events
 * screens.
 */
package br.com.mv.checkin.activities.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.controllers.ScheduleController;
import br.com.mv.checkin.manager.PersonManager;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.model.ScheduleItem;
import br.com.mv.checkin.model.UserData;
import br.com.mv.checkin.model.schedule.Answer;
import br.com.mv.checkin.model.schedule.AttendanceSchedule;
import br.com.mv.checkin.model.schedule.Client;
import br.com.mv.checkin.model.schedule.ConsultationType;
import br.com.mv.checkin.model.schedule.Doctor;
import br.com.mv.checkin.model.schedule.HealthInsurance;
import br.com.mv.checkin.model.schedule.InsurancePlan;
import br.com.mv.checkin.model.schedule.ScheduleAppointment;
import br.com.mv.checkin.model.schedule.ScheduleComponent;
import br.com.mv.checkin.model.schedule.ScheduleObject;
import br.com.mv.checkin.model.schedule.ScheduleQuestion;
import br.com.mv.checkin.model.schedule.ScheduleTime;
import br.com.mv.checkin.model.schedule.ScheduleUnit;
import br.com.mv.checkin.util.Convert;
import br.com.mv.checkin.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConfirmConsultationActivity extends GeneralScreenActivity {

    /**
     * These names are keys passed to setFields; the ones listed in textViews are also view
     * resource names that initViews resolves into viewsMap.
     */
    private static final String CAL_HOUR = "calendar_hour";
    private static final String CAL_DAY = "calendar_day";
    private static final String CAL_WEEK_DAY = "calendar_weekday";
    private static final String CAL_MONTH = "calendar_month";
    private static final String UNIT_ADDRESS = "currentUnitAddr";
    private static final String UNIT_TITLE = "currentUnit";
    private static final String DOCTOR_NAME = "currentDoctor";
    private static final String USER_NAME = "patient_name";
    private static final String APPOINTMENT_REASON = "appointment_reason";
    private static final String SCHEDULE_ITEM = "currentScheduleItem";

    /**
     * Event name sent with the second user request and matched in callbackControllerListener to
     * tell its result from the first one.
     */
    private static final String EVENT_LOAD_USER_FROM_AGENDA_PRIVADO = "EVENT_LOAD_USER_FROM_AGENDA_PRIVADO";

    /**
     * Top-level keys read by parseResponseMessage: an "agendamento" entry marks success, and
     * "mensagens" holds the error texts.
     */
    private static final String JSON_MESSAGES_KEY = "mensagens";
    private static final String JSON_APPOINTMENT_KEY = "agendamento";

    /**
     * Insurance names compared exactly, case included, by needItemInsuranceCard.
     */
    private static final String PRIVATE_INSURANCE = "PARTICULAR";
    private static final String PUBLIC_INSURANCE = "SUS";

    /**
     * Singletons taken once when the activity object is built; the selections this screen reads
     * are held in them.
     */
    private ScheduleManager scheduleManager = ScheduleManager.getInstance();
    private PersonManager personManager = PersonManager.getInstance();
    private ScheduleController scheduleController = ScheduleController.getInstance();

    private Button confirmButton;

    private LinearLayout questionsContainer;

    private Spinner consultationTypesSpinner;
    private Switch patientSwitch;
    /**
     * Name of the patient for the current booking: written on each screen fill and again just
     * before scheduling, then sent to the success screen.
     */
    public static String patient;

    private ScheduleTime currentTime;
    private ScheduleUnit currentUnit;
    private Doctor currentDoctor;
    private ScheduleItem currentScheduleItem;
    private HealthInsurance currentInsurance;
    private InsurancePlan currentPlan;
    private UserData currentUser;
    private Client currentClient;
    private ScheduleObject scheduleObject;
    /**
     * Selections keyed by names such as "currentClient" and "currentUnit", replaced on every
     * resume by loadAllSelectedItems.
     */
    private Map<String, ScheduleComponent> selectedItems;

    /**
     * Each name is looked up as a view id in initViews and stored in viewsMap; getFieldText and
     * view read only from that map, so a name missing here yields null there.
     */
    private String[] textViews = {DOCTOR_NAME,
            SCHEDULE_ITEM,
            UNIT_TITLE,
            UNIT_ADDRESS,
            USER_NAME,
            APPOINTMENT_REASON};

    private Map<String, TextView> viewsMap = new HashMap<>();
    /**
     * Replaced by the exam questions in exam mode; for consultations it stays empty, so
     * collectUserAnswers returns an empty list and isCompleteForm skips the question checks.
     */
    List<ScheduleQuestion> questions = new ArrayList<>();

    /**
     * Not final: onCreate overwrites it with the "scheduleType" extra. Code that only checks for
     * "I" treats any other value as a consultation, while collectAndSendData labels only "A" as
     * CONSULTA.
     */
    private static String APPOINTMENT_TYPE = "A";// agendamento consulta
    private static final String APPOINTMENT_EXAM = "I"; // agendamento exame
    /**
     * Holds the "agendamento" object from a successful scheduling response, set by
     * parseResponseMessage.
     */
    private JSONObject appointment;

    private View contentPage;

    /**
     * One request object for the life of the screen: each confirm press overwrites its fields. A
     * field set only under a condition, such as idPlano or idPrestador, keeps its earlier value
     * when the condition is false on a later press.
     */
    final ScheduleAppointment appointmentReq = new ScheduleAppointment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_consultation);

        contentPage = findViewById(R.id.scrollContentView);

        // Read before initViews so the type is in place before any resume fills the screen.
        APPOINTMENT_TYPE = getIntent().getStringExtra("scheduleType");

        // With needLogin set, onResume fills the screen only when isLogged() is true.
        this.needLogin = true;
        initViews();
        // Content starts invisible and is revealed by onResume only for a logged-in user, so no
        // half-filled screen is shown.
        hideElements();
    }

    private void hideElements (){
        if(contentPage != null){
            contentPage.setVisibility(View.INVISIBLE);
        }
    }

    private void showElements (){
        if(contentPage != null){
            contentPage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the screen is filled again each time the activity returns
        // to the foreground; the questions and the consultation types are built only the first time.
        if (isLogged()) {
            showElements();
            fillScreenData();

            // Passes this activity as the listener for the user data request.
            if(!this.userLogin.isEmpty()){
                this.loadUserData(this.userLogin, this);
            }
        }
    }

    /**
     * Two chained requests: "EVENT_LOAD_USER" stores the first user object and then asks for the
     * same login under EVENT_LOAD_USER_FROM_AGENDA_PRIVADO; that second result has its id
     * persisted through Util. A null second result is ignored.
     */
    @Override
    public void callbackControllerListener(String event, JSONArray result) {

        try {
            if (event.equals("EVENT_LOAD_USER")) {
                JSONObject jsonUser = (JSONObject) result.get(0);
                this.personManager.storeUser(jsonUser);
                ScheduleController.getInstance().getUserFromAgendaPrivado(this, EVENT_LOAD_USER_FROM_AGENDA_PRIVADO, this.userLogin, this);
            } else if(event.equals(EVENT_LOAD_USER_FROM_AGENDA_PRIVADO) && result != null){
                try {
                    JSONObject jsonFromAgendaPrivado = (JSONObject) result.get(0);
                    Util.persistAgendaPrivadoUserIdFromResponse(jsonFromAgendaPrivado);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            Log.e("USER_ERROR", e.getMessage());
        }

    }

    /**
     * Resolves views once per creation and wires the confirm button to collectAndSendData and the
     * patient switch to togglePatientFlag.
     */
    private void initViews() {

        initActionBar();

        confirmButton = (Button) findViewById(R.id.confirm_button);

        questionsContainer = (LinearLayout) findViewById(R.id.questions_layout);

        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    collectAndSendData();
                }
            });
        }

        for (String viewId : textViews) {
            // getResourceId turns the name into a view id, for example "patient_name" into the
            // patient name field.
            viewsMap.put(viewId, (TextView) findViewById(getResourceId(viewId)));
        }

        consultationTypesSpinner = (Spinner) findViewById(R.id.consultation_types_spinner);

        patientSwitch = (Switch) findViewById(R.id.patient_flag_switch);
        patientSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                togglePatientFlag(isChecked);
            }
        });
    }

    /**
     * Checked means the logged-in user is the patient: the name field gets the user's first name
     * and is locked. Unchecked clears and unlocks it for another name, which collectAndSendData
     * then sends as outroPaciente.
     */
    void togglePatientFlag(boolean isChecked) {

        EditText userView = (EditText) findViewById(R.id.patient_name);

        String patientName = this.currentUser.firstName;

        if (userView != null) {

            if (isChecked) {
                userView.setText(patientName);
                userView.setEnabled(false);

            } else {
                userView.setText("");
                userView.setEnabled(true);
            }
        }
    }

    /**
     * Must run after loadAllSelectedItems, which sets currentUser, currentDoctor, currentTime and
     * selectedItems used below.
     */
    private void fillScreenData() {

        loadAllSelectedItems();

        String userName = this.currentUser.firstName;
        String doctorName = this.currentDoctor == null ? "" : this.currentDoctor.getNome();

        // The same timestamp feeds four calendar fields, each formatted with a different pattern:
        // month, day, weekday and hour:minute.
        long time = this.currentTime.getHora();

        setFields(new Pair[]{
                pair(SCHEDULE_ITEM, selectedItems.get(SCHEDULE_ITEM).getNome()),
                pair(DOCTOR_NAME, doctorName),
                pair(CAL_MONTH, Util.formatTime(time, "MMM")),
                pair(CAL_DAY, Util.formatTime(time, "dd")),
                pair(CAL_WEEK_DAY, Util.formatTime(time, "EEE")),
                pair(CAL_HOUR, Util.formatTime(time, "HH:mm"))
        }, null);


        // An empty name means no doctor was chosen or given by the schedule, so the whole doctor
        // row, the label's parent layout, is removed from the layout.
        if (doctorName.isEmpty()) {

            LinearLayout doctorLayout = (LinearLayout) view(DOCTOR_NAME).getParent();

            doctorLayout.setVisibility(View.GONE);
        }

        if(personManager.getUser() != null) {

            // A name set by one of the scheduled-events screens takes precedence over the
            // logged-in user; the screen matching the current type is the one read.
            if (ScheduledConsultEventsActivity.patient != null || ScheduledExamEventsActivity.patient != null) {

                if(APPOINTMENT_TYPE.equals(APPOINTMENT_EXAM)) {
                    view(USER_NAME).setText(ScheduledExamEventsActivity.patient);
                    patient = ScheduledExamEventsActivity.patient;

                }else{
                    view(USER_NAME).setText(ScheduledConsultEventsActivity.patient);
                    patient = ScheduledConsultEventsActivity.patient;

                }

            } else {
                view(USER_NAME).setText(userName);
                patient = userName;
            }

        }

        if (currentUnit != null) {
            view(UNIT_TITLE).setText(currentUnit.getNome());
            view(UNIT_ADDRESS).setText(currentUnit.getEndereco());
        }

        // Exam mode swaps the title, the patient switch label, the reason hint and the button text
        // for exam wording.
        if (APPOINTMENT_TYPE.equals(APPOINTMENT_EXAM)) {

            setTitle(getString(R.string.confirm_exam_title));

            setTextView(R.id.patient_flag_label, getString(R.string.patient_flag_label_exam));

            TextInputLayout reasonView = (TextInputLayout) findViewById(R.id.reason_view);
            if (reasonView != null) {
                reasonView.setHint(getString(R.string.appointment_reason_exam));
            }
            confirmButton.setText(getString(R.string.button_confirm_appointment_exam));
        }

        if (APPOINTMENT_TYPE.equals(APPOINTMENT_EXAM)) {
            // Exam questions come from the first schedule time option only.
            questions = scheduleManager.getScheduleTimeOptions()[0].getPerguntas();
            buildQuestionsList();
        }else{
            buildConsultQuesitons();
        }
    }

    /**
     * Consultation types are shown only when the manager has at least one; this is the only place
     * that makes their view visible.
     */
    private void buildConsultQuesitons() {

        List<ConsultationType> consultationTypes = scheduleManager.getConsultationType();

        // Built once, so a later resume keeps the chosen type.
        if (consultationTypes != null && consultationTypes.size() > 0 && consultationTypesSpinner.getAdapter() == null) {
            buildSpinner(consultationTypes);
            findViewById(R.id.consultation_type_view).setVisibility(View.VISIBLE);
        }
    }

    private void buildSpinner(List<ConsultationType> consultationTypes) {

        ConsultationType itemHint = new ConsultationType();
        itemHint.setId(-1);
        itemHint.setNome("ESCOLHA O TIPO DE CONSULTA");
        // Position 0 holds a hint item with id -1. isEnabled keeps it from being picked in the
        // dropdown, and it is drawn gray. While it stays selected,
        // getSelectedConsultationTypeId returns -1 and isCompleteForm rejects the form.
        consultationTypes.add(0, itemHint);

        // The adapter works on an array copy of the list, hint first, with the system dropdown
        // layout for the closed and open spinner.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, consultationTypes.toArray()) {

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Dropdown rows may be recycled views, so both branches set a color; setting only
                // gray would leave a reused row gray.
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        consultationTypesSpinner.setAdapter(adapter);
    }

    /**
     * Adds one view per question to questionsContainer: radio buttons when the question has
     * choices, a text field otherwise. The intro label appears only when there is at least one
     * question. The views are added once, so a later resume keeps them and their answers.
     */
    void buildQuestionsList() {

        if (questions == null || questions.isEmpty() || questionsContainer.getChildCount() > 0) return;

        for (ScheduleQuestion q : questions) {

            if (q.hasChoices()) {

                renderMultipleField(q);

            } else {

                renderTextField(q);
            }
        }

        findViewById(R.id.initial_label).setVisibility(View.VISIBLE);
    }

    /**
     * Reads every selection by its string key, then finds the schedule object by the chosen time's
     * agenda id.
     */
    void loadAllSelectedItems() {

        this.selectedItems = scheduleManager.getAllSelected();
        this.currentUser = this.personManager.getUser();

        this.currentClient = (Client) this.selectedItems.get("currentClient");
        this.currentScheduleItem = (ScheduleItem) this.selectedItems.get("currentScheduleItem");
        this.currentInsurance = (HealthInsurance) this.selectedItems.get("currentInsurance");
        this.currentPlan = (InsurancePlan) this.selectedItems.get("currentPlan");
        this.currentUnit = (ScheduleUnit) this.selectedItems.get("currentUnit");
        this.currentDoctor = (Doctor) this.selectedItems.get("currentDoctor");
        this.currentTime = scheduleManager.getCurrentTime();
        this.scheduleObject = scheduleManager.getScheduleObjectMap().get(currentTime.getIdAgenda());

        // A non-zero provider id on the schedule object replaces the selected doctor: with
        // idPrestador 42, currentDoctor becomes Doctor(42, nomePrestador) whatever was chosen
        // before.
        if (scheduleObject.getIdPrestador() != 0) {
            this.currentDoctor = new Doctor(scheduleObject.getIdPrestador(), scheduleObject.getNomePrestador());
        }

        if(scheduleObject.getIdUnidadeAtendimento() != 0) {
            // The unit built here carries currentClient, so saveAppointment takes the integrator
            // id from that client.
            this.currentUnit = new ScheduleUnit(scheduleObject.getIdUnidadeAtendimento(), scheduleObject.getNomeUnidade(), scheduleObject.getEnderecoUnidade(), this.currentClient);
        }
    }

    /**
     * Links a choice to its question's information label; stored as a radio button's tag so the
     * group's listener can reach both from the checked id.
     */
    public class Warning {
        public ScheduleQuestion.Choice choice;
        public TextView textView;
    }

    /**
     * Builds one radio group per question. The group is tagged with the question id so
     * collectRadioAnswer can find it with findViewWithTag.
     */
    void renderMultipleField(ScheduleQuestion question){

        LinearLayout questionLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.question_single_choice, null);

        RadioGroup radioGroup = (RadioGroup) questionLayout.findViewById(R.id.radio_group);

        TextView questionLabel = (TextView) questionLayout.findViewById(R.id.question_label);

        final TextView questionInformation = (TextView) questionLayout.findViewById(R.id.question_information);

        questionLabel.setText(question.getDescricao());

        radioGroup.setTag(question.getId());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Margins are in pixels: 28 below each question block.
        params.setMargins(0, 0, 0, 28);

        for (ScheduleQuestion.Choice c : question.getAlternativas()) {

            // No id is set; RadioGroup gives child buttons without one a generated id, which is
            // what checkedId refers to in the listener.
            RadioButton button = new RadioButton(this);
            button.setText(c.descricao);

            Warning warning = new Warning();
            warning.choice = c;
            warning.textView = questionInformation;

            button.setTag(warning); // aqui guardamos a resposta

            radioGroup.addView(button);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton button = (RadioButton) findViewById(checkedId);

                Warning warning = (Warning) button.getTag();

                // Hidden first, so picking a choice without a message clears the text left by the
                // previous choice.
                warning.textView.setVisibility(View.GONE);

                ScheduleQuestion.Choice choice = warning.choice;

                if (choice != null) {

                    String currentMessage = choice.mensagem;

                    if (currentMessage != null && !currentMessage.isEmpty()) {

                        // "S" marks a choice that blocks the booking: the user is asked at once
                        // whether to cancel, and the message also stays visible under the
                        // question.
                        if (choice.impedeRealizacao.equals("S")) {
                            alertQuest(currentMessage, ConfirmConsultationActivity.this);
                        }

                        warning.textView.setText(currentMessage);
                        warning.textView.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        if (questionsContainer != null) {
            questionsContainer.addView(questionLayout, params);
        }
    }

    /**
     * Builds a text field for a question without choices, tagged with the question id for
     * collectTextAnswer.
     */
    void renderTextField(ScheduleQuestion question) {

        LinearLayout questionLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.question_short_answer, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, 0, 0, 30);

        EditText editText = new EditText(this);
        editText.setTag(question.getId());
        // Colons are dropped from the hint: "Peso:" becomes "Peso".
        editText.setHint(question.getDescricao().replace(":", ""));
        editText.setHintTextColor(Color.parseColor("#B7B5B5"));

        questionLayout.addView(editText);

        if (questionsContainer != null) {
            questionsContainer.addView(questionLayout, params);
        }
    }

    /**
     * One answer per question, in list order. Each answer is also stored on its question, which is
     * why collectAndSendData collects answers before calling isCompleteForm.
     */
    List<Answer> collectUserAnswers() {

        List<Answer> answerList = new ArrayList<>();

        if (questions == null || questions.isEmpty()) {
            return answerList;
        }

        for (ScheduleQuestion q : questions) {

            if (q.hasChoices()) {

                answerList.add(collectRadioAnswer(q));

            } else {

                answerList.add(collectTextAnswer(q));
            }

        }

        return answerList;
    }

    Answer collectRadioAnswer(ScheduleQuestion q) {

        // With nothing checked the id is -1, findViewById returns null and the answer is "".
        RadioGroup radioGroup = (RadioGroup) questionsContainer.findViewWithTag(q.getId());

        int selectedId = radioGroup.getCheckedRadioButtonId();

        RadioButton selectedRadio = (RadioButton) findViewById(selectedId);

        // The answer is the label text of the chosen button, not an id of the choice.
        String s = selectedRadio == null ? "" : selectedRadio.getText().toString();

        Answer answer = new Answer(q.getId(), s);

        answer.setPergunta(q.getDescricao());

        q.setCurrentAnswer(s);

        return answer;
    }

    Answer collectTextAnswer(ScheduleQuestion q) {

        EditText editText = (EditText) questionsContainer.findViewWithTag(q.getId());

        // A missing field gives an empty answer instead of an error here; isCompleteForm then
        // decides whether that empty answer is allowed.
        String s = editText == null ? "" : editText.getText().toString();

        Answer answer = new Answer(q.getId(), s);

        answer.setPergunta(q.getDescricao());

        q.setCurrentAnswer(s);

        return answer;
    }

    /**
     * Fills the whole request first and validates afterwards; an incomplete form leaves
     * appointmentReq filled but sends nothing.
     */
    private void collectAndSendData() {

        String appointmentReason = getFieldText("appointment_reason");

        // True when the switch is off, meaning the name field holds someone other than the
        // logged-in user.
        boolean anotherPatient = ! (patientSwitch != null && patientSwitch.isChecked());
        EditText anotherPatientName = (EditText) findViewById(R.id.patient_name);

        this.appointmentReq.idItemAgendamento = toLong(currentScheduleItem.getId());
        this.appointmentReq.especialidadeExame = currentScheduleItem.getNome();
        this.appointmentReq.tipoItemAgendamento = APPOINTMENT_TYPE;
        // "A" maps to CONSULTA; every other type, "I" included, is sent as EXAME.
        this.appointmentReq.tipoAgendamento = APPOINTMENT_TYPE.equals("A") ? "CONSULTA" : "EXAME";

        // In exam mode the spinner has no adapter, so the position is -1, the item is null and
        // idTipoMarcacao is sent as null. With the hint still selected, id -1 is sent here, but
        // isCompleteForm stops the request.
        int selectedTipoMarcacao = consultationTypesSpinner.getSelectedItemPosition();
        ConsultationType consultationType =  (ConsultationType) consultationTypesSpinner.getItemAtPosition(selectedTipoMarcacao);
        if(consultationType != null){
            this.appointmentReq.idTipoMarcacao = new Long(consultationType.getId());
        }else {
            this.appointmentReq.idTipoMarcacao = null;
        }

        this.appointmentReq.idConvenio = toLong(currentInsurance.getId());
        this.appointmentReq.nomeConvenio = currentInsurance.getNome();

        if(currentPlan != null){
            // Plan id 0 is sent as null, while the plan name is still sent.
            this.appointmentReq.idPlano = currentPlan.getId() == 0 ? null : toLong(currentPlan.getId());
            this.appointmentReq.nomePlano = currentPlan.getNome();
        }

        this.appointmentReq.motivoAgendamento = appointmentReason;
        this.appointmentReq.idHorario = toLong(currentTime.getIdHorario());
        this.appointmentReq.idsHorariosFilhos = null;
        this.appointmentReq.idAgenda = toLong(scheduleObject.getId());
        this.appointmentReq.idMultiEmpresa = toLong(scheduleObject.getIdMultiEmpresa());
        this.appointmentReq.horarioAgendado = this.currentTime.getHora();
        this.appointmentReq.idPaciente = null;

        this.appointmentReq.nomePaciente = currentUser.firstName;
        this.appointmentReq.sexoPaciente = currentUser.gender;

        Date birthday = Convert.parseStringToDate(currentUser.birthDate);

        // Birth date goes into the request as epoch milliseconds.
        this.appointmentReq.dataNascimento = birthday.getTime();
        this.appointmentReq.cpf = currentUser.cpf;
        this.appointmentReq.nomePai = "";

        this.appointmentReq.nomeMae = "";
        this.appointmentReq.nrCelular = currentUser.phoneMobile;

        this.appointmentReq.emailPaciente = currentUser.email;
        // The typed name is sent only when the switch is off; otherwise outroPaciente is null.
        this.appointmentReq.outroPaciente = (anotherPatient && anotherPatientName != null) ? anotherPatientName.getText().toString() : null;

        this.appointmentReq.nrCarteiraPaciente = null;

        // Uses the time's unit id, and no unit name, when no unit is selected.
        this.appointmentReq.idUnidade = currentUnit == null ? (long) currentTime.getIdUnidade() : toLong(currentUnit.getId()).longValue();
        this.appointmentReq.nomeUnidade = currentUnit == null ? null : currentUnit.getNome();
        this.appointmentReq.idUsuario = toLong(scheduleManager.scheduleUser.id);
        this.appointmentReq.idCliente = toLong(scheduleManager.getCurrentClient().getId());
        this.appointmentReq.instrucoesExame = scheduleObject.getInstrucao();

        if (currentDoctor != null) {
            this.appointmentReq.idPrestador = toLong(currentDoctor.getId());
            this.appointmentReq.nomePrestadorRecurso = currentDoctor.getNome();
        }
        this.appointmentReq.respostas = collectUserAnswers();

        if (isCompleteForm()) {

            // Non-empty instructions are shown first, and that dialog's confirm button is what
            // sends the request; without instructions it is sent at once.
            if (!appointmentReq.instrucoesExame.isEmpty()) {
                showInstructionsDialogLoaded(appointmentReq.instrucoesExame);
            } else {
                confirmAppointment();
            }
        }
    }

    /**
     * Questions are checked in list order and the first failing one stops the check with its own
     * alert; an empty answer is reported before a blocked one.
     */
    private boolean isCompleteForm() {

        if (questions != null && !questions.isEmpty()) {

            for (ScheduleQuestion q : questions) {

                if (q.isEmptyAnswer()) {
                    Util.alertMessage(500, getString(R.string.error_form_required_fields), this);
                    return false;
                }


                if(q.isBlockedAnswer()){

                    alertQuest(q.getErrorMessage(), this);

                    return false;
                }

            }
        }

        // A consultation type is required only outside exam mode and only when the manager offers
        // any types.
        if (!APPOINTMENT_TYPE.equals(APPOINTMENT_EXAM)) {

            List<ConsultationType> consultationTypes = scheduleManager.getConsultationType();

            if (consultationTypes != null && consultationTypes.size() > 0) {
                int selected = getSelectedConsultationTypeId();
                if(selected < 0){
                    Util.alertMessage(500, getString(R.string.error_form_consultation_type), this);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns -1 both for the hint item and when the spinner has no item, for example with no
     * adapter in exam mode.
     */
    private int getSelectedConsultationTypeId(){
        int selectedTipoMarcacao = consultationTypesSpinner.getSelectedItemPosition();
        ConsultationType consultationType =  (ConsultationType) consultationTypesSpinner.getItemAtPosition(selectedTipoMarcacao);
        return consultationType != null ? consultationType.getId() : -1;
    }

    /**
     * The "yes" label is put on the negative button and leaves for MenuActivity, clearing the
     * activities above it; "no" only closes the dialog, so the user stays on this screen.
     */
    public void alertQuest(String message, Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_attention_title);
        builder.setMessage(message + "\n\nDeseja cancelar o agendamento?");

        builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                Intent intent = new Intent(ConfirmConsultationActivity.this, MenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(ConfirmConsultationActivity.this, intent);
            }
        });
        builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows instructions already held in the request; called from the confirm click, so it is
     * already on the UI thread. The buttons are wired only when both are found in the layout.
     */
    private void showInstructionsDialogLoaded(final String dialogContent) {

        if (!dialogContent.isEmpty()) {

            final Dialog dialog = new Dialog(ConfirmConsultationActivity.this);

            int layoutId = R.layout.schedule_instructions_dialog;
            View dialogLayout = getLayoutInflater().inflate(layoutId, null);

            TextView contentView = (TextView) dialogLayout.findViewById(R.id.dialog_content);
            Button btnCancel = (Button) dialogLayout.findViewById(R.id.button_cancel);
            Button btnConfirm = (Button) dialogLayout.findViewById(R.id.button_confirm);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);

            if (btnCancel != null && btnConfirm != null) {

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        confirmAppointment();
                    }
                });
            }

            if (contentView != null) {
                contentView.setText(dialogContent);
            }

            dialog.show();
        }
    }

    /**
     * Requests instructions from the server for the request's client and company, the item's
     * central id, the type and the doctor id, with 0 when there is no doctor. It reads
     * appointmentReq, so collectAndSendData must have filled it first.
     */
    private void fetchInstructions() {

        showLoading(getString(R.string.loading));

        int doctorId = currentDoctor == null ? 0 : currentDoctor.getId();

        scheduleController.fetchInstructions(this, appointmentReq.idCliente, currentScheduleItem.getIdItemCentral(), this.appointmentReq.idMultiEmpresa, APPOINTMENT_TYPE, doctorId, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                runOnUiThread(() -> hideLoading());
                Log.e("INSTRUCTIONS_ERR", e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                runOnUiThread(() -> hideLoading());

                if (response.code() != HttpURLConnection.HTTP_OK) {

                    showErrorMessage(getString(R.string.unexpected_error));

                } else {

                    // The body is read on OkHttp's thread; showInstructionsDialog moves the dialog
                    // work to the UI thread.
                    String responseBody = response.body().string();

                    showInstructionsDialog(responseBody);
                }

            }
        });
    }

    /**
     * Two steps: the request is validated first, and only an HTTP 200 validation goes on to
     * saveAppointment. The loader stays up through that step and is hidden by saveAppointment's
     * callbacks.
     */
    private void confirmAppointment() {

        showLoading(getString(R.string.loading));

        scheduleController.validateConsultation(this, this.appointmentReq, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                runOnUiThread(() -> hideLoading());

                showErrorMessage(getString(R.string.unexpected_error));

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                String responseBody = response.body().string();

                Log.i("SCHEDULE_VALIDATION", responseBody);

                if (response.code() == HttpURLConnection.HTTP_OK) {

                    saveAppointment(appointmentReq);

                } else {

                    // A non-200 validation body is shown as is as the error text.
                    showErrorMessage(responseBody);
                }

            }
        });
    }

    /**
     * Parsing happens on the calling thread and only the dialog is built on the UI thread; empty
     * instructions show no dialog at all.
     */
    private void showInstructionsDialog(final String jsonContent) {

        final String dialogContent = parseInstructions(jsonContent);

        final Activity activity = this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!dialogContent.isEmpty()) {

                    final Dialog dialog = new Dialog(activity);

                    int layoutId = R.layout.schedule_instructions_dialog;

                    View dialogLayout = getLayoutInflater().inflate(layoutId, null);

                    TextView contentView = (TextView) dialogLayout.findViewById(R.id.dialog_content);
                    Button btnCancel = (Button) dialogLayout.findViewById(R.id.button_cancel);
                    Button btnConfirm = (Button) dialogLayout.findViewById(R.id.button_confirm);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogLayout);

                    if (btnCancel != null && btnConfirm != null) {

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                confirmAppointment();
                            }
                        });
                    }

                    if (contentView != null) {
                        contentView.setText(dialogContent);
                    }

                    dialog.show();
                }
            }
        });
    }

    /**
     * Expects an array and reads "instrucao" from its first object: [{"instrucao":"text"}] gives
     * "text". A missing or null entry, or a body that fails to parse, gives "".
     */
    private String parseInstructions(String jsonContent) {

        String instructions = "";

        try {
            JSONArray arr = new JSONArray(jsonContent);

            JSONObject jsonObject = arr.getJSONObject(0);

            if (!jsonObject.isNull("instrucao")) {

                instructions = jsonObject.getString("instrucao");

            }

        } catch (JSONException e) {

            e.printStackTrace();

        }

        return instructions;
    }

    private void saveAppointment(final ScheduleAppointment appointment) {


        // The integrator id travels through the selected unit's client, or the current client
        // without a unit.
        String idIntegrador = String.valueOf((this.currentUnit == null ? this.currentClient : this.currentUnit.getCliente()).getIntegrador().getId());

        // Taken from the shown patient name right before sending, so the success screen gets the
        // name displayed on this screen.
        patient = view(USER_NAME).getText().toString();

        scheduleController.scheduleConsultation(this, appointment, idIntegrador, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("SCHEDULE_FAILURE", e.getMessage());
                runOnUiThread(() -> hideLoading());
                showErrorMessage(getString(R.string.unexpected_error));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                String responseBody = response.body().string();
                // Parsing also stores the appointment object on success, so it is done before the
                // UI thread decides which message to show.
                String errorMessage = parseResponseMessage(responseBody);

                Log.i("SCHEDULE_RESPONSE", responseBody);

                // On OkHttp's thread: the dialog and the next screen are touched on the UI thread.
                runOnUiThread(() -> {
                hideLoading();

                if (errorMessage.isEmpty()) {
                    showSuccessMessage(appointment);
                } else {
                    showErrorMessage(errorMessage);
                }
                });

            }
        });

    }

    /**
     * True for any insurance other than exactly "PARTICULAR" or "SUS"; "particular" in lower case
     * still returns true.
     */
    private boolean needItemInsuranceCard(AttendanceSchedule item) {
        return !(item.getNomeConvenio() .equals(ConfirmConsultationActivity.PRIVATE_INSURANCE) || item.getNomeConvenio().equals(ConfirmConsultationActivity.PUBLIC_INSURANCE));
    }

    /**
     * Opens the success screen with the request, the unit, the time, the doctor and the patient
     * name as serializable extras under fixed keys; saveAppointment passes appointmentReq, so
     * "requestedAppointment" and "appointment" hold the same object.
     */
    private void showSuccessMessage(ScheduleAppointment appointment) {

        Intent intent = new Intent(this, ScheduleSuccessActivity.class);

        Bundle extras = new Bundle();
        extras.putSerializable("requestedAppointment", this.appointmentReq);
        extras.putSerializable("appointment", appointment);
        extras.putSerializable("unit", this.currentUnit);
        extras.putSerializable("time", this.currentTime);
        extras.putSerializable("doctor", this.currentDoctor);
        extras.putSerializable("patient", patient);

        intent.putExtras(extras);

        startActivity(intent);
    }

    private void showErrorMessage(String errorMessage) {
        // The false flag and null third argument are passed on as is to the base screen's
        // showAlert.
        showAlert(false, errorMessage , null);
    }

    /**
     * Accepts an object, or an array whose first object is used. An "agendamento" entry means
     * success: it is kept in this.appointment and "" is returned. Without it, the first "mensagem"
     * under "mensagens" is returned, or a generic error string when there are no messages. A body
     * that fails to parse, or that is neither an array nor an object, also returns the generic
     * error string.
     */
    private String parseResponseMessage(String responseBody) {

        String errorMessage = "";
        Object json = null;

        try {

            json = new JSONTokener(responseBody).nextValue();

            // A top-level array uses only its first object, so [{"agendamento":{...}}] and
            // {"agendamento":{...}} give the same result.
            JSONObject scheduleResult = json instanceof JSONArray ? ((JSONArray) json).getJSONObject(0) : (JSONObject) json;

            if (scheduleResult.isNull(ConfirmConsultationActivity.JSON_APPOINTMENT_KEY)) {

                if (scheduleResult.isNull(ConfirmConsultationActivity.JSON_MESSAGES_KEY)) {

                    errorMessage = getString(R.string.message_error_schedule_exam);

                } else {

                    // Only the first message is used: with
                    // "mensagens":[{"mensagem":"X"},{"mensagem":"Y"}] the result is "X".
                    errorMessage = scheduleResult.getJSONArray(ConfirmConsultationActivity.JSON_MESSAGES_KEY).getJSONObject(0).getString("mensagem");

                }

            } else {

                this.appointment = scheduleResult.getJSONObject(ConfirmConsultationActivity.JSON_APPOINTMENT_KEY);
            }

        } catch (JSONException | ClassCastException e) {

            e.printStackTrace();

            errorMessage = getString(R.string.message_error_schedule_exam);

        }

        return errorMessage;
    }

    /**
     * Works only for names listed in textViews, such as "appointment_reason".
     */
    private String getFieldText(String fieldId) {
        return viewsMap.get(fieldId).getText().toString();
    }

    /**
     * Boxes an int id as Long for the request fields, which hold boxed values so that some can be
     * sent as null.
     */
    Long toLong(int n) {
        return Long.valueOf(n);
    }

    /**
     * Lookups go through viewsMap, so only names resolved in initViews return a view.
     */
    @Override
    TextView view(String id) {
        return viewsMap.get(id);
    }
}
