/*
 * The IPermissionManageService of the plugin_permission module. Its provider registers one shared
 * instance with no dependencies and no lifecycle work, and the interface declares no calls, so the
 * service only has to exist for the dispatcher and the bridge to find it by name.
 */
package com.dc.angry.plugin_permission;

import com.dc.angry.api.service.external.IPermissionManageService;

public class PermissionManageService implements IPermissionManageService {
}
