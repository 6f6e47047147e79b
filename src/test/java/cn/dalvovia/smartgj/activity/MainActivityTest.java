package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForStarted;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.stub.FakeCamera;
import cn.dalvovia.smartgj.zxing.CaptureActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity main(String loginId, String password) {
        signIn(loginId, password);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the right arc icon with every permission granted and GPS on; returns the scanner's intent. */
    private static ShadowActivity.IntentForResult openScanner(MainActivity main) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.tv_open_right).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void scannedQrOpensTheLockDetail() {
        MainActivity main = main("boxmanager", "box123");
        ShadowActivity.IntentForResult scan = openScanner(main);
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        FakeCamera.showQr("L0003\n");
        waitUntil("the scan", capture::isFinishing);
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Intent detail = waitForStarted(main);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("L0003", detail.getStringExtra("serial"));
        assertEquals("0", detail.getStringExtra("flag"));
    }
}
