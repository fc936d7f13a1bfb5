package br.com.mv.checkin.controllers;

import android.app.Application;

import br.com.mv.checkin.model.ConsultationScheduleData;
import br.com.mv.checkin.model.ExamScheduleData;

/**
 * Controller for handling the exam scheduling data
 */
public class ExamScheduleController extends AbstractController {
	
	private static ExamScheduleController INSTANCE;
	private static String patientId;

	/**
	 * Get the instance of the ExamScheduleController
	 * 
	 * @return ExamScheduleController
	 */
	public static synchronized ExamScheduleController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ExamScheduleController();
		}
		return (INSTANCE);
	}

	/**
	 * Constructor
	 */
	private ExamScheduleController() {
		
	}

	/**
	 * Initialize the controlller
	 * 
	 * @param accessToken
	 * @param patientId
	 */
	public void initController(String accessToken, String patientId) {
		AbstractController.accessToken = accessToken;
		ExamScheduleController.patientId = patientId;
	}


	/**
	 * List the exams from static data
	 * 
	 * @param listener
	 * @param event 
	 */
	public void listExam(IControllerListener listener, String event, Application application) {

		ExamScheduleData examScheduleData = new ExamScheduleData();

		listener.callbackControllerListener(event, examScheduleData.getStaticExamJSONArray());
	}
	
	/**
	 * List the covenants
	 * 
	 * @param listener
	 * @param event 
	 */
	public void listCovenant(IControllerListener listener, String event, Application application) {

		ConsultationScheduleData consultationScheduleData = new ConsultationScheduleData();

		listener.callbackControllerListener(event, consultationScheduleData.getStaticCovenantJSONArray());
	}
	
	/**
	 * List the health plans
	 * 
	 * @param listener
	 * @param event 
	 */
		public void listHealthPlan(IControllerListener listener, String event, Application application) {

			ConsultationScheduleData consultationScheduleData = new ConsultationScheduleData();

			listener.callbackControllerListener(event, consultationScheduleData.getStaticHealthPlanJSONArray());
		}
		
		
		
		/**
		 * List the unities
		 * 
		 * @param listener
		 * @param event 
		 */
		public void listUnity(IControllerListener listener, String event, Application application) {

			ConsultationScheduleData consultationScheduleData = new ConsultationScheduleData();

			listener.callbackControllerListener(event, consultationScheduleData.getStaticUnityJSONArray());
		}
	/**
	 * (non-Javadoc)
	 * 
	 * @see br.com.mv.checkin.controllers.AbstractController#list(br.com.mv.checkin.controllers.IControllerListener,
	 *      java.lang.String, android.app.Application)
	 */
	@Override
	public void list(IControllerListener listener, String event, Application application) {

		ConsultationScheduleData consultationScheduleData = new ConsultationScheduleData();

		listener.callbackControllerListener(event, consultationScheduleData.getStaticJSONArray());
	}
}
