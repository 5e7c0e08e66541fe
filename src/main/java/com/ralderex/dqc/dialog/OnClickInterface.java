/*
 * Callback that a dialog choice runs on click, before the dialog is dismissed.
 */
package com.ralderex.dqc.dialog;

/**
 * dialog回调
 */
public interface OnClickInterface {
    void onClick();
}
