/*
 * Shared response fields; numbers start at -1 and strings start empty.
 */
package cn.dalvovia.smartgj.bean

open class BaseBean {


    var result: Int? = -1
    var description: String? = ""
    var status: Int? = -1
    var errorMessage: String? = ""
    var version: String? = ""
    var msg: String? = ""


}
