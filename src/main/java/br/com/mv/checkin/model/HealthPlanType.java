package br.com.mv.checkin.model;

/**
 * The plan type record of HealthPlanTypeData (name, ansCode, healthPlanId, id), under the name
 * PersonHealthPlanResultDTO uses.
 */
public class HealthPlanType extends HealthPlanTypeData {
}
