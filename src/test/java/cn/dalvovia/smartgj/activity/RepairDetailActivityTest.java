/*
 * Checks the repair report detail screen end to end under Robolectric with native graphics. A
 * small JPEG is built in memory and posted as a multipart box report through NetWorks.repair. The
 * report list is then opened, and each row tap's started intent is replayed into a new
 * RepairDetailActivity. The box report must show its photo, and tapping the photo opens a dialog
 * whose PhotoView also loads. The lock report must hide the door row.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.row;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.http.MySubscriber;
import cn.dalvovia.smartgj.http.NetWorks;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import retrofit2.Response;
import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepairDetailActivityTest {

    /** Glide hands its result over with a delay on the main looper, so the clock has to move on. */
    private static boolean loaded(ImageView view) {
        // Advancing the paused main looper by 50 ms runs the delayed delivery. Because this check
        // is polled by waitUntil, each poll moves the clock another 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return view.getDrawable() != null;
    }

    @Test
    public void showsABoxReportWithItsPhotosFromTheServerAndOpensOneFullSize() {
        signIn("engineer1", "eng123");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 64x48 ARGB bitmap compressed at quality 90 gives real JPEG bytes for the upload
        // part, so the screen has a decodable image to load later.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // A one-element array lets the anonymous subscriber set a flag that the waitUntil lambda
        // can read, since both need an effectively final reference.
        boolean[] sent = new boolean[1];
        // The form fields mark the report as coming from box 101 with door 1002. The single file
        // part is what later appears as the only row in rv_photo.
        NetWorks.repair(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("detail", "B门开着")
                .addFormDataPart("type", "BOX_MISMATCH_OPEN").addFormDataPart("origin", "BOX").addFormDataPart("doorIds", "1002")
                .addFormDataPart("boxId", "101").addFormDataPart("file_upload", "shot.jpg",
                        RequestBody.create(MediaType.parse("image/jpg"), jpeg.toByteArray())).build(),
                new MySubscriber<Response<ResponseBody>>(RuntimeEnvironment.getApplication(), false) {
                    @Override
                    public void onNext(Response<ResponseBody> r) {
                        // Only HTTP 200 counts as sent; any other code leaves the flag false, and
                        // waitUntil keeps waiting.
                        sent[0] = r.code() == 200;
                    }
                });
        waitUntil("the report sent", () -> sent[0]);

        RepairListActivity reports = Robolectric.buildActivity(RepairListActivity.class).setup().get();
        RecyclerView list = reports.findViewById(R.id.recyclerView);
        // Two rows are expected: the box report just sent, at position 0, and the lock report
        // checked at position 1.
        waitUntil("the reports", () -> list.getAdapter().getItemCount() == 2);
        RepairDetailActivity activity = detail(reports, 0);
        assertEquals("GJ0001", text(activity, R.id.tv_name));
        assertEquals("位置：东城路1号", text(activity, R.id.tv_location));
        assertEquals("1002", text(activity, R.id.tv_door));
        RecyclerView photos = activity.findViewById(R.id.rv_photo);
        // The photo count is asserted at once rather than waited for, so it must already be set
        // when setup() returns.
        assertEquals(1, photos.getAdapter().getItemCount());
        ImageView photo = row(photos, 0).findViewById(R.id.photo_iv);
        waitUntil("the photo downloaded", () -> loaded(photo));

        photo.performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        PhotoView big = full.findViewById(R.id.dialog_photo);
        waitUntil("the full-size photo", () -> loaded(big));

        RepairDetailActivity lockReport = detail(reports, 1);
        assertEquals("L0001", text(lockReport, R.id.tv_name));
        assertEquals("绑定光交箱：GJ0001", text(lockReport, R.id.tv_location));
        // The lock report's location line names its bound box instead of a street, and its door
        // row is hidden rather than shown empty.
        assertEquals(View.GONE, lockReport.findViewById(R.id.ll_door).getVisibility());
    }

    /** RepairListActivity's row tap starts the detail screen with the report as "detail". */
    private static RepairDetailActivity detail(RepairListActivity reports, int position) {
        row(reports.findViewById(R.id.recyclerView), position).performClick();
        // getNextStartedActivity consumes the recorded intent, so each call must follow its own
        // tap. The intent is then used to build and set up the real detail screen.
        return Robolectric.buildActivity(RepairDetailActivity.class, shadowOf(reports).getNextStartedActivity()).setup().get();
    }

    private static String text(RepairDetailActivity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }
}
