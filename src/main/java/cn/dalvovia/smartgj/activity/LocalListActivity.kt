/*
 * Shows the locally stored tasks for the logged-in user in a RecyclerView. initView runs once in
 * onCreate, reads the login id and installs the adapter over mList. onResume then reloads the JSON
 * list saved under that id and refreshes the adapter on every return to the screen, so initView
 * must run before it.
 */
package cn.dalvovia.smartgj.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.LocalListAdapter
import cn.dalvovia.smartgj.bean.LocalListBean
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class LocalListActivity : BaseActivity() {


    private var taskListAdapter: LocalListAdapter? = null
    private var loginId: String? = null
    /**
     * The adapter holds this same list instance, so the list is cleared and refilled in place
     * rather than replaced.
     */
    private val mList = ArrayList<LocalListBean>()
    private var localList: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_list)
        initView()
    }

    override fun onResume() {
        super.onResume()
        mList.clear()
        // When nothing is stored, the default "[]" parses to an empty list, so the screen shows no
        // rows.
        localList = SharedpreferencesUtil.getValueFromSharedMy(loginId, this, "[]")
        Logger.e("sfy", "localList=$localList")
        val gson = Gson()
        //type其实是获取具体对象的实际类型
        val type = object : TypeToken<ArrayList<LocalListBean>>() {

        }.type

        val savedTasks = gson.fromJson<ArrayList<LocalListBean>>(localList, type)

        mList.addAll(savedTasks)

        taskListAdapter!!.notifyDataSetChanged()
    }

    private fun initView() {

        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        setTool(toolbar, 1)
        findViewById<TextView>(R.id.toolbar_title).text = "本地任务列表"
        setStatusBar(true, true, R.color.white)
        loginId = SharedpreferencesUtil.getValueFromSharedMy("loginId", this, "")
        findViewById<RecyclerView>(R.id.rv_task_list).layoutManager = LinearLayoutManager(this)
        taskListAdapter = LocalListAdapter(mList)
        findViewById<RecyclerView>(R.id.rv_task_list).adapter = taskListAdapter
        taskListAdapter!!.setListener(object : LocalListAdapter.OnItemClick {
            override fun onClick(position: Int) {

            }
        })

    }


}
