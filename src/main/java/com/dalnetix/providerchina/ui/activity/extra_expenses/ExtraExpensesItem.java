/*
 * Holds one extra-expense entry (type, comment, amount, an image as a Bitmap and as a URL, plus
 * typeCN) and makes it Parcelable, so it can travel between Android components inside an Intent or
 * Bundle.
 */
package com.dalnetix.providerchina.ui.activity.extra_expenses;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ExtraExpensesItem implements Parcelable {
    public String type;
    public String comment;
    public Bitmap bitmap;
    public String amount;
    public String imgUrl;
    public String typeCN;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order: type, comment, bitmap, amount, imgUrl, typeCN.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.comment);
        dest.writeParcelable(this.bitmap, flags);
        dest.writeString(this.amount);
        dest.writeString(this.imgUrl);
        dest.writeString(this.typeCN);
    }

    public ExtraExpensesItem() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Any change to one side
     * must be made on the other, or values land in the wrong fields.
     */
    protected ExtraExpensesItem(Parcel in) {
        this.type = in.readString();
        this.comment = in.readString();
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.amount = in.readString();
        this.imgUrl = in.readString();
        this.typeCN = in.readString();
    }

    public static final Parcelable.Creator<ExtraExpensesItem> CREATOR = new Parcelable.Creator<ExtraExpensesItem>() {
        @Override
        public ExtraExpensesItem createFromParcel(Parcel source) {
            return new ExtraExpensesItem(source);
        }

        @Override
        public ExtraExpensesItem[] newArray(int size) {
            return new ExtraExpensesItem[size];
        }
    };
}
