/*
 * Serves notifications from a static array built by NotificationData instead of from the network,
 * through one instance created on first use under a synchronized getInstance.
 */
package br.com.mv.checkin.controllers;

import android.app.Application;

import br.com.mv.checkin.model.NotificationData;

/**
 * Controla as requisições relacionadas a Notificações.
 */
public class NotificationController extends AbstractController {
    private static NotificationController INSTANCE = null;
    /**
     * Static, so all instances share it; initController sets it.
     */
    private static String patientId;

    public static synchronized NotificationController getInstance() {
        if (INSTANCE == null)
            INSTANCE = new NotificationController();
        return INSTANCE;
    }

    private NotificationController() { }

    public void initController(String token, String patientId) {
        this.accessToken = token;
        NotificationController.patientId = patientId;
    }

    @Override
    public void list(IControllerListener controller, String event, Application application) {
        NotificationData notificationData = new NotificationData();
        // Calls the listener at once on the caller's thread, with no loading indicator and no HTTP
        // request.
        controller.callbackControllerListener(event, notificationData.getStaticJSONArray());
    }

}
