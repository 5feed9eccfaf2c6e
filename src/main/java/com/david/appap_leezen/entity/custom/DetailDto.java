/*
 * Holds one detail row as five public string fields, each with a plain getter and setter. Because
 * the fields are also public, callers can read or write them directly or through the accessors,
 * and the accessors add no checks.
 */
package com.david.appap_leezen.entity.custom;

public class DetailDto {
    /**
     * All five fields start as null. The price is kept as text, so callers must parse it before
     * doing any arithmetic.
     */
    public String service_sid, user_favorable_sid, user_favorable_cname, service_cname, price;

    public String getService_sid() {
        return service_sid;
    }

    public void setService_sid(String service_sid) {
        this.service_sid = service_sid;
    }

    public String getUser_favorable_sid() {
        return user_favorable_sid;
    }

    public void setUser_favorable_sid(String user_favorable_sid) {
        this.user_favorable_sid = user_favorable_sid;
    }

    public String getUser_favorable_cname() {
        return user_favorable_cname;
    }

    public void setUser_favorable_cname(String user_favorable_cname) {
        this.user_favorable_cname = user_favorable_cname;
    }

    public String getService_cname() {
        return service_cname;
    }

    public void setService_cname(String service_cname) {
        this.service_cname = service_cname;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
