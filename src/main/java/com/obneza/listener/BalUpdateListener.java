package com.obneza.listener;

import com.obneza.appsession.SessionManager;
import com.obneza.model.RechargeBean;

/** Told when the balances (or the session behind them) change. */
public interface BalUpdateListener {
    void onUpdate(SessionManager session, RechargeBean rechargeBean, String s1, String s2);
}
