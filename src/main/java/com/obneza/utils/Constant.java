package com.obneza.utils;

import com.obneza.model.DataDetailsBean;
import com.obneza.model.OutstandDetailsBean;
import com.obneza.model.OutstandingBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists shared between the screens and the request managers that fill them.
 */
public class Constant {

    /** Users whose outstanding amounts can be opened; a screen gets the index of one as "P". */
    public static List<OutstandingBean> DATA = new ArrayList<>();

    /** Totals of the last outstanding-details answer (OutDetailsListRequest). */
    public static OutstandDetailsBean OUTSTAND_DETAILS = new OutstandDetailsBean();

    /** Rows of the last outstanding-details answer (OutDetailsListRequest). */
    public static List<DataDetailsBean> DATA_DETAILS = new ArrayList<>();
}
