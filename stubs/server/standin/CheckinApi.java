// Stand-in for the check-in API (https://api-gateway.example/checkin/api and https://checkin-api.example/checkin/api):
// accounts, person, addresses, health plans and cards, units, urgency services and check-ins, on the stand-in's state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.StandInServer.*;

class CheckinApi {

    static Res route(Req r, String p) {
        String m = r.method;
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        switch (m + " " + p) {
            // accounts
            case "POST /users/create":
                return createUser(r);
            case "PUT /users":
                return updateUser(r);
            case "POST /account/change_password":
                return changePassword(r);
            case "POST /account/reset_password":
                return resetPassword(r);
            case "POST /users/device/register":
                return registerDevice(r);
            case "GET /account/activate":
                return activate(r);
            case "GET /account/isActive":
                return isActive(r);
            case "POST /account/resend-pincode":
                return resendPin(r);
            case "POST /users/upload-picture":
                return uploadPicture(r);
            // person and address
            case "PUT /person/update":
            case "POST /person/update":
            case "PUT /person":
                return updatePerson(r);
            case "GET /address/zip_code/byZipCode":
                return address(r);
            // plans and cards
            case "GET /healthplans/byFilter":
            case "GET /healthplans":
                return plans(r, null);
            case "GET /unit-healthplans/allHealthPlanByClientKey":
                return plans(r, r.q("clientKey"));
            case "GET /healthplantype/byHealthPlanId/byId":
                return planTypes(r);
            case "GET /health_plan-params/byHealthPlanAnsCode":
                return planParams(r);
            case "GET /kinship/listAll":
                return ok(a("kinships"));
            case "POST /person_health_plans/create":
            case "POST /person_health_plans/createDependent":
                return saveCard(r, null);
            case "PUT /person_health_plans/update":
            case "PUT /person_health_plans/updateDependent":
                return saveCard(r, r.jsonObject());
            // units and urgency services
            case "GET /urgencyservice":
                return services(null);
            case "GET /urgencyservice/byClientKey":
                return services(r.q("key"));
            case "GET /unit-urgency-services/allByUrgencyServiceOrderByLocation":
                return unitsByService(r, r.q("urgencyServiceId"));
            case "GET /unit-urgency-services/allByUrgencyService":
                return unitsByService(r, r.q("id"));
            case "GET /units":
                return units(r);
            case "GET /unit/byId":
                return unit(r, r.q("id"));
            case "GET /unit-urgency-services/byUnitId":
                return unitServices(r);
            case "GET /unit-healthplans/byUnitId":
                return unitPlans(r);
            case "GET /unit-healthplans/getSupportedHealthPlanTables":
                return supportedTables(r);
            case "GET /unit-contacts/getPrincial":
            case "GET /unit-contacts/getPrincipal":
                return contact(r, find(a("units"), "id", r.q("unitId")));
            case "GET /unit-contacts/principal/byCnes":
                return contact(r, find(a("units"), "cnes", r.q("cnes")));
            case "GET /unit-product-params/getByUnitAndProductIdentification":
                return productParams(r);
            case "GET /unit-urgency-services-questions":
                return questions(r);
            // check-ins
            case "POST /event/urgency/create":
                return createCheckin(r);
            case "PUT /event/cancel":
                return cancelCheckin(r);
            case "GET /event/urgency/hasOpenedCheckin":
                return openedWithCard(r);
            case "GET /event/urgency/allOpenedByLogin":
                return checkins(r, "SCHEDULED", false);
            case "GET /event/urgency/allExceptOpenedByLogin":
            case "GET /event/urgency/allExceptScheduledByLogin":
                return checkins(r, "SCHEDULED", true);
            case "GET /event/urgency/getByFilter":
                return checkins(r, r.q("status"), false);
            default:
                break;
        }
        if (m.equals("GET") && p.startsWith("/users/login/")) {
            return userByLogin(r, p.substring("/users/login/".length()));
        } else if (m.equals("GET") && p.startsWith("/person/byLogin/")) {
            return person(r, p.substring("/person/byLogin/".length()));
        } else if (m.equals("GET") && p.startsWith("/person_health_plans/byLogin")) {
            return cards(r);
        } else if (m.equals("DELETE") && p.startsWith("/person_health_plans/delete/")) {
            return deleteCard(r, p.substring("/person_health_plans/delete/".length()));
        } else if (m.equals("POST") && p.startsWith("/person_health_plans/upload")) {
            return uploadCard(r, p.substring("/person_health_plans/upload".length()).replace("/", ""));
        }
        return error(404, "Recurso não encontrado: " + r.path, r);
    }

    // ------------------------------------------------------------------ accounts

    static JsonObject user(String login) {
        return login == null ? null : find(a("users"), "email", login.trim());
    }

    /** The login a request is about: the query parameter, else the body's, else the token's user. */
    static String login(Req r, JsonObject body) {
        String login = r.q("login");
        if (blank(login) && body != null) {
            login = blank(str(body, "login")) ? str(body, "email") : str(body, "login");
        }
        return blank(login) ? r.user() : login;
    }

    /** The user record as model/UserData reads it (Jackson there refuses any other key). */
    static JsonObject userJson(JsonObject u) {
        String birth = str(u, "birthDate");
        return obj("id", str(u, "id"), "firstName", str(u, "firstName"), "lastName", str(u, "lastName"),
                "cpf", str(u, "cpf"), "gender", str(u, "gender"),
                "birthDate", birth == null ? null : LocalDate.parse(birth).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                "phoneMobile", str(u, "phoneMobile"), "email", str(u, "email"), "userId", str(u, "email"),
                "activated", bool(u, "activated"), "picture", str(u, "picture"),
                "authorities", java.util.Arrays.asList("ROLE_USER", "ROLE_PATIENT"), "mother", str(u, "motherName"), "father", str(u, "fatherName"));
    }

    static Res createUser(Req r) {
        JsonObject b = r.jsonObject();
        String login = blank(str(b, "login")) ? str(b, "email") : str(b, "login");
        String birth = isoDate(str(b, "birthDate"));
        for (String field : new String[]{"firstName", "email", "password", "cpf", "gender", "phoneMobile"}) {
            if (blank(str(b, field))) {
                return error(400, "Campo obrigatório não informado: " + field + ".", r);
            }
        }
        if (birth == null) {
            return error(400, "Data de nascimento inválida.", r);
        }
        if (user(login) != null) {
            return error(409, "Já existe uma conta com o e-mail " + login + ".", r);
        }
        if (find(a("users"), "cpf", digits(str(b, "cpf"))) != null) {
            return error(409, "Já existe uma conta com este CPF.", r);
        }
        String name = str(b, "firstName").trim();
        JsonObject u = obj("id", nextId(a("users")), "firstName", name,
                "lastName", name.contains(" ") ? name.substring(name.lastIndexOf(' ') + 1) : "",
                "email", login.trim(), "password", str(b, "password"), "cpf", digits(str(b, "cpf")),
                "gender", str(b, "gender").substring(0, 1).toUpperCase(Locale.ROOT), "birthDate", birth,
                "phoneMobile", phone(str(b, "phoneMobile")), "activated", false, "picture", str(b, "picture"),
                "motherName", str(b, "motherName"), "fatherName", str(b, "fatherName"));
        a("users").add(u);
        sendPin(u);
        return json(201, userJson(u));
    }

    /** Makes a new PIN for an account waiting for activation and "sends" it by SMS (printed). */
    static void sendPin(JsonObject u) {
        String pin;
        do {
            pin = String.format("%04d", RANDOM.nextInt(10000));
        } while (find(a("users"), "pin", pin) != null);
        u.addProperty("pin", pin);
        System.setProperty("standin.pin." + str(u, "email").toLowerCase(Locale.ROOT), pin);
        System.out.println("SMS to +55" + str(u, "phoneMobile") + ": Globalhealth: Seu código de ativação da conta no aplicativo é "
                + pin);
    }

    static Res updateUser(Req r) {
        JsonObject b = r.jsonObject();
        JsonObject u = user(login(r, b));
        if (u == null) {
            return error(400, "Usuário não encontrado.", r);
        }
        copy(b, u, "firstName", "picture");
        if (!blank(str(b, "cpf"))) {
            u.addProperty("cpf", digits(str(b, "cpf")));
        }
        if (!blank(str(b, "phoneMobile"))) {
            u.addProperty("phoneMobile", phone(str(b, "phoneMobile")));
        }
        if (!blank(str(b, "gender"))) {
            u.addProperty("gender", str(b, "gender").substring(0, 1).toUpperCase(Locale.ROOT));
        }
        if (isoDate(str(b, "birthDate")) != null) {
            u.addProperty("birthDate", isoDate(str(b, "birthDate")));
        }
        if (!blank(str(b, "motherName"))) {
            u.addProperty("motherName", str(b, "motherName"));
        }
        if (!blank(str(b, "fatherName"))) {
            u.addProperty("fatherName", str(b, "fatherName"));
        }
        return ok(userJson(u));
    }

    static Res changePassword(Req r) {
        JsonObject b = r.jsonObject();
        String login = blank(str(b, "login")) ? r.user() : str(b, "login");
        JsonObject u = user(login);
        if (u == null) {
            return error(400, "Usuário não encontrado.", r);
        }
        if (!str(u, "password").equals(str(b, "currentPassword"))) {
            return error(400, "A senha atual não confere.", r);
        }
        String password = str(b, "newPassword");
        if (password == null || password.length() < 5) {
            return error(400, "A nova senha deve ter pelo menos 5 caracteres.", r);
        }
        u.addProperty("password", password);
        return ok(obj("message", "Senha alterada com sucesso."));
    }

    static Res resetPassword(Req r) {
        String email = r.q("email") != null ? r.q("email") : str(r.jsonObject(), "email");
        JsonObject u = user(email);
        if (u == null) {
            return error(400, "Não há conta cadastrada com o e-mail " + email + ".", r);
        }
        // The reply says the instructions were e-mailed, but here the reset key is only stored on
        // the user as resetKey and printed to standard output with the reset address.
        String key = java.util.UUID.randomUUID().toString();
        u.addProperty("resetKey", key);
        System.out.println("E-mail to " + str(u, "email") + ": Globalhealth: para criar uma nova senha acesse "
                + "http://auth.example/reset?key=" + key);
        return ok(obj("message", "Enviamos para " + str(u, "email") + " as instruções para criar uma nova senha."));
    }

    static Res registerDevice(Req r) {
        JsonObject b = r.jsonObject();
        JsonObject u = user(login(r, b));
        if (u == null) {
            return error(400, "Usuário não encontrado.", r);
        }
        if (!u.has("devices")) {
            u.add("devices", new JsonArray());
        }
        JsonObject device = obj("deviceKey", str(b, "deviceKey"), "login", str(u, "email"),
                "operationSystem", str(b, "operationSystem"), "product", str(b, "product"));
        JsonArray devices = u.getAsJsonArray("devices");
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (String.valueOf(str(device, "deviceKey")).equals(str(devices.get(i).getAsJsonObject(), "deviceKey"))) {
                devices.remove(i);
            }
        }
        devices.add(device);
        return ok(device);
    }

    static Res activate(Req r) {
        JsonObject u = blank(r.q("key")) ? null : find(a("users"), "pin", r.q("key").trim());
        if (u == null) {
            return error(400, "Código PIN inválido.", r);
        }
        u.remove("pin");
        u.addProperty("activated", true);
        return ok(userJson(u));
    }

    static Res isActive(Req r) {
        JsonObject u = user(r.q("login"));
        if (u == null) {
            return error(400, "Usuário não encontrado.", r);
        }
        return ok(obj("isActive", bool(u, "activated")));
    }

    static Res resendPin(Req r) {
        JsonObject u = user(login(r, r.jsonObject()));
        if (u == null) {
            return error(400, "Usuário não encontrado.", r);
        }
        if (bool(u, "activated")) {
            return error(400, "Esta conta já está ativada.", r);
        }
        sendPin(u);
        return ok(obj("message", "Enviamos um novo código de ativação para o celular cadastrado."));
    }

    static Res userByLogin(Req r, String segment) {
        JsonObject u = user(r.q("login") != null ? r.q("login") : segment);
        return u == null ? error(404, "Usuário não encontrado.", r) : ok(userJson(u));
    }

    static Res uploadPicture(Req r) {
        Map<String, Object[]> parts = multipart(r);
        Object[] login = parts.get("login");
        JsonObject u = user(login != null ? new String((byte[]) login[2], java.nio.charset.StandardCharsets.UTF_8) : r.user());
        if (u == null) {
            return error(400, "Usuário não encontrado.", r);
        }
        if (parts.get("file") == null) {
            return error(400, "Envie a foto no campo file.", r);
        }
        u.addProperty("picture", store("users", str(u, "id"), parts.get("file")));
        return ok(userJson(u));
    }

    // ------------------------------------------------------------------ person and address

    /** The person record: its address and documents, with the user inside (birth date in milliseconds of its midnight UTC). */
    static JsonObject personJson(JsonObject u) {
        JsonObject user = userJson(u);
        user.addProperty("birthDate", str(u, "birthDate") == null ? null
                : String.valueOf(LocalDate.parse(str(u, "birthDate")).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli()));
        user.addProperty("phoneMobile", "55" + str(u, "phoneMobile"));
        return obj("id", str(u, "id"), "user", user, "cns", str(u, "cns"), "motherName", str(u, "motherName"),
                "fatherName", str(u, "fatherName"), "address", str(u, "address"), "addressNumber", str(u, "addressNumber"),
                "addressComplement", str(u, "addressComplement"), "district", str(u, "district"), "city", str(u, "city"),
                "state", str(u, "state"), "zipCode", str(u, "zipCode"), "healthData", null);
    }

    static Res person(Req r, String segment) {
        JsonObject u = user(r.q("login") != null ? r.q("login") : segment);
        return u == null ? error(404, "Pessoa não encontrada.", r) : ok(personJson(u));
    }

    static Res updatePerson(Req r) {
        JsonObject b = r.jsonObject();
        JsonObject u = user(login(r, b));
        if (u == null) {
            return error(400, "Pessoa não encontrada.", r);
        }
        JsonObject holder = blank(str(b, "cpf")) ? null : find(a("users"), "cpf", digits(str(b, "cpf")));
        if (holder != null && holder != u) {
            return error(409, "Já existe uma conta com este CPF.", r);
        }
        copy(b, u, "firstName", "cns", "address", "addressNumber", "addressComplement", "district", "city", "state");
        if (b.has("cns") && blank(str(b, "cns"))) {
            u.add("cns", null);
        }
        if (!blank(str(b, "cpf"))) {
            u.addProperty("cpf", digits(str(b, "cpf")));
        }
        if (!blank(str(b, "phoneMobile"))) {
            u.addProperty("phoneMobile", phone(str(b, "phoneMobile")));
        }
        if (!blank(str(b, "gender"))) {
            u.addProperty("gender", str(b, "gender").substring(0, 1).toUpperCase(Locale.ROOT));
        }
        if (isoDate(str(b, "birthDate")) != null) {
            u.addProperty("birthDate", isoDate(str(b, "birthDate")));
        }
        if (b.has("zipCode")) {
            u.addProperty("zipCode", digits(str(b, "zipCode")));
        }
        String mother = blank(str(b, "motherName")) ? str(b, "mother") : str(b, "motherName");
        String father = blank(str(b, "fatherName")) ? str(b, "father") : str(b, "fatherName");
        if (mother != null) {
            u.addProperty("motherName", mother);
        }
        if (father != null) {
            u.addProperty("fatherName", father);
        }
        return ok(personJson(u));
    }

    static Res address(Req r) {
        JsonObject found = find(a("addresses"), "zipCode", digits(r.q("zip_code")));
        return found == null ? error(400, "CEP " + r.q("zip_code") + " não encontrado.", r) : ok(found);
    }

    // ------------------------------------------------------------------ health plans and cards

    static JsonObject planJson(JsonObject hp) {
        return obj("id", num(hp, "id", 0), "name", str(hp, "name"), "ansCode", str(hp, "ansCode"), "tableType", str(hp, "tableType"));
    }

    static JsonObject typeJson(JsonObject type, JsonObject hp) {
        return obj("id", num(type, "id", 0), "name", str(type, "name"), "ansCode", str(type, "ansCode"),
                "healthPlanId", str(hp, "id"));
    }

    /** The plan a type's ANS code belongs to, with the type: {plan, type}; null when no plan has it. */
    static JsonObject[] planOfType(String typeAnsCode) {
        for (JsonObject hp : list(a("healthPlans"))) {
            JsonObject type = find(hp.getAsJsonArray("types"), "ansCode", typeAnsCode);
            if (type != null) {
                return new JsonObject[]{hp, type};
            }
        }
        return null;
    }

    static Res plans(Req r, String clientKey) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject hp : list(a("healthPlans"))) {
            boolean offered = clientKey == null;
            for (JsonObject unit : list(a("units"))) {
                offered |= clientKey != null && clientKey.equalsIgnoreCase(str(unit, "clientKey"))
                        && has(unit.getAsJsonArray("healthPlans"), str(hp, "id"));
            }
            if (offered && contains(str(hp, "name"), r.q("name"))) {
                found.add(planJson(hp));
            }
        }
        return ok(array(page(found, r)));
    }

    static Res planTypes(Req r) {
        JsonObject hp = find(a("healthPlans"), "id", r.q("health_plan_id"));
        List<JsonObject> found = new ArrayList<>();
        if (hp != null) {
            for (JsonObject type : list(hp.getAsJsonArray("types"))) {
                found.add(typeJson(type, hp));
            }
        }
        return ok(array(page(found, r)));
    }

    static Res planParams(Req r) {
        JsonObject hp = find(a("healthPlans"), "ansCode", r.q("healthPlanAnsCode"));
        if (hp == null || hp.getAsJsonArray("params") == null || hp.getAsJsonArray("params").size() == 0) {
            return error(404, "O plano não tem parâmetros.", r);
        }
        return ok(obj("healthPlanAnsCode", str(hp, "ansCode"), "healthPlanTypeAnsCode", null, "params", hp.getAsJsonArray("params")));
    }

    static JsonObject cardJson(JsonObject c) {
        JsonObject[] plan = planOfType(str(c, "healthPlanTypeAnsCode"));
        return obj("id", num(c, "id", 0), "login", str(c, "login"), "healthPlan", planJson(plan[0]),
                "healthPlanType", typeJson(plan[1], plan[0]), "healthPlanTypeAnsCode", str(c, "healthPlanTypeAnsCode"),
                "cardNumber", str(c, "cardNumber"), "expirationDate", str(c, "expirationDate"),
                "observation", str(c, "observation") == null ? "" : str(c, "observation"),
                "healthPlanCardName", str(c, "healthPlanCardName"), "cardPictureFront", str(c, "cardPictureFront"),
                "dependent", bool(c, "dependent"), "kinshipKey", str(c, "kinshipKey"), "kinshipName", str(c, "kinshipName"),
                "birthDate", str(c, "birthDate"), "gender", str(c, "gender"), "params", c.get("params"));
    }

    static Res cards(Req r) {
        String login = login(r, null);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : list(a("cards"))) {
            if (login != null && login.equalsIgnoreCase(str(c, "login"))) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparing((JsonObject c) -> bool(c, "dependent")).thenComparing(c -> num(c, "id", 0)));
        List<JsonObject> reply = new ArrayList<>();
        for (JsonObject c : page(found, r)) {
            reply.add(cardJson(c));
        }
        return ok(array(reply));
    }

    /** Creates a card (card == null) or changes the one the body names; the check-in API answers faults with 500. */
    static Res saveCard(Req r, JsonObject body) {
        JsonObject b = r.jsonObject();
        JsonObject c;
        if (body == null) {
            c = obj("id", nextId(a("cards")), "login", login(r, b), "healthPlanTypeAnsCode", str(b, "healthPlanTypeAnsCode"),
                    "dependent", r.path.endsWith("Dependent"));
            if (user(str(c, "login")) == null) {
                return error(500, "Usuário não encontrado.", r);
            }
            if (planOfType(str(c, "healthPlanTypeAnsCode")) == null) {
                return error(500, "Selecione um plano válido.", r);
            }
        } else {
            c = find(a("cards"), "id", str(b, "id"));
            if (c == null) {
                return error(500, "Carteirinha não encontrada.", r);
            }
            c = c.deepCopy();
            if (planOfType(str(b, "healthPlanTypeAnsCode")) != null) {
                c.addProperty("healthPlanTypeAnsCode", str(b, "healthPlanTypeAnsCode"));
            }
        }
        copy(b, c, "cardNumber", "healthPlanCardName", "observation", "kinshipName", "kinshipKey", "gender");
        if (b.has("params") && b.get("params").isJsonArray()) {
            c.add("params", b.get("params"));
        }
        for (String date : new String[]{"expirationDate", "birthDate"}) {
            if (!blank(str(b, date))) {
                c.addProperty(date, isoDate(str(b, date)));
            }
        }
        JsonObject hp = planOfType(str(c, "healthPlanTypeAnsCode"))[0];
        String number = digits(str(c, "cardNumber"));
        long length = num(hp, "cardNumberLength", 0);
        if (blank(number)) {
            return error(500, "Informe o número da carteirinha.", r);
        }
        if (length > 0 && number.length() != length) {
            return error(500, "O número da carteirinha do " + str(hp, "name") + " deve ter " + length + " dígitos.", r);
        }
        if (blank(str(c, "healthPlanCardName"))) {
            return error(500, "Informe o nome que consta na carteirinha.", r);
        }
        if (str(c, "expirationDate") != null && LocalDate.parse(str(c, "expirationDate")).isBefore(today())) {
            return error(500, "A carteirinha está vencida.", r);
        }
        if (bool(c, "dependent") && blank(str(c, "kinshipKey")) && blank(str(c, "kinshipName"))) {
            return error(500, "Informe o parentesco do dependente.", r);
        }
        for (JsonObject other : list(a("cards"))) {
            if (!str(other, "id").equals(str(c, "id")) && str(c, "login").equalsIgnoreCase(str(other, "login"))
                    && number.equals(digits(str(other, "cardNumber")))
                    && str(c, "healthPlanTypeAnsCode").equals(str(other, "healthPlanTypeAnsCode"))) {
                return error(500, "Esta carteirinha já está cadastrada.", r);
            }
        }
        if (body == null) {
            a("cards").add(c);
        } else {
            JsonObject old = find(a("cards"), "id", str(c, "id"));
            for (Map.Entry<String, JsonElement> e : c.entrySet()) {
                old.add(e.getKey(), e.getValue());
            }
        }
        return ok(cardJson(c));
    }

    static Res deleteCard(Req r, String id) {
        JsonObject c = find(a("cards"), "id", id);
        if (c == null) {
            return error(400, "Carteirinha não encontrada.", r);
        }
        a("cards").remove(c);
        return ok(cardJson(c));
    }

    static Res uploadCard(Req r, String id) {
        JsonObject c = find(a("cards"), "id", id);
        if (c == null) {
            return error(400, "Carteirinha não encontrada.", r);
        }
        Object[] file = multipart(r).get("file");
        if (file == null && r.body.length > 0) {
            file = new Object[]{null, r.header("Content-Type"), r.body};
        }
        if (file == null) {
            return error(400, "Envie a foto no campo file.", r);
        }
        // Takes photos of up to 1 MB, as a multipart server does by default (the app compresses the photo before).
        if (((byte[]) file[2]).length > 1024 * 1024) {
            return error(400, "A foto deve ter no máximo 1 MB.", r);
        }
        c.addProperty("cardPictureFront", store("cards", id, file));
        return ok(cardJson(c));
    }

    // ------------------------------------------------------------------ units and urgency services

    static JsonObject serviceJson(JsonObject s) {
        return obj("id", num(s, "id", 0), "name", str(s, "name"));
    }

    static Res services(String clientKey) {
        JsonArray reply = new JsonArray();
        for (JsonObject s : list(a("urgencyServices"))) {
            boolean offered = clientKey == null;
            for (JsonObject unit : list(a("units"))) {
                offered |= clientKey != null && clientKey.equalsIgnoreCase(str(unit, "clientKey"))
                        && has(unit.getAsJsonArray("services"), str(s, "id"));
            }
            if (offered) {
                reply.add(serviceJson(s));
            }
        }
        return ok(reply);
    }

    static JsonObject unitJson(JsonObject u) {
        JsonObject o = obj("id", num(u, "id", 0), "clientId", num(u, "clientId", 0), "contact", obj("phone", str(u, "phone")));
        for (String k : new String[]{"cnes", "name", "description", "logo", "latitude", "longitude", "address", "addressNumber",
                "addressComplement", "district", "city", "state", "zipCode", "averageTime", "observation"}) {
            o.addProperty(k, str(u, k));
        }
        return o;
    }

    static JsonArray paramsJson(JsonObject u) {
        JsonArray params = new JsonArray();
        for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("params").entrySet()) {
            params.add(obj("productIdentification", "CHECKIN", "type", "BOOLEAN", "code", e.getKey(),
                    "value", e.getValue().getAsString()));
        }
        return params;
    }

    static Res unitsByService(Req r, String serviceId) {
        String clientKey = r.q("clientKey");
        double lat = dbl(r.q("latitude")), lon = dbl(r.q("longitude")), radius = dbl(r.q("radius"));
        boolean located = lat != 0 || lon != 0;
        List<Object[]> found = new ArrayList<>();
        for (JsonObject u : list(a("units"))) {
            double km = distance(lat, lon, dbl(str(u, "latitude")), dbl(str(u, "longitude")));
            if (has(u.getAsJsonArray("services"), serviceId)
                    && (blank(clientKey) || clientKey.equalsIgnoreCase(str(u, "clientKey")))
                    && (!located || radius <= 0 || km <= radius)) {
                found.add(new Object[]{u, located ? km : num(u, "id", 0)});
            }
        }
        found.sort(Comparator.comparingDouble(o -> ((Number) o[1]).doubleValue()));
        JsonArray reply = new JsonArray();
        for (Object[] o : page(found, r)) {
            JsonObject u = (JsonObject) o[0], item = unitJson(u);
            double km = ((Number) o[1]).doubleValue();
            item.remove("contact");
            item.addProperty("distance", located ? String.format(new Locale("pt", "BR"), "%.1f km", km) : "ZERO_RESULTS");
            item.addProperty("duration", located ? Math.max(1, Math.round(km / 25 * 60)) + " min" : "");
            item.addProperty("showMainComplaint", bool(u.getAsJsonObject("params"), "SHOW_MAIN_COMPLAINT"));
            item.add("params", paramsJson(u));
            reply.add(item);
        }
        return ok(reply);
    }

    static Res units(Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : list(a("units"))) {
            found.add(unitJson(u));
        }
        return ok(array(page(found, r)));
    }

    static Res unit(Req r, String id) {
        JsonObject u = find(a("units"), "id", id);
        return u == null ? error(400, "Unidade não encontrada.", r) : ok(unitJson(u));
    }

    static Res unitServices(Req r) {
        JsonObject u = find(a("units"), "id", r.q("unitId"));
        JsonArray reply = new JsonArray();
        for (JsonObject s : list(a("urgencyServices"))) {
            if (u != null && has(u.getAsJsonArray("services"), str(s, "id"))) {
                reply.add(obj("id", num(u, "id", 0) * 100 + num(s, "id", 0), "urgencyService", serviceJson(s)));
            }
        }
        return ok(reply);
    }

    static Res unitPlans(Req r) {
        JsonObject u = find(a("units"), "id", r.q("unitId"));
        JsonArray reply = new JsonArray();
        for (JsonObject hp : list(a("healthPlans"))) {
            if (u != null && has(u.getAsJsonArray("healthPlans"), str(hp, "id"))) {
                reply.add(obj("id", num(u, "id", 0) * 100 + num(hp, "id", 0), "healthPlan", planJson(hp)));
            }
        }
        return ok(reply);
    }

    /** What a unit takes at check-in: cards of plans (ANS, the entry to register one), SUS and private payment. */
    static Res supportedTables(Req r) {
        JsonObject u = find(a("units"), "id", r.q("unitId"));
        if (u == null) {
            return error(400, "Unidade não encontrada.", r);
        }
        JsonArray reply = new JsonArray();
        if (bool(u, "registerCard")) {
            reply.add(obj("type", "ANS", "healthPlanTypeAnsCode", null));
        }
        if (bool(u, "sus")) {
            reply.add(obj("type", "SUS", "healthPlanTypeAnsCode", str(data, "susAnsCode")));
        }
        if (bool(u, "private")) {
            reply.add(obj("type", "PARTICULAR", "healthPlanTypeAnsCode", str(data, "privateAnsCode")));
        }
        return ok(reply);
    }

    static Res contact(Req r, JsonObject u) {
        return u == null ? error(400, "Unidade não encontrada.", r)
                : ok(obj("unitId", num(u, "id", 0), "cnes", str(u, "cnes"), "type", "PRINCIPAL", "phone", str(u, "phone")));
    }

    static Res productParams(Req r) {
        JsonObject u = find(a("units"), "id", r.q("unitId"));
        if (u == null) {
            return error(400, "Unidade não encontrada.", r);
        }
        return ok(same("CHECKIN", r.q("productIdentification")) ? paramsJson(u) : new JsonArray());
    }

    static Res questions(Req r) {
        JsonObject u = find(a("units"), "id", r.q("unitId"));
        JsonObject s = find(a("urgencyServices"), "id", r.q("urgencyServiceId"));
        JsonArray questions = s == null ? null : s.getAsJsonArray("questions");
        boolean ask = u != null && bool(u.getAsJsonObject("params"), "SHOW_MAIN_COMPLAINT") && questions != null
                && questions.size() > 0;
        return ok(obj("unitId", r.q("unitId"), "urgencyServiceId", r.q("urgencyServiceId"), "questions", ask ? questions : null));
    }

    // ------------------------------------------------------------------ check-ins

    static String statusMessage(String status) {
        switch (status) {
            case "SCHEDULED":
                return "Check-in realizado. Aguarde ser chamado pela recepção.";
            case "CANCELED":
                return "Check-in cancelado.";
            case "REALIZED":
                return "Atendimento realizado.";
            default:
                return status;
        }
    }

    static JsonObject checkinJson(JsonObject c) {
        JsonObject unit = find(a("units"), "id", str(c, "unitId"));
        JsonObject service = find(a("urgencyServices"), "id", str(c, "urgencyServiceId"));
        JsonObject u = user(str(c, "login"));
        long created = num(c, "created", 0);
        String payment = str(c, "payment");
        return obj("id", num(c, "id", 0), "qrCode", "http://images.example/qrcode/" + str(c, "locator") + ".png",
                "status", str(c, "status"), "statusMessage", statusMessage(str(c, "status")), "locator", str(c, "locator"),
                "healthPlanName", str(c, "healthPlanName"), "healthPlanTypeName", str(c, "healthPlanTypeName"),
                "payment", payment, "healthPlanCardName", str(c, "healthPlanCardName"),
                "healthPlan", str(c, "healthPlanName") != null ? str(c, "healthPlanName") : payment,
                "address", obj("address", str(unit, "address"), "district", str(unit, "district"),
                        "cityId", str(find(a("addresses"), "zipCode", str(unit, "zipCode")), "cityId"), "zipCode", str(unit, "zipCode")),
                "creationDate", time(created).format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm")),
                "creationDateMillis", String.valueOf(created), "latitude", str(unit, "latitude"), "longitude", str(unit, "longitude"),
                "specialty", str(service, "name"), "attendanceCentral", str(unit, "name"), "urgencyService", serviceJson(service),
                "unit", unitJson(unit), "user", obj("id", num(u, "id", 0), "nome", str(u, "firstName"),
                        "fone", str(u, "phoneMobile"), "email", str(u, "email")));
    }

    /** Seeded check-ins get what a made one has: creation time, locator and payment. */
    static void init() {
        for (JsonObject c : list(a("checkins"))) {
            c.addProperty("created", millis(str(c, "creation")));
            c.addProperty("locator", "CK" + (100000 + num(c, "id", 0)));
            payment(c, find(a("units"), "id", str(c, "unitId")), user(str(c, "login")));
        }
    }

    /** Works out how a check-in is paid from the plan type it names; returns the fault or null. */
    static String payment(JsonObject c, JsonObject unit, JsonObject u) {
        String type = str(c, "healthPlanTypeAnsCode");
        c.addProperty("healthPlanCardName", str(u, "firstName"));
        if (blank(type) || type.equals(str(data, "privateAnsCode"))) {
            c.addProperty("payment", "Particular");
            c.addProperty("healthPlanTypeName", "PRIVATE");
            return bool(unit, "private") ? null : "Esta unidade não atende particular.";
        }
        if (type.equals(str(data, "susAnsCode"))) {
            c.addProperty("payment", "SUS");
            c.addProperty("healthPlanTypeName", "SUS");
            return bool(unit, "sus") ? null : "Esta unidade não atende pelo SUS.";
        }
        JsonObject[] plan = planOfType(type);
        if (plan == null) {
            return "Plano não encontrado.";
        }
        JsonObject card = null;
        for (JsonObject k : list(a("cards"))) {
            if (str(u, "email").equalsIgnoreCase(str(k, "login")) && type.equals(str(k, "healthPlanTypeAnsCode"))
                    && (blank(str(c, "cardNumber")) || digits(str(c, "cardNumber")).equals(digits(str(k, "cardNumber"))))) {
                card = k;
            }
        }
        if (card == null) {
            return "Carteirinha não encontrada.";
        }
        c.addProperty("cardNumber", str(card, "cardNumber"));
        c.addProperty("healthPlanCardName", str(card, "healthPlanCardName"));
        c.addProperty("healthPlanName", str(plan[0], "name"));
        c.addProperty("healthPlanTypeName", str(plan[1], "name"));
        c.addProperty("payment", "Convênio");
        return has(unit.getAsJsonArray("healthPlans"), str(plan[0], "id")) ? null
                : "O plano " + str(plan[0], "name") + " não é aceito nesta unidade.";
    }

    static Res createCheckin(Req r) {
        JsonObject b = r.jsonObject();
        JsonObject u = user(login(r, b));
        JsonObject unit = find(a("units"), "id", str(b, "unitId"));
        JsonObject service = find(a("urgencyServices"), "id", str(b, "urgencyServiceId"));
        if (u == null) {
            return error(400, "Usuário não encontrado.", r);
        }
        if (unit == null || service == null || !has(unit.getAsJsonArray("services"), str(service, "id"))) {
            return error(400, "A unidade não atende este serviço.", r);
        }
        if (!bool(unit.getAsJsonObject("params"), "IS_ACTIVATED")) {
            return error(400, "Esta unidade ainda não recebe check-in pelo aplicativo.", r);
        }
        for (JsonObject other : list(a("checkins"))) {
            if (str(u, "email").equalsIgnoreCase(str(other, "login")) && "SCHEDULED".equals(str(other, "status"))
                    && sameCard(other, str(b, "healthPlanTypeAnsCode"), str(b, "cardNumber"))) {
                return error(409, "Você já possui um check-in em aberto com este cartão.", r);
            }
        }
        long id = nextId(a("checkins"));
        JsonObject c = obj("id", id, "login", str(u, "email"), "unitId", num(unit, "id", 0), "urgencyServiceId", num(service, "id", 0),
                "status", "SCHEDULED", "created", now(), "locator", "CK" + (100000 + id),
                "healthPlanTypeAnsCode", str(b, "healthPlanTypeAnsCode"), "cardNumber", str(b, "cardNumber"),
                "responses", b.get("responses"));
        String fault = payment(c, unit, u);
        if (fault != null) {
            return error(400, fault, r);
        }
        a("checkins").add(c);
        return json(201, checkinJson(c));
    }

    static Res cancelCheckin(Req r) {
        JsonObject b = r.jsonObject();
        JsonObject c = null;
        for (JsonObject k : list(a("checkins"))) {
            if ((str(b, "qrCode") != null && str(b, "qrCode").equals(str(checkinJson(k), "qrCode")))
                    || (str(b, "qrCode") == null && str(k, "id").equals(str(b, "id")))) {
                c = k;
            }
        }
        if (c == null) {
            return error(400, "Check-in não encontrado.", r);
        }
        if (!"SCHEDULED".equals(str(c, "status"))) {
            return error(400, "Este check-in não pode mais ser cancelado.", r);
        }
        c.addProperty("status", "CANCELED");
        c.addProperty("canceled", now());
        return ok(checkinJson(c));
    }

    /** Whether the check-in was made with the card: the same plan type (none for private) and card number. */
    static boolean sameCard(JsonObject c, String typeAnsCode, String cardNumber) {
        String type = code(str(c, "healthPlanTypeAnsCode")), asked = code(typeAnsCode), priv = str(data, "privateAnsCode");
        return (type.isEmpty() ? priv : type).equals(asked.isEmpty() ? priv : asked) && code(str(c, "cardNumber")).equals(code(cardNumber));
    }

    /** A plan code or card number as digits ("" for none). */
    static String code(String s) {
        return blank(s) ? "" : digits(s);
    }

    /** The login's open check-ins made with the card that the query names (the app offers to cancel them first). */
    static Res openedWithCard(Req r) {
        String login = login(r, null);
        JsonArray reply = new JsonArray();
        for (JsonObject c : list(a("checkins"))) {
            if (login != null && login.equalsIgnoreCase(str(c, "login")) && "SCHEDULED".equals(str(c, "status"))
                    && sameCard(c, r.q("healthPlanTypeAnsCode"), r.q("cardNumber"))) {
                reply.add(checkinJson(c));
            }
        }
        return ok(reply);
    }

    /** A login's check-ins with (or, except, without) a status, newest first unless order=ASC. */
    static Res checkins(Req r, String status, boolean except) {
        String login = login(r, null);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : list(a("checkins"))) {
            boolean match = blank(status) || status.equalsIgnoreCase(str(c, "status"));
            if (login != null && login.equalsIgnoreCase(str(c, "login")) && match != except) {
                found.add(c);
            }
        }
        Comparator<JsonObject> byTime = Comparator.comparing(c -> num(c, "created", 0));
        found.sort("ASC".equalsIgnoreCase(r.q("order")) ? byTime : byTime.reversed());
        List<JsonObject> reply = new ArrayList<>();
        for (JsonObject c : page(found, r)) {
            reply.add(checkinJson(c));
        }
        return ok(array(reply));
    }

    // ------------------------------------------------------------------ helpers

    static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    /** Copies the named fields the body gives (non-null) into the record. */
    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from.has(k) && !from.get(k).isJsonNull()) {
                to.add(k, from.get(k));
            }
        }
    }

    /** A mobile number as digits, without the country code 55 that the person record adds. */
    static String phone(String s) {
        String d = digits(s);
        return d.length() > 11 && d.startsWith("55") ? d.substring(2) : d;
    }

    static double dbl(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
