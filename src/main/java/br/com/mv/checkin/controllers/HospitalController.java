/*
 * Declares a controller that adds no members to those it inherits.
 */
package br.com.mv.checkin.controllers;

public class HospitalController extends AbstractController {

}
