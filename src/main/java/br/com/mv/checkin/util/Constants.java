/*
 * Holds the fixed endpoint addresses the app calls and the limits its input checks use. Values
 * ending in "=" or "/" expect a query value or path segment appended by the caller. OAUTH_HOST and
 * OAUTH_CONTEXT are joined to form the token address. Nothing here is computed; every member is a
 * public static final constant.
 */
package br.com.mv.checkin.util;

public class Constants {
    /**
     * Health plan, kinship and person endpoints share the gateway host and the /checkin/api
     * prefix.
     */
    public static final String LIST_HEALTH_PLAN = "https://gateway.example/checkin/api/healthplans/byFilter";
    public static final String LIST_PARAMS_HEALTH_PLAN = "https://gateway.example/checkin/api/health_plan-params/byHealthPlanAnsCode?healthPlanAnsCode=";
    public static final String LIST_HEALTH_PLAN_TYPE = "https://gateway.example/checkin/api/healthplantype/byHealthPlanId/byId?health_plan_id=";
    public static final String LIST_HEALTH_PLAN_BY_CLIENT = "https://gateway.example/checkin/api/unit-healthplans/allHealthPlanByClientKey?clientKey=";
    /**
     * The user's login is appended as the last path segment.
     */
    public static final String LIST_PERSON_HEALTH_PLAN_BY_LOGIN = "https://gateway.example/checkin/api/person_health_plans/byLogin/";
    public static final String CREATE_PERSON_HEALTH_PLAN = "https://gateway.example/checkin/api/person_health_plans/create";
    public static final String UPDATE_PERSON_HEALTH_PLAN = "https://gateway.example/checkin/api/person_health_plans/update";
    /**
     * The record's identifier is expected as the appended path segment.
     */
    public static final String DELETE_PERSON_HEALTH_PLAN = "https://gateway.example/checkin/api/person_health_plans/delete/";
    public static final String UPLOAD_CARD_PHOTO = "https://gateway.example/checkin/api/person_health_plans/upload/";
    public static final String LIST_KINSHIP = "https://gateway.example/checkin/api/kinship/listAll";
    public static final String CREATE_DEPENDENT_HEALTH_PLAN = "https://gateway.example/checkin/api/person_health_plans/createDependent";
    public static final String UPDATE_PERSON_HEALTH_PLAN_DEPENDENT = "https://gateway.example/checkin/api/person_health_plans/updateDependent";

    public static final String GET_PERSON = "https://gateway.example/checkin/api/person/byLogin/";
    /**
     * Holds no port or path; OAUTH_CONTEXT starts with the port, so the two join directly without
     * a separator.
     */
    public static final String OAUTH_HOST = "https://auth.example";
    public static final String OAUTH_CONTEXT = ":9999/uaa/oauth/token";
    public static final String GATEWAY = "https://gateway.example";

    public static final String URL_PRIVATE_SCHEDULE = "https://schedule.example/rest";
    public static final int CARACTERS_CODE = 14;

    public static final int MIN_PHONE_CHARACTERS = 15;
    public static final int MIN_PASSWORD_LENGTH = 5;
    public static final int MIN_AGE = 5;
    public static final int MAX_AGE = 150;


}
