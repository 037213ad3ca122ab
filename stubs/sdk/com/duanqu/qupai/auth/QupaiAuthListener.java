package com.duanqu.qupai.auth;

/**
 * Stand-in for the Qupai video recording SDK's (com.duanqu.qupai) auth callback (the SDK's own
 * spelling, onAuthComplte).
 */
public interface QupaiAuthListener {
    void onAuthError(int errorCode, String message);

    void onAuthComplte(int errorCode, String message);
}
