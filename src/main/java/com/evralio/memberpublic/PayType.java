/*
 * Two payment channels, each carrying a fixed integer code returned by value().
 */
package com.evralio.memberpublic;

public enum  PayType {

    WX_PAY(1001),ALI_PAY(1002);



    PayType(int v) {
        this._value = v;
    }


    public int value() {
        return this._value;
    }


    private int _value;

    }
