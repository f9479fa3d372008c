/*
 * Exposes the app's one custom permission name as a string constant.
 */
package com.mibetra.entranceguard;

public final class Manifest {
    public static final class permission {
        public static final String entranceguard="getui.permission.GetuiService.com.mibetra.entranceguard";
    }
}
