/*
 * Holds one subscription package as string fields plus a writable select flag, with hand-written
 * equality, hashing and text output over all of them. Only package_desc, package_name, package_no
 * and price_desc can be read from outside. The rest are private lateinit fields that nothing in
 * the class assigns, and they matter only through equals, hashCode and toString. Those three
 * methods read every lateinit field, so each throws UninitializedPropertyAccessException until all
 * of them are set.
 */
package com.seltetix.io.bean

class VipPackageBean {
    private lateinit var addtime: String
    private lateinit var appid: String
    private lateinit var auto_renew: String
    private lateinit var cycle: String
    /**
     * first_price and normal_price are Strings, so equals compares their text, and "9.9" and
     * "9.90" count as different prices.
     */
    private lateinit var first_price: String
    private lateinit var iap_package_no: String
    private lateinit var id: String
    private lateinit var normal_price: String
    /**
     * These four fields have public getters but private setters, so outside code can read them but
     * never replace them.
     */
    lateinit var package_desc: String
        private set
    lateinit var package_name: String
        private set
    lateinit var package_no: String
        private set
    lateinit var price_desc: String
        private set
    private lateinit var sort: String
    private lateinit var state: String
    private lateinit var supply_alipay_pc: String
    private lateinit var supply_alipay_wap: String
    private lateinit var supply_iap: String
    private lateinit var supply_wx_pc: String
    private lateinit var supply_wx_wap: String
    private lateinit var version: String
    /**
     * select starts false and takes part in equals and hashCode, so changing it alters both; do
     * not toggle it on an instance stored as a hash map key or set element.
     */
    var select: Boolean = false

    /**
     * Two packages are equal only when all 21 properties match, including select, so the same
     * package selected and unselected compares unequal.
     */
    override fun  equals(other: Any?): Boolean{
        // Identity returns true before any lateinit field is read, so comparing an instance with
        // itself never throws.
        if (this === other) return true
        if (other !is VipPackageBean) return false

        if (this.addtime != other.addtime) return false
        if (this.appid != other.appid) return false
        if (this.auto_renew != other.auto_renew) return false
        if (this.cycle != other.cycle) return false
        if (this.first_price != other.first_price) return false
        if (this.iap_package_no != other.iap_package_no) return false
        if (this.id != other.id) return false
        if (this.normal_price != other.normal_price) return false
        if (this.package_desc != other.package_desc) return false
        if (this.package_name != other.package_name) return false
        if (this.package_no != other.package_no) return false
        if (this.price_desc != other.price_desc) return false
        if (this.sort != other.sort) return false
        if (this.state != other.state) return false
        if (this.supply_alipay_pc != other.supply_alipay_pc) return false
        if (this.supply_alipay_wap != other.supply_alipay_wap) return false
        if (this.supply_iap != other.supply_iap) return false
        if (this.supply_wx_pc != other.supply_wx_pc) return false
        if (this.supply_wx_wap != other.supply_wx_wap) return false
        if (this.version != other.version) return false
        if (this.select != other.select) return false

        return true
    }

    /**
     * Mixes the same 21 properties that equals checks, in the same order, with multiplier 31, so
     * equal packages hash alike; overflow wraps silently. Example: addtime hashing to 1 and appid
     * hashing to 4 give 31*1+4 = 35 before auto_renew is added.
     */
    override fun hashCode(): Int {
        var result = addtime.hashCode()
        result = 31 * result + appid.hashCode()
        result = 31 * result + auto_renew.hashCode()
        result = 31 * result + cycle.hashCode()
        result = 31 * result + first_price.hashCode()
        result = 31 * result + iap_package_no.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + normal_price.hashCode()
        result = 31 * result + package_desc.hashCode()
        result = 31 * result + package_name.hashCode()
        result = 31 * result + package_no.hashCode()
        result = 31 * result + price_desc.hashCode()
        result = 31 * result + sort.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + supply_alipay_pc.hashCode()
        result = 31 * result + supply_alipay_wap.hashCode()
        result = 31 * result + supply_iap.hashCode()
        result = 31 * result + supply_wx_pc.hashCode()
        result = 31 * result + supply_wx_wap.hashCode()
        result = 31 * result + version.hashCode()
        // select adds 1 or 0 as the last term, so two packages differing only in selection have
        // hashes one apart.
        result = 31 * result + if (select) 1 else 0
        return result
    }

    /**
     * Lists every field in declaration order, private ones included, ending with select.
     */
    override fun toString(): String {
        return "VipPackageBean(addtime=$addtime, " +
                "appid=$appid, " +
                "auto_renew=$auto_renew, " +
                "cycle=$cycle, " +
                "first_price=$first_price, " +
                "iap_package_no=$iap_package_no, " +
                "id=$id, " +
                "normal_price=$normal_price, " +
                "package_desc=$package_desc, " +
                "package_name=$package_name, " +
                "package_no=$package_no, " +
                "price_desc=$price_desc, " +
                "sort=$sort, " +
                "state=$state, " +
                "supply_alipay_pc=$supply_alipay_pc, " +
                "supply_alipay_wap=$supply_alipay_wap, " +
                "supply_iap=$supply_iap, " +
                "supply_wx_pc=$supply_wx_pc, " +
                "supply_wx_wap=$supply_wx_wap, " +
                "version=$version, " +
                "select=$select)"
    }


}
