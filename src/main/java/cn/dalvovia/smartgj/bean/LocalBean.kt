/*
 * Pairs a serial number and MAC with a list of work-order entries, which starts empty rather than
 * null.
 */
package cn.dalvovia.smartgj.bean

class LocalBean {

    var serialNo: String? = null
    var mac: String? = null
    var workOrderBeanList: List<WorkOrderBean.ContentBean> = ArrayList()

    override fun toString(): String {
        return "LocalBean(mac=$mac, serialNo=$serialNo, workOrderBeanList=$workOrderBeanList)"
    }

}
