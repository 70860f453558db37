package com.obneza.model;

/**
 * One row of Constant.DATA: the user whose outstanding details a screen asks for.
 */
public class OutstandingBean {

    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
