package com.obneza.verificatation.model;

/**
 * One row of verification data: the label (data) and what it holds (value), shown by DataAdapter.
 */
public class DataVer {

    private String data;
    private String value;

    public DataVer(String data, String value) {
        this.data = data;
        this.value = value;
    }

    public String getData() {
        return data;
    }

    public String getValue() {
        return value;
    }
}
