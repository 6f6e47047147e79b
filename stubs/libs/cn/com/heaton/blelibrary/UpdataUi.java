/*
 * Stands in for the BLE library's UpdataUi callback (cn.com.heaton.blelibrary, no registry serves it): it
 * receives, from BluetoothLeService, the text the connected lock has sent.
 */
package cn.com.heaton.blelibrary;

public interface UpdataUi {
    void update(String str);
}
