/*
 * Callback that hands its implementer a Door that was found.
 */
package com.mibetra.entranceguard.ibe;

import com.mibetra.entranceguard.model.Door;

public interface BLESearchListener {

    public void onHas(Door doors);
    
}
