/*
 * Immutable record built by MyApplication.set_discount_coupon from the user prefs and read by the
 * discount popup; all three values are fixed at construction.
 */
package models;

import java.util.Date;

/** A discount coupon: its code, its amount in rupees and when it expires. */
public class Coupon {
    private final String code;
    private final int amount;
    private final Date expiry;

    public Coupon(String code, int amount, Date expiry) {
        this.code = code;
        this.amount = amount;
        this.expiry = expiry;
    }

    public String getCode() {
        return code;
    }

    public int getAmount() {
        return amount;
    }

    public Date getExpiry() {
        return expiry;
    }
}
