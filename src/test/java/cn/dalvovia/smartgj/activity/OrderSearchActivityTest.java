package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import cn.dalvovia.smartgj.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderSearchActivityTest {

    @Test
    public void searchListsTheFirstPageOfAllOrdersAndOpensOne() {
        signIn("maintainmanager", "mm123");
        OrderSearchActivity search = Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        RecyclerView rows = search.findViewById(R.id.recyclerView);
        EditText text = search.findViewById(R.id.et_search);
        text.setText("302");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The code sends no search text: every search lists the first page of all orders.
        waitUntil("orders", () -> rows.getAdapter().getItemCount() == 3);
        row(rows, 2).findViewById(R.id.content).performClick();
        assertTrue(waitForStarted(search).getStringExtra("content").contains("GD20240520303"));
    }
}
