/*
 * Collects the inputs for a new work order and submits them. Districts and assignee accounts are
 * fetched once at creation and picked from dropdown popups. Boxes come back from BoxSelectActivity
 * as a serializable map, and the start and end times come from a picker. The chosen boxes live in
 * mList, which OrderStartAdapter shares, so every change to it is followed by notifyDataSetChanged
 * and setParams. commit checks the boxes, the demand text, the assignee and both times before
 * calling NetWorks.orderCreate.
 */
package cn.dalvovia.smartgj.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.OrderStartAdapter
import cn.dalvovia.smartgj.bean.AssingerBean
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.bean.BoxSelectBean
import cn.dalvovia.smartgj.bean.DistrictsBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils

import com.bigkoo.pickerview.TimePickerView
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.util.DensityUtil

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_order_start.*

import okhttp3.ResponseBody

import retrofit2.Response

class OrderStartActivity : BaseActivity() {
    private var orderStartAdapter: OrderStartAdapter? = null
    /**
     * Id of the chosen assignee account. It stays null until an item is picked in dropDownBoxAs,
     * and commit will not submit while it is null.
     */
    private var assingerId: Int? = null
    /**
     * Boxes chosen for the order. The adapter holds this same list object, so it is cleared and
     * refilled in place rather than reassigned.
     */
    private var mList: MutableList<BoxSelectBean>? = ArrayList()
    private var loginId: String = ""
    private var mId: String = ""
    private var role: String = ""
    /**
     * Filled by initDistrict. Until that request returns, the district dropdown opens with no
     * rows.
     */
    private var mListDistricts: MutableList<DistrictsBean>? = ArrayList()
    private var mListAssingers: MutableList<AssingerBean>? = ArrayList()
    /**
     * Accounts of every assignee flattened into one list, which is what the assignee dropdown
     * shows and indexes into.
     */
    private var mListAccounts: MutableList<AssingerBean.AccountsBean>? = ArrayList()
    /**
     * Name of the chosen account, set together with assingerId.
     */
    private var roleType: String = ""
    /**
     * Set by the district dropdown. Box selection is blocked while it is null, because the box
     * screen needs it.
     */
    private var districtId: Int? = null
    /**
     * Epoch milliseconds of the last picked start and end times. A value of 0 means not yet
     * picked, which turns off the ordering check in showTime.
     */
    private var dataStart: Long = 0
    private var dataEnd: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_start)
        setStatusBar(true, false, R.color.white)
        initView()
        initDistrict()
    }

    private fun initView() {
        // mId is later sent as the parameter of the district request.
        loginId = SharedpreferencesUtil.getValueFromShared("loginId", this)
        role = SharedpreferencesUtil.getValueFromShared("role", this)
        mId = SharedpreferencesUtil.getValueFromShared("id", this)
        rv_box.layoutManager = LinearLayoutManager(this)
        orderStartAdapter = OrderStartAdapter(mList)
        rv_box.adapter = orderStartAdapter
        tv_district.setOnClickListener {
            // The casts hold because both fields are initialised with ArrayList and are never
            // reassigned.
            dropDownBox(tv_district, mListDistricts as ArrayList<DistrictsBean>)
        }
        tv_assinger.setOnClickListener {
            dropDownBoxAs(tv_assinger, mListAccounts as ArrayList<AssingerBean.AccountsBean>)
        }
        tv_start_time.setOnClickListener {
            showTime(tv_start_time, 0)
        }
        tv_end_time.setOnClickListener {
            showTime(tv_end_time, 1)
        }
        iv_back.setOnClickListener { finish() }
        tv_box_select.setOnClickListener {
            if (districtId == null) {
                ToastUtils.showToast("请先选择片区！")
            } else {
                val intent = Intent(this, BoxSelectActivity::class.java)
                // The district id is passed as a string, and the result returns to
                // onActivityResult under request code 100.
                intent.putExtra("districtId", districtId!!.toString())
                startActivityForResult(intent, 100)
            }
        }
        orderStartAdapter!!.setDelListener(object : OrderStartAdapter.OnItemDelClick {
            override fun onClick(position: Int) {
                // After a removal, setParams shrinks the list height before the adapter is
                // refreshed.
                mList!!.removeAt(position)
                setParams()
                orderStartAdapter!!.notifyDataSetChanged()
            }
        })
        tv_commit.setOnClickListener {
            commit()
        }
    }

    /**
     * The checks run in a fixed order and show one toast for the first missing input: boxes,
     * demand text, assignee, then both times.
     */
    private fun commit() {
        if (mList!!.size == 0) {
            ToastUtils.showToast("请先选择光交箱！")
        } else if (et_demand.text.toString() == "") {
            ToastUtils.showToast("请输入用户要求！")
        } else if (assingerId == null) {
            ToastUtils.showToast("请先选择办理人！")
        } else {
            if (!roleType.contains("代维管理员") && roleType.contains("代维管理员")) {

            }

            // The picker writes "yyyy-MM-dd HH:mm", so appending ":00" below adds the seconds
            // field.
            val timeStart = tv_start_time.text.toString()
            val timeEnd = tv_end_time.text.toString()
            if (timeStart == "" || timeEnd == "") {
                ToastUtils.showToast("请选择授权时间！")
            } else {
                // Joins the box ids with commas and no trailing separator. For example, ids 3, 7
                // and 9 give "3,7,9".
                val sb = StringBuilder()
                for (i in mList!!.indices) {
                    sb.append(
                            if (i != mList!!.size - 1)
                                mList!![i].id.toString() + ","
                            else
                                mList!![i].id)
                }
                // The checked radio button picks the business code sent with the order.
                val yewuCode = if (rb_order_in.isChecked) "REPAIR" else "POLLING"
                NetWorks.orderCreate(sb.toString(), yewuCode, et_demand.text.toString(), districtId.toString(),
                        assingerId.toString(), timeStart+":00", timeEnd+":00", object : MySubscriber<Response<ResponseBody>>(this, true) {
                    override fun onNext(t: Response<ResponseBody>?) {
                        t?.let {
                            // Only HTTP 200 counts as success and closes the screen. Any other
                            // code reads BaseBean.errorMessage from the error body, and a failure
                            // while reading or parsing that body falls back to a generic toast.
                            if (it.code() == 200) {
                                ToastUtils.showToast("工单提交成功！")
                                finish()
                            } else {
                                try {
                                    val baseBean = Gson().fromJson(t.errorBody()!!.string(), BaseBean::class.java)
                                    ToastUtils.showToast(baseBean.errorMessage)
                                } catch (e: Exception) {
                                    ToastUtils.showToast("发起异常！")
                                }
                            }
                        }

                    }
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 12 for request 100 is handled. Any other result leaves the current box
        // list untouched.
        if (requestCode == 100 && resultCode == 12) {
            // A new selection replaces the old one completely instead of adding to it.
            mList!!.clear()
            // Each map key becomes a box id and each value its name. Rows appear in the map's
            // iteration order, and a null data intent throws here.
            val boxs = data?.extras!!.getSerializable("boxs") as MutableMap<String, String>
            for (box in boxs.entries) {
                val boxSelectBean = BoxSelectBean()
                boxSelectBean.id = box.key
                boxSelectBean.name = box.value
                mList!!.add(boxSelectBean)
            }
            orderStartAdapter!!.notifyDataSetChanged()
            setParams()
        }
    }


    private fun setParams() {//动态设置recyclerView最大高度
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Caps the list at four rows of 45dp. Two boxes give 90dp, six give 180dp with scrolling,
        // and zero boxes give a height of 0.
        if (mList!!.size > 4) {
            params.height = DensityUtil.dp2px((45 * 4).toFloat())
        } else {
            params.height = DensityUtil.dp2px((45 * mList!!.size).toFloat())
        }
        rv_box.layoutParams = params
    }

    /**
     * The two requests run independently and append their results. Calling this again would
     * duplicate the entries in the dropdowns.
     */
    private fun initDistrict() {
        NetWorks.district(mId, object : MySubscriber<List<DistrictsBean>>(this, false) {
            override fun onNext(t: List<DistrictsBean>?) {
                t?.let { mListDistricts!!.addAll(it) }
            }
        })
        NetWorks.assignee(object : MySubscriber<List<AssingerBean>>(this, false) {
            override fun onNext(t: List<AssingerBean>?) {
                t?.let {
                    mListAssingers!!.addAll(it)
                    if (mListAssingers!!.size != 0) {
                        for (bean in mListAssingers!!) {
                            // The accounts of all assignees are concatenated, so a dropdown
                            // position maps straight into mListAccounts.
                            mListAccounts!!.addAll(bean.accounts)
                        }
                    }
                }
            }
        })
    }

    /**
     * Shows the district names in a popup directly below the text view. Picking a row writes the
     * name into the view and stores the district id.
     */
    private fun dropDownBox(tv_districts: TextView, data: ArrayList<DistrictsBean>) {
        val view = layoutInflater.inflate(R.layout.layout_drop_down, null)
        val hierachyListView = view.findViewById<ListView>(R.id.hierachy_listview)
        val distictPw = PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        val districtData = ArrayList<String?>()
        for (bean in data) {
            // A district without a name throws here.
            districtData.add(bean.name!!)
        }
        val hierachyLvAdp = ArrayAdapter(this, R.layout.simple_spinner_item, districtData)
        hierachyListView.adapter = hierachyLvAdp
        //设置列表项的点击监听
        hierachyListView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                tv_districts.text = data[position].name
                distictPw.dismiss()
                this@OrderStartActivity.districtId = data[position].id
            }
        }

        // The popup is not focusable but is outside-touchable and has a background drawable, so a
        // tap outside it dismisses it.
        distictPw.isFocusable = false
        distictPw.isTouchable = true
        distictPw.width = tv_districts.width
        // The popup height is half the anchor's width. A 600px-wide view gives a 300px-high list.
        distictPw.height = tv_districts.width / 2
        distictPw.isOutsideTouchable = true
        distictPw.contentView = view
        distictPw.setBackgroundDrawable(BitmapDrawable())
        distictPw.showAsDropDown(tv_districts)

        // Tapping the popup's root view outside the list also closes it.
        view.setOnClickListener {
            if (distictPw.isShowing) {
                distictPw.dismiss()
            }
        }
    }

    /**
     * which chooses the timestamp the pick updates: 0 for the start time and anything else for the
     * end time.
     */
    private fun showTime(timeView: TextView, which: Int) {
        val pvTime = TimePickerView.Builder(this, TimePickerView.OnTimeSelectListener { date, v ->
            val kept = if (which == 0) dataStart else dataEnd
            if (which == 0) {
                dataStart = date.time
            } else {
                dataEnd = date.time
            }

            val time = SimpleDateFormat("yyyy-MM-dd HH:mm").format(date)
            // The timestamp is stored before the check; a rejected pick puts back the value it
            // replaced, so dataStart and dataEnd match the text views. For example, with a start
            // of 10:00, picking an end of 09:00 shows the toast and leaves the end unchanged.
            if (dataStart != 0L && dataEnd != 0L) {
                if (compareDate(dataStart, dataEnd) == 1) {//判断起始时间是否晚于结束时间
                    ToastUtils.showToast("起始时间不可以晚于结束时间！")
                    if (which == 0) dataStart = kept else dataEnd = kept
                } else {
                    timeView.text = time
                }
            } else {
                timeView.text = time
            }
        }).setContentSize(14).setTitleSize(16).setType(booleanArrayOf(true, true, true, true, true, false)).build()//显示类型，年月日时分
        // The picker always opens at the current time, not at the value already shown.
        pvTime.setDate(Calendar.getInstance())
        pvTime.show()
    }


    /**
     * Returns 1 when the start is later, -1 when it is earlier and 0 when they are equal. For
     * example, (5000, 3000) returns 1.
     */
    private fun compareDate(dateStart: Long, dateEnd: Long): Int {//比较两个时间戳大小
        return if (dateStart > dateEnd) {
            1
        } else if (dateStart < dateEnd) {
            -1
        } else {
            0
        }
    }

    /**
     * Works like dropDownBox but lists account names and stores the chosen account's id and name.
     */
    private fun dropDownBoxAs(textView: TextView, data: ArrayList<AssingerBean.AccountsBean>) {

        val view = layoutInflater.inflate(R.layout.layout_drop_down, null)
        val hierachyListView = view.findViewById<ListView>(R.id.hierachy_listview)
        val popupWindow = PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        val accountNames = ArrayList<String?>()
        for (bean in data) {
            accountNames.add(bean.name)
        }
        val hierachyLvAdp = ArrayAdapter(this, R.layout.simple_spinner_item, accountNames)
        hierachyListView.adapter = hierachyLvAdp
        //设置列表项的点击监听
        hierachyListView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                textView.text = data[position].name
                popupWindow.dismiss()
                this@OrderStartActivity.assingerId = data[position].id
                // The position indexes mListAccounts, which is the same list passed in as data, so
                // the name matches the chosen row.
                roleType = mListAccounts!![position].name

            }
        }

        popupWindow.isFocusable = false
        popupWindow.isTouchable = true
        popupWindow.width = textView.width
        popupWindow.height = textView.width / 2
        popupWindow.isOutsideTouchable = true
        popupWindow.contentView = view
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.showAsDropDown(textView)

        view.setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }
    }

}
