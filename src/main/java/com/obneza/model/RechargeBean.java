package com.obneza.model;

/** A recharge passed along with a balance update (BalUpdateListener); the callers here pass null. */
public class RechargeBean {
}
