/*
 * Callback receiving an upload's result text and its health plan id.
 */
package br.com.mv.checkin.util;

public interface IUploadImageTaskListener {
    void uploadTaskFinish(String result, String personHealthPlanId);
}
