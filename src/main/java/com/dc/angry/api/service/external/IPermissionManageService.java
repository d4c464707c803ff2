/*
 * An interface without methods; implementing it requires no behaviour at all.
 */
package com.dc.angry.api.service.external;

public interface IPermissionManageService {
}
