/*
 * Keeps the player's role and customer-service info in default preferences as JSON, under
 * "user_role_info" and "user_faq_info". cacheRoleInfo stores the role and merges its non-empty
 * fields into any stored customer info. getCachedCustomerInfo falls back to building customer info
 * from the cached role when none is stored. A stored string that fails to parse is logged and its
 * key is reset to empty.
 */
package com.dc.angry.inner.service.internal;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.external.ICustomerService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.IGameInfoCacheService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

/**
 * 游戏相关信息上报存储的service
 *
 */
@ServiceProvider(value = IGameInfoCacheService.class)
public class GameInfoCacheService implements IGameInfoCacheService {

    IUserService mUserService;
    IPackageInnerService mPackageService;

    /**
     * In-memory copy of the role; once set, getCachedRoleInfo no longer reads preferences.
     */
    private IPayService.Role mRoleInfo;

    /**
     * Used only when no customer info is stored. It copies every role field unconditionally plus
     * the engine language and current user id, but not showId.
     */
    private void buildStaffInfoFromRoleInfo(IPayService.Role roleInfo, ICustomerService.CustomerInfo staffInfo) {
        staffInfo.language = mPackageService.getEngineLanguage();
        staffInfo.roleId = roleInfo.roleId;
        staffInfo.roleName = roleInfo.roleName;
        staffInfo.serverId = roleInfo.serverId;
        staffInfo.vip = roleInfo.roleVipLevel;
        staffInfo.uid = mUserService.getUserId();
    }

    /**
     * Copies only non-empty fields, so blanks never overwrite stored values. Example: stored
     * roleName "A" with an incoming role of roleName "" and serverId "s2" keeps "A" and sets
     * serverId to "s2". uid and language are left untouched.
     */
    private void updateStaffInfoFromRoleInfo(IPayService.Role roleInfo, ICustomerService.CustomerInfo staffInfo) {
        if (!TextUtils.isEmpty(roleInfo.roleId)) {
            staffInfo.roleId = roleInfo.roleId;
        }
        if (!TextUtils.isEmpty(roleInfo.roleName)) {
            staffInfo.roleName = roleInfo.roleName;
        }
        if (!TextUtils.isEmpty(roleInfo.roleVipLevel)) {
            staffInfo.vip = roleInfo.roleVipLevel;
        }
        if (!TextUtils.isEmpty(roleInfo.showId)) {
            staffInfo.showId = roleInfo.showId;
        }
        if (!TextUtils.isEmpty(roleInfo.serverId)) {
            staffInfo.serverId = roleInfo.serverId;
        }
    }

    @Override
    public void cacheCustomerInfo(ICustomerService.CustomerInfo customerInfo) {
        if (customerInfo == null)
            return;
        PreferManager.useDefault().set("user_faq_info", JSON.toJSONString(customerInfo));
    }

    /**
     * A null role is ignored. Customer info is updated only if some was already stored; this
     * method never creates it.
     */
    @Override
    public void cacheRoleInfo(IPayService.Role roleInfo) {
        if (roleInfo != null) {
            mRoleInfo = roleInfo;
            PreferManager.useDefault().set("user_role_info", JSON.toJSONString(mRoleInfo));
            try {
                String staffInfoJsonStr = (String) PreferManager.useDefault().get("user_faq_info", "");
                if (!TextUtils.isEmpty(staffInfoJsonStr)) {
                    ICustomerService.CustomerInfo customerInfo = JSON.parseObject(staffInfoJsonStr, ICustomerService.CustomerInfo.class);
                    updateStaffInfoFromRoleInfo(roleInfo, customerInfo);
                    cacheCustomerInfo(customerInfo);
                }
            } catch (Exception e) {
                // A stored customer JSON that cannot be parsed is discarded by writing an empty
                // string, so later reads treat it as absent.
                Agl.e("GameInfoCacheService errMsg:%s",e.getMessage());
                PreferManager.useDefault().set("user_faq_info", "");
            }
        }
    }

    @Override
    public ICustomerService.CustomerInfo getCachedCustomerInfo() {
        ICustomerService.CustomerInfo customerInfo = null;
        try {
            String staffInfoJsonStr = (String) PreferManager.useDefault().get("user_faq_info", "");
            if (!TextUtils.isEmpty(staffInfoJsonStr)) {
                customerInfo = JSON.parseObject(staffInfoJsonStr, ICustomerService.CustomerInfo.class);
            }
        } catch (Exception e) {
            Agl.e("GameInfoCacheService errMsg:%s",e.getMessage());
            PreferManager.useDefault().set("user_faq_info", "");
        }

        // When the stored info is missing or unreadable but a role is cached, a fresh object is
        // built; it is returned but not saved.
        if (customerInfo == null && getCachedRoleInfo() != null) {
            IPayService.Role roleInfo = getCachedRoleInfo();
            customerInfo = new ICustomerService.CustomerInfo();
            buildStaffInfoFromRoleInfo(roleInfo, customerInfo);
        }
        return customerInfo;
    }

    @Override
    public IPayService.Role getCachedRoleInfo() {
        // Loads lazily from preferences on first use; an empty or unparseable entry leaves the
        // result null.
        if (mRoleInfo == null) {
            try {
                String roleInfoJsonStr = (String) PreferManager.useDefault().get("user_role_info", "");
                if (!TextUtils.isEmpty(roleInfoJsonStr)) {
                    mRoleInfo = JSON.parseObject(roleInfoJsonStr, IPayService.Role.class);
                }
            } catch (Exception e) {
                Agl.e("GameInfoCacheService errMsg:%s",e.getMessage());
                PreferManager.useDefault().set("user_role_info", "");
            }
        }
        return mRoleInfo;
    }
}
