/*
 * Binder that hands a bound client the Service instance it was built with, so the client can call
 * it directly.
 */
package torvevio.cartoon.dragon;

import android.app.Service;
import android.os.Binder;

final class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service s) {
        service = s;
    }

    Service getService() {
        return service;
    }
}
