/*
 * Models one page of inbox messages as totals, a page number and the page's entries. Each entry
 * carries a sender and a recipient, each with an id, name and login id, plus send time, text,
 * title, type and status, all held as strings. toString is defined at every level, so printing a
 * page prints every nested message.
 */
package cn.dalvovia.smartgj.bean

/**
 * 短信收件箱接口
 */
class NoteBean {

    var totalElements: Int = 0
    var totalPages: Int = 0
    var number: Int = 0
    /**
     * Starts as an empty list but is nullable.
     */
    var content: List<ContentBean>? = ArrayList()

    override fun toString(): String {
        return "NoteBean(totalElements=$totalElements, totalPages=$totalPages, number=$number, content=$content)"
    }


    class ContentBean {

        var id: Int = 0
        var from: FromBean? = null
        var to: ToBean? = null
        var sendTime: String? = null
        var content: String? = null
        var title: String? = null
        var messageType: String? = null
        var messageStatus: String? = null

        override fun toString(): String {
            return "ContentBean(id=$id, from=$from, to=$to, sendTime=$sendTime, content=$content, title=$title, messageType=$messageType, messageStatus=$messageStatus)"
        }


        class FromBean {

            var id: Int = 0
            var name: String? = null
            var loginId: String? = null

            override fun toString(): String {
                return "FromBean(id=$id, name=$name, loginId=$loginId)"
            }

        }

        class ToBean {

            var id: Int = 0
            var name: String? = null
            var loginId: String? = null

            override fun toString(): String {
                return "ToBean(id=$id, name=$name, loginId=$loginId)"
            }

        }
    }
}
