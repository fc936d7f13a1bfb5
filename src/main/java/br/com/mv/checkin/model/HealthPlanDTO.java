package br.com.mv.checkin.model;

/**
 * One of the user's health plans as listed by login, read as PersonHealthPlanResultDTO.
 */
public class HealthPlanDTO extends PersonHealthPlanResultDTO {
}
