/*
 * Stands in for the BLE library's BluetoothLeService (cn.com.heaton.blelibrary, no registry serves it): a
 * bound Service that hands the text received from the connected lock (its notifications, decoded as UTF-8
 * and collected since the connection opened) to the UpdataUi set on it, again after each notification.
 */
package cn.com.heaton.blelibrary.ble;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.com.heaton.blelibrary.UpdataUi;

public class BluetoothLeService extends Service {

    /** Text received over the current connection; Ble writes it on the main thread. */
    private static final StringBuilder sReceived = new StringBuilder();
    private static BluetoothLeService sRunning;

    private final LocalBinder mBinder = new LocalBinder();
    private UpdataUi mUpdataUi;

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        sRunning = null;
        super.onDestroy();
    }

    /** Sets the receiver of the text; it gets the text received so far at once, if there is any. */
    public void setUpdataUi(UpdataUi updataUi) {
        mUpdataUi = updataUi;
        if (updataUi != null && sReceived.length() > 0) {
            updataUi.update(sReceived.toString());
        }
    }

    static void clearReceived() {
        sReceived.setLength(0);
    }

    static void received(String text) {
        sReceived.append(text);
        if (sRunning != null && sRunning.mUpdataUi != null) {
            sRunning.mUpdataUi.update(sReceived.toString());
        }
    }

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }
}
