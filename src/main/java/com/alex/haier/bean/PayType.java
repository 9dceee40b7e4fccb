/*
 * Holds one payment option's id, image, name, app id, priority and discount, all set by the single
 * constructor. Only the name also has a setter.
 */
package com.alex.haier.bean;

public class PayType {
    public int typeId;
    public String images;
    public String payname;
    public int app_id;
    public  int priority;
    public  double   discount;

    public PayType(int typeId, String images, String payname, int app_id, int priority, double discount) {
        this.typeId = typeId;
        this.images=images;
        this.payname = payname;
        this.app_id = app_id;
        this.priority = priority;
        this.discount = discount;
    }

    public double getDiscount() {
        return discount;
    }


    public String getPayname() {
        return payname;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    @Override
    public String toString() {
        // The payname field appears under the label name in this text.
        return "PayType{" +
                "typeId=" + typeId +
                ", images='" + images + '\'' +
                ", name='" + payname + '\'' +
                ", app_id=" + app_id +
                ", priority=" + priority +
                ", discount=" + discount +
                '}';
    }
}
