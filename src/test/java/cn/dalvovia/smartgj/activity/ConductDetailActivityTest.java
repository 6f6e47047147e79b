package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.orderDetailIntent;
import static cn.dalvovia.smartgj.AppTestSupport.row;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.waitForStarted;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.http.MySubscriber;
import cn.dalvovia.smartgj.http.NetWorks;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ConductDetailActivityTest {

    @Test
    public void showsTheNoteAndPhotosOfAHandlingStep() {
        signIn("engineer2", "eng123");
        RequestBody photo = RequestBody.create(MediaType.parse("image/*"), new byte[] {1, 2, 3});
        int[] code = {0};
        NetWorks.complete(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("workOrder.id", "302")
                .addFormDataPart("detail", "已更换锁具").addFormDataPart("file_upload", "a.jpg", photo)
                .addFormDataPart("file_upload", "b.jpg", photo).build(),
                new MySubscriber<Response<ResponseBody>>(RuntimeEnvironment.getApplication(), false) {
                    @Override
                    public void onNext(Response<ResponseBody> r) {
                        code[0] = r.code();
                    }
                });
        waitUntil("order handled", () -> code[0] == 200);

        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, orderDetailIntent(0)).setup().get();
        row(detail.findViewById(R.id.rv_time_line), 0).findViewById(R.id.bt_detail).performClick();
        ConductDetailActivity conduct = Robolectric.buildActivity(ConductDetailActivity.class, waitForStarted(detail)).setup().get();
        assertEquals("周工", conduct.<TextView>findViewById(R.id.tv_addr).getText().toString());
        assertEquals("已更换锁具", conduct.<TextView>findViewById(R.id.tv_demand).getText().toString());
        assertEquals(2, conduct.<RecyclerView>findViewById(R.id.rv_picture).getAdapter().getItemCount());
    }
}
