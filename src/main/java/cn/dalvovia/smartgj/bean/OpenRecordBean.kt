/*
 * Models one page of open and close records. Each entry links a box, a lock and an account through
 * nested beans and holds four time strings for lock and box opening and closing. Unlike NoteBean,
 * content starts null, and none of these types define toString.
 */
package cn.dalvovia.smartgj.bean

import java.util.ArrayList

class OpenRecordBean {

    var totalElements: Int = 0
    var totalPages: Int = 0
    var number: Int = 0
    var content: ArrayList<ContentBean>? = null

    class ContentBean {

        var id: Int = 0
        var box: BoxBean? = null
        var lock: LockBean? = null
        var account: AccountBean? = null
        var lockOpenTime: String? = null
        var boxOpenTime: String? = null
        var lockCloseTime: String? = null
        var boxCloseTime: String? = null

        class BoxBean {

            var id: Int = 0
            var serialNo: String? = null
        }

        class LockBean {

            var id: Int = 0
            var serialNo: String? = null
            var lockType: String? = null
        }

        class AccountBean {

            var id: Int = 0
            var name: String? = null
            var loginId: String? = null
            var tel: String? = null
        }
    }
}
