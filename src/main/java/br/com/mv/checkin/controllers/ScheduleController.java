/*
 * Wraps the scheduling REST service behind one shared controller that turns screen inputs into
 * requests: client lists, schedule items, insurances, units, free times, booking, cancellation and
 * instructions. Calls use one of two paths: a HttpURLConnection handed to JSONArrayAsyncTask with
 * the caller's listener and event name, or an OkHttp request enqueued with a caller-supplied
 * Callback that receives the raw response. Most public calls first pass the listener's context to
 * UtilConnection.checkInternetConnection and send nothing, and notify no one, when it fails.
 * Requests authenticate with the accessToken inherited from AbstractController. Loading the
 * schedule user also notifies observers registered through addListener.
 */
package br.com.mv.checkin.controllers;

import android.content.Context;
import android.util.Log;

import br.com.mv.checkin.R;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.model.ScheduleItem;
import br.com.mv.checkin.model.UserData;
import br.com.mv.checkin.model.schedule.CancelScheduleAttendance;
import br.com.mv.checkin.model.schedule.Client;
import br.com.mv.checkin.model.schedule.ScheduleAppointment;
import br.com.mv.checkin.observer.IObserverEvent;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.UtilConnection;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Built eagerly as a single static instance behind a private constructor, so every caller shares
 * the same OkHttp client and observer map.
 */
public class ScheduleController extends AbstractController {

  /**
   * Prefixed to accessToken in each OkHttp Authorization header, e.g. token abc becomes "bearer
   * abc".
   */
  private static final String AUTH_PREFIX = "bearer ";
  private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
  public static final String EVENT_LOADED_USER_ID = "EVENT_LOADED_USER_ID";

  private static final String URL_LIST_SCHEDULE_ITEMS = "/informacaoHorario/listarPorTpAgendamento";
  private static final String URL_LIST_ITEM_BY_DOCTOR = "/informacaoHorario/listarItemAgendamentoConsultaPorPrestador/";
  private static final String URL_LIST_INSURANCE_BY_SCHEDULE = "/informacaoHorario/listarConvenioPorItemAgendamento/";
  private static final String URL_LIST_UNITS_BY_ITEM = "/informacaoHorario/listarUnidadePorItemAgendamento/";
  private static final String URL_LIST_TIMES_TO_CONSULTATION = "/informacaoHorario/listarAgendaPerguntaConsulta";
  private static final String URL_LIST_TIMES_TO_EXAM = "/informacaoHorario/listarAgendaPerguntaExame";
  private static final String URL_SAVE_APPOINTMENT = "/horario/agendarListaHorarios";
  private static final String URL_VALIDATE_APPOINTMENT = "/horario/validarAgendarListaHorarios";
  private static final String URL_GET_ATTENDANCE_ACTIVE = "/agendamento/listarAtivosPorUsuario/";
  private static final String URL_GET_ATTENDANCE_FINALIZED = "/agendamento/listarFinalizadosPorUsuario/";
  private static final String URL_GET_LAST_EVENT = "/agendamento/obterUltimoAgendamento/";
  private static final String URL_CHECK_CANCEL_ATTENDANCE = "/horario/validarIntervaloCancelamento";
  private static final String URL_CANCEL_ATTENDANCE = "/horario/cancelarAgendamento";
  private static final String URL_GET_USER = "/usuario/pub/validarCredencial";
  private static final String URL_GET_CLIENTS = "/cliente/listarPorTipoAgendamento/";
  private static final String URL_GET_INSTRUCTIONS = "/horario/obterOrientacao";
  private static final String URL_LIST_TIMES_BY_DATE = "/informacaoHorario/listarAgendas";
  private static final String URL_LIST_INSURANCE_BY_ANS = "/convenio/listarPorANS/";

  /**
   * Every relative path above is appended to this base by buildUri.
   */
  private static final String URL_SCHEDULING_SERVICE = "https://scheduling.example/rest";

  /**
   * Single-letter schedule kinds sent to the server; SCHEDULE_EXAM also pulls in SCHEDULE_EXAM_LAB
   * when listing items.
   */
  private static final String SCHEDULE_CONSULTATION = "A";
  private static final String SCHEDULE_EXAM = "I";
  private static final String SCHEDULE_EXAM_LAB = "L";

  private static ScheduleController instance = new ScheduleController();

  /**
   * One client with 30-second connect, write and read timeouts serves every OkHttp-based call
   * here.
   */
  private OkHttpClient client = new OkHttpClient.Builder()
      .connectTimeout(30, TimeUnit.SECONDS)
      .writeTimeout(30, TimeUnit.SECONDS)
      .readTimeout(30, TimeUnit.SECONDS)
      .build();

  /**
   * Maps an event name to the observers registered for it; read by dispatchApplicationEvent,
   * filled by addListener.
   */
  private HashMap<String, List<IObserverEvent>> observers = new HashMap<String, List<IObserverEvent>>();


  private ScheduleController() {
    super();

  }

  public static ScheduleController getInstance() {
    return instance;
  }


  /**
   * Plain concatenation with no separator handling: callers append ids after the path, e.g.
   * URL_GET_CLIENTS plus "A" gives base + "/cliente/listarPorTipoAgendamento/A".
   */
  private String buildUri(String url) {
    return URL_SCHEDULING_SERVICE + url;
  }

  // Credential lookup payload; built with Gson so the login is escaped properly.
  private String buildCredentialJson(String login) {
    JsonObject user = new JsonObject();
    user.addProperty("login", login);
    JsonObject credential = new JsonObject();
    credential.addProperty("scope", "");
    credential.add("user", user);
    // The inherited accessToken travels inside the body here, not in a header; scope is always an
    // empty string.
    credential.addProperty("access_token", accessToken);
    return credential.toString();
  }


  public void getClients(IControllerListener listener, String event, String type, Context context) {
    // The client type is appended as the last path segment of a GET; the JSON result goes to the
    // listener under the given event.
    if (UtilConnection.checkInternetConnection(listener.getListenerContext(), true)) {
      String url = buildUri(URL_GET_CLIENTS) + type;
      HttpURLConnection con = createGetConnection(url, accessToken);
      JSONArrayAsyncTask clients = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));
      clients.execute();

    }

  }

  /**
   * Posts the credential payload for userLogin and reports the answer to the listener rather than
   * storing it; persistUserFromAgendaPrivado performs the storing step.
   */
  public void getUserFromAgendaPrivado(IControllerListener listener, String event, String userLogin, Context context) {

    if (UtilConnection.checkInternetConnection(listener.getListenerContext(), true)) {
      String url = buildUri(URL_GET_USER);

      String jsonString = buildCredentialJson(userLogin);

      HttpURLConnection con = createPostConnection(url, accessToken);
      JSONArrayAsyncTask getUser = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));
      getUser.setData(jsonString);
      getUser.execute();

    }

  }

  /**
   * Unlike most methods here it skips the connectivity check and takes no listener: it stores the
   * result in ScheduleManager and then signals observers of EVENT_LOADED_USER_ID.
   */
  public void getAndStoreScheduleUser(final UserData userData) {
    String url = buildUri(URL_GET_USER);

    String jsonString = buildCredentialJson(userData.email);

    RequestBody body = RequestBody.create(JSON, jsonString);
    Request request = new Request.Builder()
        .addHeader("Content-Type", "application/json; charset=UTF-8")
        .addHeader("Accept", "*/*")
        .url(url)
        .post(body)
        .build();

    this.client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // A failed call is only logged; no event is dispatched, so observers waiting for
        // EVENT_LOADED_USER_ID hear nothing.
        Log.e("USER_ERROR", e.getMessage());
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // Only HTTP 200 stores the body and fires the event; any other status, e.g. 401, is logged
        // with its message and dropped.
        if (response.code() == HttpURLConnection.HTTP_OK) {
          final String responseBody = response.body().string();
          ScheduleManager.getInstance().storeScheduleUser(responseBody);
          // Runs on OkHttp's callback thread, so observers are notified off the main thread.
          dispatchApplicationEvent(EVENT_LOADED_USER_ID);
        } else {
          Log.e("NOT_AVAILABLE", response.message());
        }

      }
    });
  }

  /**
   * Same storing-and-notify step as the success branch of getAndStoreScheduleUser, for a body the
   * caller already fetched.
   */
  public void persistUserFromAgendaPrivado(String responseBody) {
    ScheduleManager.getInstance().storeScheduleUser(responseBody);
    dispatchApplicationEvent(EVENT_LOADED_USER_ID);
  }

  public void listScheduleItems(IControllerListener listener, int idCliente, String event, String type, Context context) {

    if (UtilConnection.checkInternetConnection(listener.getListenerContext(), true)) {
      // idCliente goes in the path, while the item types go in the POST body as a JSON array of
      // strings.
      String url = buildUri(URL_LIST_SCHEDULE_ITEMS + "/" + idCliente);
      List<String> itemTypes = new ArrayList<String>();

      // Maps the screen type to server item kinds: "A" sends ["A"], "I" sends ["I","L"], any other
      // value sends an empty array [].
      switch (type) {
        case SCHEDULE_CONSULTATION:
          itemTypes.add(SCHEDULE_CONSULTATION);
          break;

        case SCHEDULE_EXAM:
          itemTypes.add(SCHEDULE_EXAM);
          itemTypes.add(SCHEDULE_EXAM_LAB);
          break;

        default:
          break;
      }

      HttpURLConnection con = createPostConnection(url, accessToken);
      JSONArrayAsyncTask items = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));
      items.setData(new Gson().toJson(itemTypes));
      items.execute();
    }
  }


  public void listScheduleItensByDoctor(IControllerListener listener,
                                        int idCliente, int idDoctor,
                                        Callback callback) {


    if (UtilConnection.checkInternetConnection(listener.getListenerContext(), true)) {
      // Delivers the raw OkHttp response to the caller's callback; the client id travels in the
      // Integrador header, the doctor id as the path's last segment.
      String url = buildUri(URL_LIST_ITEM_BY_DOCTOR + idDoctor);

      Request request = new Request.Builder()
          .addHeader("Authorization", AUTH_PREFIX + accessToken)
          .addHeader("Integrador", String.valueOf(idCliente))
          .url(url)
          .build();

      this.client.newCall(request).enqueue(callback);
    }
  }

  public void listInsuranceBySchedule(IControllerListener listener,
                                      int idCliente,
                                      int idScheduleItem,
                                      String type,
                                      Callback callback) {

    if (UtilConnection.checkInternetConnection(listener.getListenerContext(), true)) {

      String scheduleItem = String.valueOf(idScheduleItem);
      // The doctor segment is fixed at "0", so for item 12 and type "A" the path ends in /12/A/0.
      String doctorId = "0";

      String url = buildUri(URL_LIST_INSURANCE_BY_SCHEDULE) + scheduleItem + "/" + type + "/" + doctorId;

      Request request = new Request.Builder()
          .addHeader("Authorization", AUTH_PREFIX + accessToken)
          .addHeader("Integrador", String.valueOf(idCliente))
          .url(url)
          .build();

      this.client.newCall(request).enqueue(callback);
    }

  }

  public void listUnitsByItem(IControllerListener listener,
                              int idCliente,
                              int idScheduleItem,
                              int idHealthInsurance,
                              String type,
                              Callback callback) {
    if (UtilConnection.checkInternetConnection(listener.getListenerContext(), true)) {
      String scheduleItem = String.valueOf(idScheduleItem);
      String healthInsuranceId = String.valueOf(idHealthInsurance);

      // Path order is item, insurance, type: item 12, insurance 5, type "I" gives
      // .../listarUnidadePorItemAgendamento/12/5/I.
      String url = buildUri(URL_LIST_UNITS_BY_ITEM) + scheduleItem + "/" + healthInsuranceId + "/" + type;

      Request request = new Request.Builder()
          .addHeader("Authorization", AUTH_PREFIX + accessToken)
          .addHeader("Integrador", String.valueOf(idCliente))
          .url(url)
          .build();

      this.client.newCall(request).enqueue(callback);
    }

  }

  /**
   * Wraps the single appointment in a one-element list because the endpoint takes a list;
   * Integrador comes from the appointment's own idCliente.
   */
  public void validateConsultation(IControllerListener listener, ScheduleAppointment scheduleConfirm, Callback callback) {

    if (UtilConnection.checkInternetConnection(listener.getListenerContext(), true)) {
      String url = buildUri(URL_VALIDATE_APPOINTMENT);
      List<ScheduleAppointment> appointments = new ArrayList<ScheduleAppointment>();
      appointments.add(scheduleConfirm);
      RequestBody body = RequestBody.create(JSON, (new Gson()).toJson(appointments));
      Request request = new Request.Builder()
          .addHeader("Authorization", AUTH_PREFIX + accessToken)
          .addHeader("Integrador", String.valueOf(scheduleConfirm.idCliente))
          .addHeader("Locale", "null")
          .url(url)
          .post(body)
          .build();

      this.client.newCall(request).enqueue(callback);
    }

  }

  /**
   * Same list body as validateConsultation, but Integrador is the explicit idIntegrador string
   * passed in, so the caller must supply it.
   */
  public void scheduleConsultation(IControllerListener listener,
                                   ScheduleAppointment scheduleConfirm,
                                   String idIntegrador,
                                   Callback callback) {

    if (UtilConnection.checkInternetConnection(listener.getListenerContext(), true)) {
      String url = buildUri(URL_SAVE_APPOINTMENT);
      List<ScheduleAppointment> appointments = new ArrayList<ScheduleAppointment>();
      appointments.add(scheduleConfirm);
      RequestBody body = RequestBody.create(JSON, (new Gson()).toJson(appointments));
      Request request = new Request.Builder()
          .addHeader("Authorization", AUTH_PREFIX + accessToken)
          .addHeader("Integrador", idIntegrador)
          .addHeader("Locale", "null")
          .url(url)
          .post(body)
          .build();

      this.client.newCall(request).enqueue(callback);
    }
  }

  /**
   * Builds one instruction query object and delegates to the array overload; idScheduleItem is
   * written under both idItemAgendamento and idItemAgendamentoCentral.
   */
  public void fetchInstructions(final IControllerListener listener,
                                final Long idCliente,
                                int idScheduleItem,
                                Long idMultiCompany,
                                String tipoAgenda,
                                int idPrestador,
                                final Callback callback) {

    JsonObject obj = new JsonObject();
    obj.addProperty("idItemAgendamento", idScheduleItem);
    obj.addProperty("idItemAgendamentoCentral", idScheduleItem);
    obj.addProperty("idMultiEmpresa", idMultiCompany);
    obj.addProperty("tipoAgenda", tipoAgenda);
    obj.addProperty("idPrestador", idPrestador);

    JsonObject[] objArray = {obj};
    fetchInstructions(listener, idCliente, objArray, callback);
  }


  /**
   * Sends every object in objList as one JSON array, so several items can be queried in a single
   * POST.
   */
  public void fetchInstructions(final IControllerListener listener,
                                final Long idCliente,
                                JsonObject[] objList,
                                final Callback callback) {

    if (UtilConnection.checkInternetConnection(listener.getListenerContext(), true)) {
      String url = buildUri(URL_GET_INSTRUCTIONS);
      RequestBody body = RequestBody.create(JSON, new Gson().toJson(objList));

      Request request = new Request.Builder()
          .addHeader("Authorization", AUTH_PREFIX + accessToken)
          .addHeader("Integrador", String.valueOf(idCliente))
          .addHeader("Locale", "null")
          .url(url)
          .post(body)
          .build();

      this.client.newCall(request).enqueue(callback);
    }
  }

  /**
   * Produces a one-element JSON array holding the time-search filter; optional ids equal to or
   * below zero are handled case by case below.
   */
  private String createJsonArrayToListTimes(ScheduleItem scheduleItem, String tpAgenda, Client currentClient, int idConvenio, int idPlano, int idPrestador, int idUnidade) {

    JSONStringer js = new JSONStringer();

    try {
      js.array();
      js.object();
      js.key("idItemAgendamento").value(scheduleItem.getId());
      js.key("idConvenio").value(idConvenio);
      // idPlano is always present: 0 or less is written as JSON null, e.g. 0 gives "idPlano":null
      // while 7 gives "idPlano":7.
      Integer idPlanoOrNull = null;
      if (idPlano > 0) {
        idPlanoOrNull = idPlano;
      }

      js.key("idPlano").value(idPlanoOrNull);

      // Prestador and unit keys are omitted entirely when not positive, unlike idPlano, which is
      // sent as null.
      if (idPrestador > 0) {

        js.key("idPrestador").value(idPrestador);
      }
      if (idUnidade > 0) {

        js.key("idUnidadeAtendimento").value(idUnidade);
      }

      js.key("agendarDataAtual").value(currentClient.getAgendarDataAtual());
      js.key("tipoItemAgendamento").array().
          value(tpAgenda).endArray();

      // tipoSexo is always sent as "F", whatever the user.
      js.key("tipoSexo").value("F");
      js.endObject();
      js.endArray();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return js.toString();
  }

  /**
   * Unlike createJsonArrayToListTimes, this builds a bare object rather than an array and has no
   * prestador, unit or tipoSexo keys.
   */
  private String createJsonArrayToListTimesByDate(ScheduleItem scheduleItem, String tpAgenda, Client currentClient, int idConvenio, int idPlano, Date selectedDate) {

    JSONStringer js = new JSONStringer();

    // Both dates use Date.toString(), so the server receives the default Java text form, not
    // ISO-8601.
    String dataInicio = selectedDate.toString();

    Calendar c = Calendar.getInstance();
    c.setTime(selectedDate);
    // The window spans the selected day plus four calendar days, e.g. a start on the 10th gives
    // dataFim on the 14th at the same time.
    c.add(Calendar.DATE, 4);

    String dataFim = c.getTime().toString();

    try {
      js.object();
      js.key("idItemAgendamento").value(scheduleItem.getId());
      js.key("idConvenio").value(idConvenio);

      js.key("dataInicio").value(dataInicio);
      js.key("dataFim").value(dataFim);

      Integer idPlanoOrNull = null;
      if (idPlano > 0) {
        idPlanoOrNull = idPlano;
      }

      js.key("idPlano").value(idPlanoOrNull);

      js.key("agendarDataAtual").value(currentClient.getAgendarDataAtual());

      js.key("tipoItemAgendamento").array().
          value(tpAgenda).endArray();
      js.endObject();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return js.toString();
  }


  public void listTimesByScheduleItem(IControllerListener listener,
                                      int idCliente, ScheduleItem scheduleItem,
                                      String tpAgenda, Client selectedClient,
                                      int idConvenio, int idPlano, int idPrestador,
                                      int idUnidade, Callback callback) {

    if (UtilConnection.checkInternetConnection(listener.getListenerContext(), true)) {
      String url = buildUri(URL_LIST_TIMES_TO_CONSULTATION);
      // Only "I" switches to the exam endpoint; "A", "L" and anything else use the consultation
      // endpoint. A null tpAgenda throws here.
      if (tpAgenda.equals(SCHEDULE_EXAM)) {
        url = buildUri(URL_LIST_TIMES_TO_EXAM);
      }
      RequestBody body = RequestBody.create(JSON, createJsonArrayToListTimes(scheduleItem, tpAgenda, selectedClient, idConvenio, idPlano, idPrestador, idUnidade));

      Request request = new Request.Builder()
          .addHeader("Authorization", AUTH_PREFIX + accessToken)
          .addHeader("Integrador", String.valueOf(idCliente))
          .post(body)
          .url(url)
          .build();

      this.client.newCall(request).enqueue(callback);
    }

  }


  /**
   * Has no listener and no connectivity check, so the request is always enqueued and any failure
   * reaches only the callback.
   */
  public void listTimesByScheduleItemAndDate(int idCliente, ScheduleItem scheduleItem,
                                             String tpAgenda, Client selectedClient,
                                             int idConvenio, int idPlano, Date selectedDate, Callback callback) {
    String url = buildUri(URL_LIST_TIMES_BY_DATE);

    RequestBody body = RequestBody.create(JSON, createJsonArrayToListTimesByDate(scheduleItem, tpAgenda, selectedClient, idConvenio, idPlano, selectedDate));

    Request request = new Request.Builder()
        .addHeader("Authorization", AUTH_PREFIX + accessToken)
        .addHeader("Integrador", String.valueOf(idCliente))
        .post(body)
        .url(url)
        .build();

    this.client.newCall(request).enqueue(callback);

  }

  public void getAttendanceActive(IControllerListener listener, String event, int idUser, Context context) {
    if (UtilConnection.checkInternetConnection(listener.getListenerContext(), true)) {
      // The user id is appended as the last path segment; the result goes through
      // JSONArrayAsyncTask under the given event.
      String url = buildUri(URL_GET_ATTENDANCE_ACTIVE) + idUser;
      HttpURLConnection con = createGetConnection(url, accessToken);
      JSONArrayAsyncTask activeAttendances = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));
      activeAttendances.execute();
    }
  }


  public void getAttendanceFinalized(IControllerListener listener, String event, int idUser, Context context) {
    if (UtilConnection.checkInternetConnection(listener.getListenerContext(), true)) {
      String url = buildUri(URL_GET_ATTENDANCE_FINALIZED) + idUser;
      HttpURLConnection con = createGetConnection(url, accessToken);
      JSONArrayAsyncTask finalizedAttendances = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));
      finalizedAttendances.execute();
    }
  }

  public void getLastEventByUserAndClient(IControllerListener listener, String event, int idUser, int idClient, Context context) {
    if (UtilConnection.checkInternetConnection(listener.getListenerContext(), true)) {
      // Path is user id then client id, e.g. user 3 and client 9 give
      // .../obterUltimoAgendamento/3/9.
      String url = buildUri(URL_GET_LAST_EVENT) + idUser + "/" + idClient;
      HttpURLConnection con = createGetConnection(url, accessToken);
      JSONArrayAsyncTask lastEvent = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));
      lastEvent.execute();
    }
  }


  public void validateCancelAttendance(IControllerListener listener, String event,
                                       CancelScheduleAttendance cancel, Context context) {

    if (UtilConnection.checkInternetConnection(listener.getListenerContext(), true)) {
      try {
        String url = buildUri(URL_CHECK_CANCEL_ATTENDANCE);
        HttpURLConnection con = createPostConnection(url, accessToken);
        JSONArrayAsyncTask checkCancel = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));
        // If JsonParse.toJson throws IllegalAccessException the trace is printed and the task
        // never executes, so the listener gets no result.
        checkCancel.setData(JsonParse.toJson(cancel));
        checkCancel.execute();
      } catch (IllegalAccessException e) {
        e.printStackTrace();

      }
    }
  }

  /**
   * The listener must also be a Context, because it is cast to one to read the loading string;
   * otherwise the cast throws ClassCastException.
   */
  public void cancelScheduleAttendance(IControllerListener listener, String event,
                                       CancelScheduleAttendance cancel, Long idIntegrador) {
    if (UtilConnection.checkInternetConnection(listener.getListenerContext(), true)) {
      try {
        // Overwrites the caller's object before serializing, so every cancellation is sent as
        // "CONSULTA" regardless of what it held.
        cancel.tpAgendamento = "CONSULTA";
        Context context = (Context) listener;
        String url = buildUri(URL_CANCEL_ATTENDANCE);
        HttpURLConnection con = createPostConnection(url, accessToken);
        JSONArrayAsyncTask checkCancel = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));
        // Request properties must be set before the connection is opened, so this has to stay
        // ahead of execute.
        con.setRequestProperty("Integrador", String.valueOf(idIntegrador));
        checkCancel.setData(JsonParse.toJson(cancel));
        checkCancel.execute();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }

  private void dispatchApplicationEvent(String event) {
    // Events with no registered observers are silently ignored; observers are called in
    // registration order.
    if (observers.containsKey(event)) {
      List<IObserverEvent> currentObservers = observers.get(event);
      for (IObserverEvent observer : currentObservers) {
        observer.dispatchApplicationEvent(event);
      }
    }
  }

  /**
   * Creates the event's list on first use; registering the same observer twice makes it receive
   * that event twice.
   */
  public void addListener(IObserverEvent observer, String event) {
    List<IObserverEvent> currentObservers = observers.get(event);
    if (currentObservers == null) {
      currentObservers = new ArrayList<>();
    }
    currentObservers.add(observer);
    observers.put(event, currentObservers);
  }

  public void removeAllListener() {
    // Replaces the whole map, dropping observers for every event, not just one.
    this.observers = new HashMap<>();
  }


  public void listInsuranceByANSCode(IControllerListener listener,
                                     String event, int idCliente,
                                     int scheduleItem, String type, String ans, Context context) {
    if (UtilConnection.checkInternetConnection(listener.getListenerContext(), true)) {

      String idAgendamentoItem = String.valueOf(scheduleItem);
      String idPrestador = "0";
      String idOperadora = "0";
      // An empty ANS code becomes "0", as do the fixed prestador and operadora segments: item 12,
      // type "A", empty ans gives .../12/A/0/0/0. A null ans throws.
      String codAns = ans.isEmpty() ? "0" : ans;

      String url = buildUri(URL_LIST_INSURANCE_BY_ANS) + idAgendamentoItem + "/" + type + "/" + idPrestador + "/" + idOperadora + "/" + codAns;

      HttpURLConnection con = createGetConnection(url, accessToken);
      JSONArrayAsyncTask insuranceByANS = new JSONArrayAsyncTask(listener, con, event, context.getResources().getString(R.string.loading));
      insuranceByANS.execute();

    }


  }

}
