/*
 * Holds an engineer's id, name and login id; toString wraps both strings in quotes, so a null name
 * prints as 'null'.
 */
package cn.dalvovia.smartgj.bean

class FindEngineerBean {

    var id: Int = 0
    var name: String? = null
    var loginId: String? = null

    override fun toString(): String {
        return "FindEngineerBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", loginId='" + loginId + '\'' +
                '}'
    }
}
