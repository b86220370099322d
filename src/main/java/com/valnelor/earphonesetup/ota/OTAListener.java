package com.valnelor.earphonesetup.ota;

/**
 * What a firmware update reports to its screen. Callbacks may come from any thread.
 */
public interface OTAListener {
    /**
     * A message the user should see; the update goes on.
     */
    void onInportantInfo(String info);

    void onStartOTA();

    /**
     * The update ended; result is the string id of what to tell the user.
     */
    void onFinishOTA(int result);

    void onProgressChange(int percent);

    /**
     * code 0 no image, 1 a precondition failed, 2 flashing failed, -1 the file could not be read,
     * -10 the earphone's link could not be opened.
     */
    void onError(int code, String msg);

    /**
     * The link to the earphone is up: the screen may prepare the firmware file.
     */
    void onSPPConnected();

    /**
     * The serial link could not be opened; updateAsked 1 asks to start the update on another link.
     */
    void onSPPConnectFail(int updateAsked);
}
