/*
 * Holds one connection point as string fields, a numeric charge_type, a writable ping and a select
 * flag, with hand-written equality, hashing and text output over every field. Most fields are
 * lateinit with private or no setters, and nothing in this class assigns them. equals, hashCode
 * and toString read all of them, so each of those three throws
 * UninitializedPropertyAccessException until every lateinit field has been set. Only charge_type,
 * flag, flag_img, id, name, ping and select can be read from outside.
 */
package com.seltetix.io.bean

class ConnectionPointBean {
    /**
     * Private fields like this one are read only by equals, hashCode and toString, yet they still
     * decide equality.
     */
    private lateinit var authscheme: String
    /**
     * charge_type defaults to 0 and, as the only Int field, enters hashCode directly rather than
     * through hashCode().
     */
    var charge_type: Int = 0
        private set
    private lateinit var default_delay: String
    private lateinit var desc: String
    private lateinit var enhost: String
    private lateinit var enhostname: String
    private lateinit var enname: String
    lateinit var flag: String
        private set
    private lateinit var flag_en: String
    lateinit var flag_img: String
        private set
    private lateinit var free_max_port: String
    private lateinit var free_min_port: String
    lateinit var id: String
        private set
    lateinit var name: String
        private set
    private lateinit var sort: String
    private lateinit var state: String
    private lateinit var svip_max_port: String
    private lateinit var svip_min_port: String
    private lateinit var type: String
    private lateinit var vip_max_port: String
    private lateinit var vip_min_port: String
    /**
     * ping can be written from outside and is part of equals and hashCode, so assigning it changes
     * both results.
     */
    lateinit var ping: String
    /**
     * select starts false and is compared in equals, so toggling it changes hashCode; an instance
     * should not be changed this way while it is a key in a hash map or set.
     */
    var select: Boolean = false

    /**
     * Two instances are equal only when all 23 properties match, including the mutable ping and
     * select; strings are compared by content, not identity.
     */
    override fun equals(other: Any?): Boolean {
        // The same reference returns true before any lateinit field is read, so this case never
        // throws.
        if (this === other) return true
        if (other !is ConnectionPointBean) return false

        if (this.authscheme != other.authscheme) return false
        if (this.charge_type != other.charge_type) return false
        if (this.default_delay != other.default_delay) return false
        if (this.desc != other.desc) return false
        if (this.enhost != other.enhost) return false
        if (this.enhostname != other.enhostname) return false
        if (this.enname != other.enname) return false
        if (this.flag != other.flag) return false
        if (this.flag_en != other.flag_en) return false
        if (this.flag_img != other.flag_img) return false
        if (this.free_max_port != other.free_max_port) return false
        if (this.free_min_port != other.free_min_port) return false
        if (this.id != other.id) return false
        if (this.name != other.name) return false
        if (this.sort != other.sort) return false
        if (this.state != other.state) return false
        if (this.svip_max_port != other.svip_max_port) return false
        if (this.svip_min_port != other.svip_min_port) return false
        if (this.type != other.type) return false
        if (this.vip_max_port != other.vip_max_port) return false
        if (this.vip_min_port != other.vip_min_port) return false
        if (this.ping != other.ping) return false
        if (this.select != other.select) return false

        return true
    }

    /**
     * Folds the same fields that equals compares, in the same order, with multiplier 31, so equal
     * instances always get equal hashes; Int overflow wraps silently. Example: authscheme hashing
     * to 2 and charge_type 5 give 31*2+5 = 67 before default_delay is mixed in.
     */
    override fun hashCode(): Int {
        var result = authscheme.hashCode()
        result = 31 * result + charge_type
        result = 31 * result + default_delay.hashCode()
        result = 31 * result + desc.hashCode()
        result = 31 * result + enhost.hashCode()
        result = 31 * result + enhostname.hashCode()
        result = 31 * result + enname.hashCode()
        result = 31 * result + flag.hashCode()
        result = 31 * result + flag_en.hashCode()
        result = 31 * result + flag_img.hashCode()
        result = 31 * result + free_max_port.hashCode()
        result = 31 * result + free_min_port.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + sort.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + svip_max_port.hashCode()
        result = 31 * result + svip_min_port.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + vip_max_port.hashCode()
        result = 31 * result + vip_min_port.hashCode()
        result = 31 * result + ping.hashCode()
        // The boolean adds 1 or 0 as the last step, so two instances differing only in select have
        // hashes exactly one apart.
        result = 31 * result + if (select) 1 else 0
        return result
    }

    /**
     * Prints every field in declaration order, private ones included, so the output can show
     * values that have no public getter.
     */
    override fun toString(): String {
        return "ConnectionPointBean(authscheme=$authscheme, " +
                "charge_type=$charge_type, " +
                "default_delay=$default_delay, " +
                "desc=$desc, " +
                "enhost=$enhost, " +
                "enhostname=$enhostname, " +
                "enname=$enname, " +
                "flag=$flag, " +
                "flag_en=$flag_en, " +
                "flag_img=$flag_img, " +
                "free_max_port=$free_max_port, " +
                "free_min_port=$free_min_port, " +
                "id=$id, " +
                "name=$name, " +
                "sort=$sort, " +
                "state=$state, " +
                "svip_max_port=$svip_max_port, " +
                "svip_min_port=$svip_min_port, " +
                "type=$type, vip_max_port=$vip_max_port, " +
                "vip_min_port=$vip_min_port, " +
                "ping=$ping, " +
                "select=$select)"
    }
}
