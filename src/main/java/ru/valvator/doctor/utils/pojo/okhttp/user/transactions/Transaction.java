/*
 * Describes one account transaction deserialized from JSON and picks an arrow drawable from its
 * type code. getTransactionResource compares the type string with the TYPE constants and maps it
 * to an intermediate index from 0 to 5. Indexes 0-2 return the incoming arrow, 3-5 the outgoing
 * arrow, and any other code 0. toString writes out every field in quoted form.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.transactions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.meltetra.R;

public class Transaction {

    @SerializedName("date")
    @Expose
    public String date;
    @SerializedName("sum")
    @Expose
    public String sum;
    @SerializedName("comment")
    @Expose
    public String comment;
    @SerializedName("idtransaction_type")
    @Expose
    public String idtransactionType;
    @SerializedName("id")
    @Expose
    public String id;

    /**
     * idtransactionType must be non-null, since a switch on a null String throws
     * NullPointerException. Example: "4" (RETURN_ON_ACCOUNT) sets index 1 and returns
     * arrow_money_comein. An unlisted code such as "9" leaves index -1, and the method returns 0,
     * which Android never assigns as a resource id.
     */
    public int getTransactionResource() {
        int resId = -1;
        switch (idtransactionType) {
            case TYPE.REFILL:
                resId = 0;
                break;
            case TYPE.RETURN_ON_ACCOUNT:
                resId = 1;
                break;
            case TYPE.RETURN_ON_CARD:
                resId = 2;
                break;
            case TYPE.PAY_ON_DUTY:
                resId = 3;
                break;
            case TYPE.PAY_ENROLL:
                resId = 4;
                break;
            case TYPE.BUY_PROGRAM:
                resId = 5;
                break;
        }
        // incoming money uses the "come in" arrow, spending uses the "come out" arrow
        if (resId==0||resId==1||resId==2){
            return R.drawable.arrow_money_comein;
        } else if (resId==3||resId==4||resId==5){
            return R.drawable.arrow_money_comeout;
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "Transaction{" +
                "date='" + date + '\'' +
                ", sum='" + sum + '\'' +
                ", comment='" + comment + '\'' +
                ", idtransactionType='" + idtransactionType + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    /**
     * The codes are String compile-time constants, which lets them serve as case labels in
     * getTransactionResource. Matching uses exact string equality, so "01" would not match REFILL.
     */
    public class TYPE {
        public static final String REFILL = "1";
        public static final String PAY_ON_DUTY = "2";
        public static final String PAY_ENROLL = "3";
        public static final String RETURN_ON_ACCOUNT = "4";
        public static final String RETURN_ON_CARD = "5";
        public static final String BUY_PROGRAM="6";

    }
}
