/*
 * Holds a district id and name; toString prints both fields.
 */
package cn.dalvovia.smartgj.bean

class DistrictsBean {


        var id: Int = 0
        var name: String? = null

        override fun toString(): String {
                return "DistrictsBean(id=$id, name=$name)"
        }


}
