package com.baidu.location;

/**
 * Stand-in for the location SDK's address value (com.baidu.location.Address), written from its
 * caller LBSAdapter (reads the field address): the full address text of a fix.
 */
public class Address {

    public final String address;

    Address(String address) {
        this.address = address;
    }
}
