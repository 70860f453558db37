package com.obneza.listener;

/** Receives a request manager's outcome: a status code and its message. */
public interface RequestListener {
    void onStatus(String status, String message);
}
