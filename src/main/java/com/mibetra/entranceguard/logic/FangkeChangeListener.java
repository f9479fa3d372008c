/*
 * Reports through a single boolean whether a creation attempt succeeded.
 */
package com.mibetra.entranceguard.logic;

public interface FangkeChangeListener {
    public void onCreat(boolean isSuccess);
}
