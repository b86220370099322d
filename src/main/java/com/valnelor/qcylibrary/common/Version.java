/*
 * Reports whether the running Android system is API level 23 (Marshmallow) or newer.
 */
package com.valnelor.qcylibrary.common;

public class Version {

    public  static  boolean isMarshmallow(){
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }
}
