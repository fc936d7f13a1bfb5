package br.com.mv.checkin.controllers;

import android.app.Application;

import br.com.mv.checkin.model.ConsultationScheduleData;

/**
 * Controller for handling the consultation scheduling data
 */
public class ConsultationScheduleController extends AbstractController {
	
	private static ConsultationScheduleController INSTANCE;
	private static String patientId;

	/**
	 * Get the instance of the ConsultationScheduleController
	 * 
	 * @return ConsultationScheduleController
	 */
	public static synchronized ConsultationScheduleController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ConsultationScheduleController();
		}
		return (INSTANCE);
	}

	/**
	 * Constructor
	 */
	private ConsultationScheduleController() {
		
	}

	/**
	 * Initialize the controlller
	 * 
	 * @param accessToken
	 * @param patientId
	 */
	public void initController(String accessToken, String patientId) {
		AbstractController.accessToken = accessToken;
		ConsultationScheduleController.patientId = patientId;
	}


	/**
	 * List the medical specialties from static data
	 * 
	 * @param listener
	 * @param event 
	 */
	public void listMedicalSpecialty(IControllerListener listener, String event, Application application) {

		ConsultationScheduleData consultationScheduleData = new ConsultationScheduleData();

		listener.callbackControllerListener(event, consultationScheduleData.getStaticMedicalSpecialtyJSONArray());
	}
	
	/**
	 * List the covenants from static data
	 * 
	 * @param listener
	 * @param event 
	 */
	public void listCovenant(IControllerListener listener, String event, Application application) {

		ConsultationScheduleData consultationScheduleData = new ConsultationScheduleData();

		listener.callbackControllerListener(event, consultationScheduleData.getStaticCovenantJSONArray());
	}
	
	/**
	 * List the health plans from static data
	 * 
	 * @param listener
	 * @param event 
	 */
		public void listHealthPlan(IControllerListener listener, String event, Application application) {

			ConsultationScheduleData consultationScheduleData = new ConsultationScheduleData();

			listener.callbackControllerListener(event, consultationScheduleData.getStaticHealthPlanJSONArray());
		}
		
		
		
		/**
		 * List the unities from static data
		 * 
		 * @param listener
		 * @param event 
		 */
		public void listUnity(IControllerListener listener, String event, Application application) {

			ConsultationScheduleData consultationScheduleData = new ConsultationScheduleData();

			listener.callbackControllerListener(event, consultationScheduleData.getStaticUnityJSONArray());
		}
		
		/**
		 * List the doctors from static data
		 * 
		 * @param listener
		 * @param event 
		 */
		public void listDoctor(IControllerListener listener, String event, Application application) {

			ConsultationScheduleData consultationScheduleData = new ConsultationScheduleData();

			listener.callbackControllerListener(event, consultationScheduleData.getStaticDoctorJSONArray());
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
