/*
 * Holds one district's id, name and serial number; id defaults to zero.
 */
package cn.dalvovia.smartgj.bean

class DistrictBean {

    var id: Int = 0
    var name: String? = null
    var serialNo: String? = null

}
