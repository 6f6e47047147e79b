/*
 * Presents a menu of function entries and sends each tap to its screen, with two entries gated on
 * the user's role. onCreateView reads the role string from shared preferences once, binds five
 * layouts and registers the fragment itself as their click listener. onClick then switches on the
 * tapped view's id. Because the role is read only when the view is created, a role saved later is
 * not seen until the view is rebuilt.
 */
package cn.dalvovia.smartgj.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.activity.ConditionActivity
import cn.dalvovia.smartgj.activity.EntryActivity
import cn.dalvovia.smartgj.activity.OrderListActivity
import cn.dalvovia.smartgj.activity.OrderSelectActivity
import cn.dalvovia.smartgj.activity.PermissionManagerActivity
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils

@Suppress("DEPRECATION")
class FunctionFragment : BaseFragment(), View.OnClickListener {

    private var mLlOrder: LinearLayout? = null
    private var mLlPermission: LinearLayout? = null
    private var mLinEntry: LinearLayout? = null
    private var mLinLocal: LinearLayout? = null
    private var mLinData: LinearLayout? = null
    /**
     * Raw role text from preferences. The checks below match by substring, so any stored value
     * that contains a role name anywhere passes.
     */
    private var role: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_function, container, false)
        role = SharedpreferencesUtil.getValueFromShared("role", context)
        mLlOrder = view.findViewById(R.id.ll_order_mg)
        mLlPermission = view.findViewById(R.id.ll_permission)
        mLinEntry = view.findViewById(R.id.ll_entry)
        mLinLocal = view.findViewById(R.id.ll_localList)
        mLinData = view.findViewById(R.id.ll_data)
        // All five layouts share this fragment as their listener, and onClick tells them apart by
        // view id, so these ids must match the when branches.
        mLinEntry!!.setOnClickListener(this)
        mLlOrder!!.setOnClickListener(this)
        mLinLocal!!.setOnClickListener(this)
        mLlPermission!!.setOnClickListener(this)
        mLinData!!.setOnClickListener(this)

        return view
    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.ll_order_mg -> {//工单
                startActivity(Intent(context, OrderListActivity::class.java))
            }

            R.id.ll_permission -> {//权限管理
                // Any one of three manager roles opens permission management. Every other role
                // gets only a refusal toast, and no activity is started.
                if (role.contains("superManager") || role.contains("boxManager") || role.contains("maintainManager")) {
                    startActivity(Intent(context, PermissionManagerActivity::class.java))
                } else {
                    ToastUtils.showToast("您没有管理权限的权限")
                }
            }

            R.id.ll_entry -> {//电子作业表
                // Only a role containing produceEngineer may open EntryActivity, which receives
                // flag "1" through a Bundle.
                if (role.contains("produceEngineer")) {
                    val intent = Intent(context, EntryActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("flag", "1")
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else {
                    ToastUtils.showToast("您没有此权限")
                }
            }

            R.id.ll_localList -> {//我的记录
                // The same flag key is used as in the entry branch, here with value "2" plus a box
                // extra set as plain Intent extras. No role check applies.
                val intent = Intent(context, OrderSelectActivity::class.java)
                intent.putExtra("flag", "2")
                intent.putExtra("box", "")
                startActivity(intent)
            }

            R.id.ll_data -> {//数据分析
                startActivity(Intent(context, ConditionActivity::class.java))
            }

        }
    }
}
