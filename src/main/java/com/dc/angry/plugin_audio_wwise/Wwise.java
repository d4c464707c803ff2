/*
 * The IWwise service of the plugin_audio_wwise module. Its provider registers one shared instance
 * and injects the Android service into mAndroidService; it has no config and no lifecycle work,
 * and the interface declares no calls, so the service only has to exist for the dispatcher and
 * the bridge to find it by name.
 */
package com.dc.angry.plugin_audio_wwise;

import com.dc.angry.api.service.external.IWwise;
import com.dc.angry.api.service.internal.IAndroidService;

public class Wwise implements IWwise {

    public IAndroidService mAndroidService;
}
