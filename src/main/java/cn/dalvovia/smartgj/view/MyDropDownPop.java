/*
 * PopupWindow that lists strings under a TextView and copies the tapped string into that TextView.
 * All of its work, including showing itself as a drop-down below tv, happens in the constructor,
 * so creating an instance displays it.
 */
package cn.dalvovia.smartgj.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dalvovia.smartgj.R;

import java.util.ArrayList;

public class MyDropDownPop  extends PopupWindow {
    private ArrayList<String> mList;
    private Context mContext;
    private TextView textView;

    public ArrayList getList() {
        return mList;
    }

    /**
     * Only mList changes here; the adapter and the click handler keep using the list passed to the
     * constructor.
     */
    public void setList(ArrayList list) {
        mList = list;
    }

    public MyDropDownPop(Context context, ArrayList<String> list, Context mContext, TextView tv) {
        super(context);
        this.mList = list;
        this.mContext = mContext;
        this.textView = tv;
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_drop_down, null);
        ListView listView = (ListView) view.findViewById(R.id.hierachy_listview);
        ArrayAdapter<String> hierachyLvAdp = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, list);
        listView.setAdapter(hierachyLvAdp);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen entry replaces the TextView's text, and the popup closes.
                textView.setText(list.get(position).toString());
                dismiss();
            }
        });
        //设置Popwindow的弹出窗体的宽
        this.setFocusable(false);
        this.setTouchable(true);
        // The size comes from tv, so tv must already be laid out. For example, a 400-pixel-wide
        // view gives a popup 400 wide and 200 high.
        this.setWidth(tv.getWidth());
        this.setHeight(tv.getWidth() / 2);
        this.setOutsideTouchable(true);
        this.setContentView(view);
        // The non-null background works with setOutsideTouchable so that a tap outside closes the
        // popup.
        this.setBackgroundDrawable(new BitmapDrawable());
        // A newly built popup is not showing yet, so this path shows it below tv.
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(tv);
        }
    }
}
