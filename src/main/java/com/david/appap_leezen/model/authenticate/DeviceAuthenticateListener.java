/*
 * Callbacks for no secure lock, a failed check and confirmed identity.
 */
package com.david.appap_leezen.model.authenticate;

public interface DeviceAuthenticateListener {
    void unSetAuthenticate();

    void authenticateError();

    void authenticateSuccess();
}
