/*
 * Holds a logged-in account with its id, name, login id, roles and districts. Each role wraps a
 * role type that has a code and a name. The nested DistrictsBean has the same fields as the
 * top-level one in this package but is a separate type. Both lists start empty but are declared
 * nullable.
 */
package cn.dalvovia.smartgj.bean

class LoginBean {

    var id: Int = 0
    var name: String? = null
    var loginId: String? = null
    var roles: List<RolesBean>? = ArrayList()
    var districts: List<DistrictsBean>? = ArrayList()

    override fun toString(): String {
        return "LoginBean(id=$id, name=$name, loginId=$loginId, roles=$roles, districts=$districts)"
    }


    class RolesBean {

        var id: Int = 0
        var roleType: RoleTypeBean? = null

        override fun toString(): String {
            return "RolesBean(id=$id, roleType=$roleType)"
        }


        class RoleTypeBean {

            var code: String? = null
            var name: String? = null

            override fun toString(): String {
                return "RoleTypeBean(code=$code, name=$name)"
            }

        }
    }

    class DistrictsBean {

        var id: Int = 0
        var name: String? = null

        override fun toString(): String {
                return "DistrictsBean(id=$id, name=$name)"
        }


    }
}
