/*
 * Describes this device for registration: the Firebase instance token as deviceKey, the user's
 * login, and fixed operating-system and product labels. All values are set in the constructor and
 * can be replaced through setters. It is Serializable, so it can be passed as a serialized object.
 */
package br.com.mv.checkin.model;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.Serializable;

public class Device implements Serializable {

    private String deviceKey;
    private String login;
    private String operationSystem;
    private String product;

    public Device(final String login)
    {
       // The token is read once at construction. A later refresh seen by onTokenRefresh does not
       // update an existing Device. getToken can return null if no token has been issued yet.
       this.deviceKey = FirebaseInstanceId.getInstance().getToken();
       this.login = login;
       this.operationSystem = "ANDROID";
       this.product = "CHECKIN";
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getOperationSystem() {
        return operationSystem;
    }

    public void setOperationSystem(String operationSystem) {
        this.operationSystem = operationSystem;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }
}
