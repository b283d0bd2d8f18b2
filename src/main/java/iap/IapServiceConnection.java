/*
 * Stores the bound IAP service on the shared client and reports one IapResult to the client's
 * callback: code 6 if no connector is obtained, otherwise the outcome of calling the connector
 * with IapClient.initRequest.
 */
package iap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.sec.android.iap.IAPConnector;

import result.IapResult;
import util.IapLogger;

public class IapServiceConnection implements ServiceConnection {

    public final IapClient client;

    public IapServiceConnection(IapClient client) {
        this.client = client;
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Bundle result;
        int responseCode;
        int statusCode;
        String msg;

        // Stub.asInterface yields null for a null binder.
        client.connector = IAPConnector.Stub.asInterface(service);
        if (client.connector == null) {
            client.callback.onResult(new IapResult(6, "IAP service bind failed"));
        }
        else {
            // Error code 6 is reported unless the service confirms a successful init
            responseCode = 6;
            msg = "Init IAP service failed";
            try {
                result = client.connector.a(IapClient.initRequest);
            } catch (RemoteException e) {
                // A remote failure counts like a missing bundle, giving code 6 with the default
                // message.
                result = null;
            }
            if(result != null) {
                statusCode = result.getInt("STATUS_CODE");
                IapLogger.log("Init IAP connection status code: ", statusCode);
                // This is read even when the status is 0, and is null if the bundle lacks the key.
                msg = result.getString("ERROR_STRING");
                // Only status 0 maps to response code 0; for example, status 3 still reports 6.
                if (statusCode == 0) {
                    responseCode = 0;
                }
            }
            client.callback.onResult(new IapResult(responseCode, msg));
        }
    }
}
