package com.torreren.bayprocessor.slee.common;

import java.io.Serializable;

public class Address implements Serializable {
    
    private String addressName = null;
    private char type = '\u0000';

    public Address( String address, char type ) {
        addressName = address;
        this.type = type;
    }
    
    public String getName() {
        return addressName;
    }

    public char getType() {
        return type;
    }
    
}
