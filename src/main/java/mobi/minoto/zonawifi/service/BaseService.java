/*
 * Base started service that refuses binding by always returning null from onBind.
 */
package mobi.minoto.zonawifi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaseService extends Service{

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
