package com.alex.haier.listeners;

/** The game's pay listener: 0 paid, 1 not paid, 2 failed. */
public interface payListener {
    void onPayResult(int code);
}
