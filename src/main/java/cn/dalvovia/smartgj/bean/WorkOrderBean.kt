/*
 * Holds one result of work orders: three integer counters that start at zero plus a list of
 * ContentBean records. Each record nests applicant, box, district and work-detail records.
 * getStatus and getOrderTypeMy turn incoming codes into display labels and write the label back
 * into the record's own field.
 */
package cn.dalvovia.smartgj.bean

import cn.dalvovia.smartgj.util.Utils

class WorkOrderBean(content: List<ContentBean>?) {
    var number = 0
    var totalElements = 0
    var totalPages = 0
    /**
     * Declared without an initializer; the init block fills it from the constructor argument.
     */
    var content: List<ContentBean>?

    open class ContentBean(
        var openType: String?, var id: Int, var name: String?, var createDate: String?, var applicant: ApplicantBean?, var box: BoxBean?, var district: DistrictBeanX?,
        var orderType: String?, var demand: String?, var finishDate: String?, var status: String?,
        var startTime: String?, var endTime: String?, var workDetails: List<WorkDetailsBean>?
    ) {
        // Default to an empty string and null rather than coming from the constructor.
        var detail: String? = ""
        var locationImage: List<String>? = null
        // The decision uses the argument, not the stored status, and the label replaces
        // this.status. Any other argument returns the stored value unchanged. Example: "RUNTIME"
        // with an endTime one hour in the past yields the first label.
        fun getStatus(status: String): String? {
            // Parsed with a fixed pattern and compared as a number against the current epoch
            // milliseconds, so a time equal to now counts as running.
            val endTimes = Utils.getStringToDate(endTime, "yyyy-MM-dd HH:mm:ss")
            val currentTimes = System.currentTimeMillis()
            if ("RUNTIME" == status) {
                this.status = if (endTimes < currentTimes) "已过期" else "进行中"
            } else if ("FINISHED" == status) {
                this.status = "已完成"
            }
            return this.status
        }

        // Unmatched codes leave orderType untouched, so a repeat call on a mapped label returns
        // that label again.
        fun getOrderTypeMy(orderType: String): String? {
            when (orderType) {
                "POLLING" -> this.orderType = "巡检"
                "INSTALL" -> this.orderType = "安装"
                "REPAIR" -> this.orderType = "维护"
            }
            return this.orderType
        }

        override fun toString(): String {
            return "ContentBean(openType=$openType, id=$id, name=$name, createDate=$createDate, applicant=$applicant, box=$box, district=$district, orderType=$orderType, demand=$demand, detail=$detail, locationImage=$locationImage, finishDate=$finishDate, status=$status, startTime=$startTime, endTime=$endTime, workDetails=$workDetails)"
        }

        class ApplicantBean(var id: Int, var name: String?, var loginId: String?) {

            override fun toString(): String {
                return "ApplicantBean(id=$id, name=$name, loginId=$loginId)"
            }

        }

        class BoxBean(var id: Int, var serialNo: String?, var district: DistrictBean?) {

            override fun toString(): String {
                return "BoxBean(id=$id, serialNo=$serialNo, district=$district)"
            }

            class DistrictBean(var id: Int, var name: String?)
        }

        class DistrictBeanX(var id: Int, var name: String?) {

            override fun toString(): String {
                return "DistrictBeanX(id=$id, name=$name)"
            }
        }

        // detail, handleType and fileUrls fall back to empty strings when omitted; files has no
        // default.
        class WorkDetailsBean(var id: Int, var assignee: AssigneeBean?, var operator: AssigneeBean?, var workTime: String?, var detail: String? = "", var handleType: String? = "",
                              var files: List<String>?,var fileUrls: String = "") {

            override fun toString(): String {
                return "WorkDetailsBean(id=$id, assignee=$assignee, operator=$operator, workTime=$workTime, detail=$detail, handleType=$handleType, files=$files, fileUrls='$fileUrls')"
            }

            class AssigneeBean {
                var id = 0
                var name: String? = null
                var loginId: String? = null

                override fun toString(): String {
                    return "AssigneeBean(id=$id, name=$name, loginId=$loginId)"
                }
            }
        }

    }

    init {
        this.content = content
    }
}
