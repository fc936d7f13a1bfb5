// Stand-in for the scheduling ("agenda") server (https://scheduling.example/rest, https://scheduling-api.example/rest,
// https://schedule.example/rest): clients, services, doctors, insurances, units, free times and appointments.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.StandInServer.*;

class SchedulingApi {

    /** Free-time ids: "agenda@millis" to id, and id to {agenda, millis}. */
    static final Map<String, Long> slotIds = new HashMap<>();
    static final Map<Long, long[]> slots = new HashMap<>();

    static JsonArray s(String name) {
        return data.getAsJsonObject("scheduling").getAsJsonArray(name);
    }

    /** Seeded appointments get their slot, schedule user and operation time. */
    static void init() {
        for (JsonObject ap : list(s("appointments"))) {
            long when = millis(str(ap, "when"));
            ap.addProperty("slot", slot(num(ap, "agendaId", 0), when));
            ap.addProperty("time", when);
            ap.addProperty("userId", num(CheckinApi.user(str(ap, "login")), "scheduleUserId", 0));
            ap.addProperty("operation", when - 7L * 24 * 3600 * 1000);
            ap.addProperty("author", "USUARIO");
        }
    }

    static Res route(Req r, String p) {
        String[] seg = p.split("/");
        switch (r.method + " " + p) {
            case "GET /usuario/pub/obterCredencial":
                JsonObject u = CheckinApi.user(r.q("login"));
                return u == null ? fault(404, "Usuário não encontrado.") : ok(token(str(u, "email"), false));
            case "POST /usuario/pub/validarCredencial":
                return credential(r);
            case "POST /informacaoHorario/listarAgendaPerguntaConsulta":
            case "POST /informacaoHorario/listarAgendaPerguntaExame":
            case "POST /informacaoHorario/listarAgendas":
                return times(r);
            case "POST /horario/validarAgendarListaHorarios":
            case "POST /horario/agendarListaHorarios":
                return schedule(r, p.contains("validar"));
            case "POST /horario/obterOrientacao":
                return instructions(r);
            case "POST /horario/validarIntervaloCancelamento":
            case "POST /horario/cancelarAgendamento":
                return cancel(r, p.contains("validar"));
            default:
                break;
        }
        String route = r.method + " /" + (seg.length > 2 ? seg[1] + "/" + seg[2] : "");
        switch (route) {
            case "GET /cliente/listarPorTipoAgendamento":
                return clients(seg.length > 3 ? seg[3] : "");
            case "POST /informacaoHorario/listarPorTpAgendamento":
                return items(r, client(at(seg, 3)));
            case "GET /informacaoHorario/listarItemAgendamentoConsultaPorPrestador":
                JsonArray byDoctor = new JsonArray();
                JsonObject doctor = find(s("doctors"), "id", at(seg, 3));
                for (JsonObject item : list(s("items"))) {
                    if (doctor != null && has(doctor.getAsJsonArray("items"), str(item, "id"))) {
                        byDoctor.add(itemJson(item));
                    }
                }
                return ok(byDoctor);
            case "GET /informacaoHorario/listarConvenioPorItemAgendamento":
                return ok(insurances(find(s("items"), "id", at(seg, 3)), null));
            case "GET /informacaoHorario/listarUnidadePorItemAgendamento":
                return units(find(s("items"), "id", at(seg, 3)), num(at(seg, 4), 0));
            case "GET /agendamento/listarAtivosPorUsuario":
            case "GET /agendamento/listarFinalizadosPorUsuario":
                return appointments(num(at(seg, 3), -1), seg[2].contains("Ativos"));
            case "GET /agendamento/obterUltimoAgendamento":
                return last(num(at(seg, 3), -1), client(at(seg, 4)));
            case "GET /convenio/listarPorANS":
                return ok(insurances(find(s("items"), "id", at(seg, 3)), Arrays.asList(String.valueOf(at(seg, 7)).split(","))));
            default:
                return error(404, "Recurso não encontrado: " + r.path, r);
        }
    }

    // ------------------------------------------------------------------ records as the app reads them

    /** A client by its id or by its integrator's id (the app sends either, see ScheduledExamEventsActivity). */
    static JsonObject client(Object id) {
        for (JsonObject c : list(s("clients"))) {
            if (String.valueOf(id).equals(str(c, "id")) || String.valueOf(id).equals(str(c.getAsJsonObject("integrador"), "id"))) {
                return c;
            }
        }
        return null;
    }

    static JsonObject clientJson(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.add("usuarios", new JsonArray());
        return o;
    }

    static JsonObject unitJson(JsonObject u) {
        return obj("id", num(u, "id", 0), "nome", str(u, "nome"), "endereco", str(u, "endereco"), "idExterno", num(u, "idExterno", 0),
                "ativo", str(u, "ativo") == null ? "S" : str(u, "ativo"), "cliente", clientJson(client(str(u, "clientId"))));
    }

    static JsonObject itemJson(JsonObject i) {
        JsonObject type = find(s("examTypes"), "id", str(i, "tipoExame"));
        return obj("id", num(i, "id", 0), "nome", str(i, "nome"), "idItemCentral", num(i, "idItemCentral", 0),
                "mensagemBloqueio", str(i, "mensagemBloqueio"), "hrRealizacao", str(i, "hrRealizacao"), "tipoItem", str(i, "tipoItem"),
                "tipoExame", type);
    }

    /** The insurances a service takes (all, without a service), optionally only those with the given ANS numbers. */
    static JsonArray insurances(JsonObject item, List<String> ansCodes) {
        JsonArray reply = new JsonArray();
        for (JsonObject ins : list(s("insurances"))) {
            if ((item == null || has(item.getAsJsonArray("insurances"), str(ins, "id")))
                    && (ansCodes == null || ansCodes.contains(str(ins, "nrRegistroANS")))) {
                reply.add(ins.deepCopy());
            }
        }
        return reply;
    }

    static JsonObject userJson(JsonObject u) {
        JsonObject card = find(a("cards"), "login", str(u, "email"));
        return obj("id", num(u, "scheduleUserId", 0), "nome", str(u, "firstName"), "email", str(u, "email"),
                "fone", str(u, "phoneMobile"), "idUsuarioPh", str(u, "id"), "nrCarteira", str(card, "cardNumber"));
    }

    static JsonObject scheduleUser(long id) {
        return find(a("users"), "scheduleUserId", id);
    }

    // ------------------------------------------------------------------ users, clients and services

    static Res credential(Req r) {
        JsonObject b = r.jsonObject();
        String login = b.has("user") && b.get("user").isJsonObject() ? str(b.getAsJsonObject("user"), "login") : str(b, "login");
        JsonObject u = CheckinApi.user(login);
        if (u == null) {
            return fault(404, "Usuário não encontrado.");
        }
        if (num(u, "scheduleUserId", 0) == 0) {
            long next = 501;
            for (JsonObject other : list(a("users"))) {
                next = Math.max(next, num(other, "scheduleUserId", 0) + 1);
            }
            u.addProperty("scheduleUserId", next);
        }
        return ok(obj("usuario", userJson(u)));
    }

    static Res clients(String type) {
        JsonArray reply = new JsonArray();
        for (JsonObject c : list(s("clients"))) {
            if (bool(c, "ativo") && String.valueOf(str(c, "tpAgendamento")).contains(type.toUpperCase(Locale.ROOT))) {
                reply.add(clientJson(c));
            }
        }
        return ok(reply);
    }

    /** A client's services of the asked types ("A" consultations; "I", "L" exams), with doctors, exam types and units. */
    static Res items(Req r, JsonObject client) {
        if (client == null) {
            return fault(404, "Cliente não encontrado.");
        }
        List<String> types = new ArrayList<>();
        JsonElement body = r.json();
        if (body != null && body.isJsonArray()) {
            body.getAsJsonArray().forEach(t -> types.add(t.getAsString()));
        }
        JsonArray items = new JsonArray(), examTypes = new JsonArray(), doctors = new JsonArray(), units = new JsonArray();
        List<String> ids = new ArrayList<>();
        for (JsonObject i : list(s("items"))) {
            if (str(i, "clientId").equals(str(client, "id")) && (types.isEmpty() || types.contains(str(i, "tipoItem")))) {
                items.add(itemJson(i));
                ids.add(str(i, "id"));
                JsonObject type = find(s("examTypes"), "id", str(i, "tipoExame"));
                if (type != null && !examTypes.contains(type)) {
                    examTypes.add(type);
                }
            }
        }
        for (JsonObject d : list(s("doctors"))) {
            for (String id : ids) {
                if (has(d.getAsJsonArray("items"), id) && !doctors.contains(obj("id", num(d, "id", 0), "nome", str(d, "nome")))) {
                    doctors.add(obj("id", num(d, "id", 0), "nome", str(d, "nome")));
                }
            }
        }
        for (JsonObject u : list(s("units"))) {
            if (str(u, "clientId").equals(str(client, "id"))) {
                units.add(unitJson(u));
            }
        }
        JsonArray reply = new JsonArray();
        reply.add(obj("itensAgendamento", items, "tiposExame", examTypes, "prestadores", doctors,
                "tiposMarcacao", types.contains("A") || types.isEmpty() ? s("consultationTypes") : new JsonArray(),
                "unidadesAtendimento", units));
        return ok(reply);
    }

    /** Units with an agenda for the service, when the service takes the insurance (any insurance for 0). */
    static Res units(JsonObject item, long insurance) {
        JsonArray reply = new JsonArray();
        if (item != null && (insurance == 0 || has(item.getAsJsonArray("insurances"), insurance))) {
            for (JsonObject u : list(s("units"))) {
                for (JsonObject agenda : list(s("agendas"))) {
                    if (str(agenda, "unitId").equals(str(u, "id")) && has(agenda.getAsJsonArray("items"), str(item, "id"))) {
                        reply.add(unitJson(u));
                        break;
                    }
                }
            }
        }
        return ok(reply);
    }

    // ------------------------------------------------------------------ free times

    static long slot(long agenda, long millis) {
        String key = agenda + "@" + millis;
        Long id = slotIds.get(key);
        if (id == null) {
            id = 100001L + slotIds.size();
            slotIds.put(key, id);
            slots.put(id, new long[]{agenda, millis});
        }
        return id;
    }

    static boolean booked(long slot) {
        for (JsonObject ap : list(s("appointments"))) {
            if (num(ap, "slot", 0) == slot && "AGENDADO".equals(str(ap, "status"))) {
                return true;
            }
        }
        return false;
    }

    /** The free times of an agenda over the coming days: {slot id, millis}. */
    static List<long[]> freeTimes(JsonObject agenda, boolean withToday, long from, long to) {
        List<long[]> free = new ArrayList<>();
        long step = num(agenda, "step", 30), now = now();
        for (int day = withToday ? 0 : 1; day < num(data.getAsJsonObject("scheduling"), "daysAhead", 14); day++) {
            LocalDate date = today().plusDays(day);
            for (LocalTime t = LocalTime.parse(str(agenda, "start")); t.isBefore(LocalTime.parse(str(agenda, "end")));
                 t = t.plusMinutes(step)) {
                long millis = date.atTime(t).atZone(ZONE).toInstant().toEpochMilli();
                long id = slot(num(agenda, "id", 0), millis);
                if (millis > now && millis >= from && millis <= to && !booked(id)) {
                    free.add(new long[]{id, millis});
                }
                if (t.plusMinutes(step).isBefore(t)) {
                    break;
                }
            }
        }
        return free;
    }

    static Res times(Req r) {
        JsonObject f = r.jsonObject();
        JsonObject item = find(s("items"), "id", str(f, "idItemAgendamento"));
        if (item == null) {
            return fault(404, "Item de agendamento não encontrado.");
        }
        long insurance = num(f, "idConvenio", 0), doctor = num(f, "idPrestador", 0), unit = num(f, "idUnidadeAtendimento", 0);
        long day = 24L * 3600 * 1000, from = Long.MIN_VALUE, to = Long.MAX_VALUE;
        if (f.has("dataInicio")) {
            from = parseDate(str(f, "dataInicio"), from);
            to = parseDate(str(f, "dataFim"), to - day) + day - 1;
        }
        JsonArray agendas = new JsonArray();
        if (item != null && (insurance <= 0 || has(item.getAsJsonArray("insurances"), insurance))) {
            JsonObject client = client(str(item, "clientId"));
            String today = str(f, "agendarDataAtual") != null ? str(f, "agendarDataAtual") : str(client, "agendarDataAtual");
            for (JsonObject agenda : list(s("agendas"))) {
                if (has(agenda.getAsJsonArray("items"), str(item, "id")) && (doctor <= 0 || num(agenda, "doctorId", 0) == doctor)
                        && (unit <= 0 || num(agenda, "unitId", 0) == unit)) {
                    agendas.add(agendaJson(agenda, item, freeTimes(agenda, !"N".equalsIgnoreCase(today), from, to)));
                }
            }
        }
        JsonArray reply = new JsonArray();
        reply.add(obj("idItemAgendamento", item == null ? null : num(item, "id", 0),
                "perguntas", item == null || item.get("perguntas") == null ? new JsonArray() : item.get("perguntas"),
                "agendas", agendas, "consideraPrestador", item != null && "A".equals(str(item, "tipoItem"))));
        return ok(reply);
    }

    static long parseDate(String text, long def) {
        try {
            return ZonedDateTime.parse(text, DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US))
                    .toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** An agenda for one service with its free times, as model/schedule/ScheduleObject reads it. */
    static JsonObject agendaJson(JsonObject agenda, JsonObject item, List<long[]> free) {
        JsonObject unit = find(s("units"), "id", str(agenda, "unitId"));
        JsonObject doctor = find(s("doctors"), "id", str(agenda, "doctorId"));
        JsonArray times = new JsonArray();
        for (long[] t : free) {
            times.add(obj("idHorario", t[0], "hora", t[1], "idUnidade", num(unit, "id", 0)));
        }
        return obj("id", num(agenda, "id", 0), "atendeSus", "N", "idUnidadeAtendimento", num(unit, "id", 0),
                "enderecoUnidade", str(unit, "endereco"), "nomeUnidade", str(unit, "nome"),
                "idMultiEmpresa", num(agenda, "idMultiEmpresa", 0), "idPrestador", num(doctor, "id", 0),
                "nomePrestador", str(doctor, "nome"), "sexoPrestador", str(doctor, "sexo"),
                "tipoAgenda", "A".equals(str(item, "tipoItem")) ? "A" : "I", "idItemAgendamento", num(item, "id", 0),
                "itemAgendamento", itemJson(item), "convenios", insurances(item, null), "horarios", times,
                "instrucao", str(item, "instrucao") == null ? "" : str(item, "instrucao"), "idSetor", num(agenda, "idSetor", 0),
                "dtAgenda", free.isEmpty() ? 0 : free.get(0)[1], "hrAgenda", str(agenda, "start"), "idPaciente", 0,
                "nomePaciente", null, "idGrupoAgenda", num(agenda, "id", 0), "idRecursoCentral", num(agenda, "resourceId", 0),
                "nomeRecursoCentral", str(agenda, "resource"), "hrItAgenda", num(agenda, "step", 30) * 60000,
                "snEncaixe", "N", "snAgendaDinamica", "N", "tpHorario", "NORMAL",
                "hrFim", free.isEmpty() ? 0 : free.get(free.size() - 1)[1]);
    }

    // ------------------------------------------------------------------ appointments

    /** Why an appointment request can't be made, or null. */
    static String problem(JsonObject a) {
        long[] slot = slots.get(num(a, "idHorario", 0));
        if (slot == null) {
            return "Horário não encontrado.";
        }
        JsonObject agenda = find(s("agendas"), "id", slot[0]);
        JsonObject item = find(s("items"), "id", str(a, "idItemAgendamento"));
        if (num(a, "idAgenda", 0) != 0 && num(a, "idAgenda", 0) != slot[0]) {
            return "O horário não pertence à agenda escolhida.";
        } else if (slot[1] <= now()) {
            return "Este horário já passou.";
        } else if (booked(num(a, "idHorario", 0))) {
            return "Este horário não está mais disponível.";
        } else if (item == null || !has(agenda.getAsJsonArray("items"), str(item, "id"))) {
            return "O serviço escolhido não é atendido nesta agenda.";
        } else if (!has(item.getAsJsonArray("insurances"), num(a, "idConvenio", 0))) {
            return "O convênio escolhido não é aceito para este serviço.";
        } else if (scheduleUser(num(a, "idUsuario", 0)) == null) {
            return "Usuário da agenda não encontrado.";
        }
        return null;
    }

    static Res schedule(Req r, boolean validateOnly) {
        JsonElement body = r.json();
        List<JsonObject> requests = new ArrayList<>();
        if (body != null && body.isJsonArray()) {
            body.getAsJsonArray().forEach(e -> requests.add(e.getAsJsonObject()));
        } else if (body != null && body.isJsonObject()) {
            requests.add(body.getAsJsonObject());
        }
        JsonArray reply = new JsonArray();
        for (JsonObject a : requests) {
            String problem = problem(a);
            if (problem != null && validateOnly) {
                // The app shows the body of a refused validation as it is, so it is the message alone.
                return new Res(409, problem.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
            } else if (problem != null) {
                JsonArray failed = new JsonArray();
                failed.add(obj("agendamento", null, "status", 409, "message", problem, "mensagens", messages(problem)));
                return json(409, failed);
            }
        }
        for (JsonObject a : requests) {
            if (validateOnly) {
                reply.add(obj("idHorario", num(a, "idHorario", 0), "mensagens", new JsonArray()));
                continue;
            }
            long id = nextId(s("appointments"));
            long[] slot = slots.get(num(a, "idHorario", 0));
            JsonObject ap = obj("id", id, "userId", num(a, "idUsuario", 0), "login", str(scheduleUser(num(a, "idUsuario", 0)), "email"),
                    "agendaId", slot[0], "slot", num(a, "idHorario", 0), "time", slot[1], "itemId", num(a, "idItemAgendamento", 0),
                    "insuranceId", num(a, "idConvenio", 0), "planId", a.get("idPlano"), "status", "AGENDADO",
                    "operation", now(), "author", "USUARIO", "outroPaciente", str(a, "outroPaciente"),
                    "reason", str(a, "motivoAgendamento"), "card", str(a, "nrCarteiraPaciente"));
            s("appointments").add(ap);
            JsonObject made = appointmentJson(ap);
            made.addProperty("protocoloAgendamento", 100000 + id);
            reply.add(obj("agendamento", made, "mensagens", null));
        }
        return ok(reply);
    }

    static JsonArray messages(String text) {
        JsonArray m = new JsonArray();
        m.add(obj("mensagem", text));
        return m;
    }

    static Res fault(int status, String text) {
        return json(status, obj("status", status, "message", text, "mensagens", messages(text)));
    }

    /** The status an appointment shows: a booked one whose time has passed is finished. */
    static String status(JsonObject ap) {
        return "AGENDADO".equals(str(ap, "status")) && num(ap, "time", 0) < now() ? "FINALIZADO" : str(ap, "status");
    }

    /** An appointment as model/schedule/AttendanceSchedule reads it. */
    static JsonObject appointmentJson(JsonObject ap) {
        JsonObject agenda = find(s("agendas"), "id", str(ap, "agendaId"));
        JsonObject unit = find(s("units"), "id", str(agenda, "unitId"));
        JsonObject client = client(str(unit, "clientId"));
        JsonObject item = find(s("items"), "id", str(ap, "itemId"));
        JsonObject insurance = find(s("insurances"), "id", str(ap, "insuranceId"));
        JsonObject plan = insurance == null ? null : find(insurance.getAsJsonArray("planos"), "id", str(ap, "planId"));
        JsonObject doctor = find(s("doctors"), "id", str(agenda, "doctorId"));
        JsonObject u = scheduleUser(num(ap, "userId", 0));
        return obj("id", num(ap, "id", 0), "idConvenio", num(insurance, "id", 0), "idPlano", plan == null ? null : num(plan, "id", 0),
                "idAgendamento", num(ap, "id", 0), "idMultiEmpresa", num(agenda, "idMultiEmpresa", 0), "idCliente", num(client, "id", 0),
                "status", status(ap), "tpAgendamento", "A".equals(str(item, "tipoItem")) ? "CONSULTA" : "EXAME",
                "idHorario", num(ap, "slot", 0), "idItemAgendamento", str(item, "id"), "idAgendamentoHospital", num(ap, "slot", 0),
                "unidade", unitJson(unit), "nomePrestadorRecurso", doctor != null ? str(doctor, "nome") : str(agenda, "resource"),
                "especialidadeExame", str(item, "nome"), "horarioAgendado", str(ap, "time"),
                "usuario", obj("id", num(u, "scheduleUserId", 0), "nome", str(u, "firstName"), "fone", str(u, "phoneMobile"),
                        "email", str(u, "email")),
                "nomeConvenio", str(insurance, "nome"), "nomePlano", str(plan, "nome"),
                "idIntegrator", num(client.getAsJsonObject("integrador"), "id", 0), "instrucaoExame", str(item, "instrucao"),
                "dtOperacao", str(ap, "operation"), "autorOperacao", str(ap, "author"), "outroPaciente", str(ap, "outroPaciente"),
                "statusAutorizacao", "AUTORIZADO");
    }

    /** A schedule user's appointments: the active ones (booked, still to come) soonest first, or the rest latest first. */
    static Res appointments(long userId, boolean active) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ap : list(s("appointments"))) {
            if (num(ap, "userId", 0) == userId && "AGENDADO".equals(status(ap)) == active) {
                found.add(ap);
            }
        }
        Comparator<JsonObject> byTime = Comparator.comparing(ap -> num(ap, "time", 0));
        found.sort(active ? byTime : byTime.reversed());
        JsonArray reply = new JsonArray();
        for (JsonObject ap : found) {
            reply.add(appointmentJson(ap));
        }
        return ok(reply);
    }

    /** The user's latest appointment at the client, as model/schedule/LastScheduleAppointment reads it; {} if none. */
    static Res last(long userId, JsonObject client) {
        JsonObject latest = null;
        for (JsonObject ap : list(s("appointments"))) {
            JsonObject agenda = find(s("agendas"), "id", str(ap, "agendaId"));
            JsonObject unit = find(s("units"), "id", str(agenda, "unitId"));
            if (num(ap, "userId", 0) == userId && client != null && str(client, "id").equals(str(unit, "clientId"))
                    && (latest == null || num(ap, "operation", 0) > num(latest, "operation", 0))) {
                latest = ap;
            }
        }
        if (latest == null) {
            return ok(new JsonObject());
        }
        JsonObject a = appointmentJson(latest);
        JsonObject agenda = find(s("agendas"), "id", str(latest, "agendaId"));
        JsonObject doctor = find(s("doctors"), "id", str(agenda, "doctorId"));
        return ok(obj("id", num(latest, "id", 0), "dtOperacao", num(latest, "operation", 0), "status", str(a, "status"),
                "tpAgendamento", str(a, "tpAgendamento"), "motivo", str(latest, "reason"),
                "idAgendamentoHospital", num(latest, "slot", 0), "usuario", userJson(scheduleUser(userId)),
                "unidade", a.get("unidade"), "idItemAgendamento", num(latest, "itemId", 0), "idConvenio", num(a, "idConvenio", 0),
                "nomeConvenio", str(a, "nomeConvenio"), "idPlano", num(a, "idPlano", 0), "nomePlano", str(a, "nomePlano"),
                "idPrestador", num(doctor, "id", 0), "nomePrestadorRecurso", str(a, "nomePrestadorRecurso"),
                "especialidadeExame", str(a, "especialidadeExame"), "sexoPrestador", str(doctor, "sexo"),
                "endereco", str(a.getAsJsonObject("unidade"), "endereco"), "horarioAgendado", num(latest, "time", 0),
                "autorOperacao", str(latest, "author"), "snNotificacaoLida", false, "protocoloAgendamento", 100000 + num(latest, "id", 0),
                "instrucaoExame", str(a, "instrucaoExame"), "outroPaciente", str(latest, "outroPaciente"),
                "nrCarteiraPaciente", str(latest, "card")));
    }

    static Res instructions(Req r) {
        JsonElement body = r.json();
        JsonArray reply = new JsonArray();
        if (body != null && body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) {
                String id = str(e.getAsJsonObject(), "idItemAgendamento");
                JsonObject item = find(s("items"), "idItemCentral", id);
                if (item == null) {
                    item = find(s("items"), "id", id);
                }
                reply.add(obj("idItemAgendamento", num(id, 0), "instrucao", str(item, "instrucao")));
            }
        }
        return ok(reply);
    }

    /** Checks (validate) or makes the cancellation of a booked appointment, within the client's notice in hours. */
    static Res cancel(Req r, boolean validateOnly) {
        JsonObject b = r.jsonObject();
        JsonObject ap = find(s("appointments"), "id", str(b, "idAgendamento"));
        if (ap == null) {
            ap = find(s("appointments"), "slot", str(b, "idHorario"));
        }
        if (ap == null) {
            return fault(400, "Agendamento não encontrado.");
        }
        if (!"AGENDADO".equals(status(ap))) {
            return fault(400, "Este agendamento não pode mais ser cancelado.");
        }
        JsonObject unit = find(s("units"), "id", str(find(s("agendas"), "id", str(ap, "agendaId")), "unitId"));
        long hours = num(client(str(unit, "clientId")), "nrIntervaloCancelamento", 0);
        if (num(ap, "time", 0) - now() < hours * 3600 * 1000) {
            return fault(417, "O cancelamento só é permitido até " + hours + " horas antes do horário agendado.");
        }
        if (validateOnly) {
            return ok(obj("idAgendamento", num(ap, "id", 0), "mensagens", new JsonArray()));
        }
        ap.addProperty("status", "CANCELADO");
        ap.addProperty("operation", now());
        ap.addProperty("author", "USUARIO");
        return ok(appointmentJson(ap));
    }

    static String at(String[] seg, int i) {
        return i < seg.length ? seg[i] : null;
    }
}
