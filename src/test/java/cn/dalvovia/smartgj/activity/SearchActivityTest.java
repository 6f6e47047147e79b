/*
 * Drives the box search screen by typing into et_search and firing the search editor action, then
 * reads the result rows with boxSerials and taps them with tapBox. For an admin, searching a
 * serial fragment opens DetailActivity with that box's id and serial. A maintenance role instead
 * gets a permission toast for one box and a started screen for another.
 */
package cn.dalvovia.smartgj.activity;

import static cn.dalvovia.smartgj.AppTestSupport.boxSerials;
import static cn.dalvovia.smartgj.AppTestSupport.signIn;
import static cn.dalvovia.smartgj.AppTestSupport.tapBox;
import static cn.dalvovia.smartgj.AppTestSupport.waitForStarted;
import static cn.dalvovia.smartgj.AppTestSupport.waitForToast;
import static cn.dalvovia.smartgj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import cn.dalvovia.smartgj.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity search(String text) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.et_search);
        field.setText(text);
        // Sending IME_ACTION_SEARCH triggers the search the way the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void typedSerialFindsTheBoxesContainingItAndOpensOne() {
        signIn("admin", "admin123");
        SearchActivity search = search("0003");
        View screen = search.getWindow().getDecorView();
        // Comparing the whole list's string form ensures the fragment 0003 matches GJ0003 and no
        // other box.
        waitUntil("one result", () -> boxSerials(screen).toString().equals("[GJ0003]"));
        tapBox(screen, "GJ0003");
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("boxId"));
        assertEquals("GJ0003", detail.getStringExtra("serial"));
    }

    @Test
    public void maintenanceRolesOpenAResultOnlyAfterThePermissionCheck() {
        signIn("engineer2", "eng123");
        SearchActivity search = search("GJ000");
        View screen = search.getWindow().getDecorView();
        waitUntil("results", () -> boxSerials(screen).contains("GJ0003"));
        tapBox(screen, "GJ0001");
        waitForToast("您没有权限");
        tapBox(screen, "GJ0003");
        // waitForStarted is used instead of getNextStartedActivity because the screen starts only
        // after the permission check answers.
        assertEquals("GJ0003", waitForStarted(search).getStringExtra("serial"));
    }
}
