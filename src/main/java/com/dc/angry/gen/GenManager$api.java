/*
 * Registers the SDK's service interfaces with the framework in three ways. getServiceDefines
 * returns interface types keyed to short route strings, and getServiceProviders contributes no
 * implementations. A static initializer binds external-facing names to interface classes through
 * ExternalApiMapper. That block runs once, when the JVM first initialises this class (for example
 * on first instantiation), so the name table is filled as a side effect of loading this manager
 * rather than by any method call. Provider objects are supplied by other managers such as
 * GenManager$inner.
 */
package com.dc.angry.gen;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IAdManagerService;
import com.dc.angry.api.service.external.IAdService;
import com.dc.angry.api.service.external.IAdjustMonitor;
import com.dc.angry.api.service.external.IAppsFlyer;
import com.dc.angry.api.service.external.IAuthenticateService;
import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.external.IChannelService;
import com.dc.angry.api.service.external.IChuangKuChannelService;
import com.dc.angry.api.service.external.ICloudStorageService;
import com.dc.angry.api.service.external.ICrashService;
import com.dc.angry.api.service.external.ICustomerService;
import com.dc.angry.api.service.external.IDCShareService;
import com.dc.angry.api.service.external.IDCUpdateAPPService;
import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.IDeepLinkService;
import com.dc.angry.api.service.external.IDevicePushService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IDouYinMonitor;
import com.dc.angry.api.service.external.IEngineLogService;
import com.dc.angry.api.service.external.IEventService;
import com.dc.angry.api.service.external.IFirebase;
import com.dc.angry.api.service.external.IGameGatewayService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IHuaweiMonitor;
import com.dc.angry.api.service.external.IInPut;
import com.dc.angry.api.service.external.IKuaishouMonitor;
import com.dc.angry.api.service.external.ILebianService;
import com.dc.angry.api.service.external.ILocalPushService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IMsaMdidService;
import com.dc.angry.api.service.external.INetService;
import com.dc.angry.api.service.external.INeteaseAntiCheatService;
import com.dc.angry.api.service.external.INetworkDiagnosisService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.IOppoExtraService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.external.IPermissionManageService;
import com.dc.angry.api.service.external.IProtocolService;
import com.dc.angry.api.service.external.IPushService;
import com.dc.angry.api.service.external.IRangersMonitor;
import com.dc.angry.api.service.external.IReviewService;
import com.dc.angry.api.service.external.ISensitiveWordService;
import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.external.ISolarEngineMonitorService;
import com.dc.angry.api.service.external.ISplashService;
import com.dc.angry.api.service.external.ITencentMobileDataNexusService;
import com.dc.angry.api.service.external.IThirdChannelService;
import com.dc.angry.api.service.external.ITranslateService;
import com.dc.angry.api.service.external.IUpdateService;
import com.dc.angry.api.service.external.IUtilityService;
import com.dc.angry.api.service.external.IWYDataMigrateService;
import com.dc.angry.api.service.external.IWebViewService;
import com.dc.angry.api.service.external.IWwise;
import com.dc.angry.api.service.external.IYouMe;
import com.dc.angry.api.service.helper.IInvokerInterceptHelper;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.helper.IPayHelper;
import com.dc.angry.api.service.internal.IDeleteAccountService;
import com.dc.angry.api.service.internal.ILogService;
import com.dc.angry.api.service.internal.IPluginService;
import com.dc.angry.api.service.internal.ISocialPayService;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.global.ExternalApiMapper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A declaration-only manager: it names interfaces and their route strings but constructs no
 * implementation.
 */
public class GenManager$api implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        // A new HashMap is built on every call, so a caller that changes the returned map does not
        // affect later calls. The keys are the interface Class objects, used as Type.
        Map<Type, String> map = new HashMap<>();
        // The three helper interfaces share the "helper/" prefix, and each adds its own final
        // segment: invoker, pay or login.
        map.put(IInvokerInterceptHelper.class, "helper/invoker");
        // IPluginService gets the route "_" rather than a path. The string is used as it stands,
        // and any change to it changes the value every caller of getServiceDefines receives for
        // that type.
        map.put(IPluginService.class, "_");
        map.put(IPayHelper.class, "helper/pay");
        map.put(ILoginHelper.class, "helper/login");
        // ICompressHandler is the only entry outside the service and helper packages, and it is
        // given the route "net".
        map.put(ICompressHandler.class, "net");
        return map;
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        // A zero-length array rather than null, so callers can loop over the result without a null
        // check.
        return new IGenProvider[0];
    }

    static {
        // Each call binds a name to an interface class. The name is the interface's simple name
        // without its leading I. An interface gets no name from this table unless a line in this
        // form is added here.
        ExternalApiMapper.map("AdjustMonitor", IAdjustMonitor.class);
        ExternalApiMapper.map("ChannelService", IChannelService.class);
        ExternalApiMapper.map("DcMonitor", IDcMonitor.class);
        // SocialPayService, like LogService and DeleteAccountService further down, comes from the
        // internal package. It is still registered alongside the external ones, so the table is
        // not limited to the external package.
        ExternalApiMapper.map("SocialPayService", ISocialPayService.class);
        ExternalApiMapper.map("AdManagerService", IAdManagerService.class);
        ExternalApiMapper.map("YouMe", IYouMe.class);
        ExternalApiMapper.map("AccountService", IAccountService.class);
        ExternalApiMapper.map("OppoExtraService", IOppoExtraService.class);
        ExternalApiMapper.map("ThirdChannelService", IThirdChannelService.class);
        ExternalApiMapper.map("DeepLinkService", IDeepLinkService.class);
        ExternalApiMapper.map("BigDataMonitorService", IBigDataMonitorService.class);
        ExternalApiMapper.map("Firebase", IFirebase.class);
        ExternalApiMapper.map("CloudStorageService", ICloudStorageService.class);
        // DCShareService and DCUpdateAPPService keep the interface's own capitalisation; names are
        // taken exactly from the simple name minus the I, not normalised.
        ExternalApiMapper.map("DCShareService", IDCShareService.class);
        ExternalApiMapper.map("ReviewService", IReviewService.class);
        ExternalApiMapper.map("LoginService", ILoginService.class);
        ExternalApiMapper.map("DevicePushService", IDevicePushService.class);
        ExternalApiMapper.map("ProtocolService", IProtocolService.class);
        ExternalApiMapper.map("AuthenticateService", IAuthenticateService.class);
        ExternalApiMapper.map("PermissionManageService", IPermissionManageService.class);
        ExternalApiMapper.map("EventService", IEventService.class);
        ExternalApiMapper.map("Wwise", IWwise.class);
        ExternalApiMapper.map("LogService", ILogService.class);
        ExternalApiMapper.map("InPut", IInPut.class);
        ExternalApiMapper.map("NetworkDiagnosisService", INetworkDiagnosisService.class);
        ExternalApiMapper.map("DouYinMonitor", IDouYinMonitor.class);
        ExternalApiMapper.map("NotifyService", INotifyService.class);
        ExternalApiMapper.map("DeleteAccountService", IDeleteAccountService.class);
        ExternalApiMapper.map("EngineLogService", IEngineLogService.class);
        ExternalApiMapper.map("PackageService", IPackageService.class);
        ExternalApiMapper.map("LocalPushService", ILocalPushService.class);
        ExternalApiMapper.map("TencentMobileDataNexusService", ITencentMobileDataNexusService.class);
        ExternalApiMapper.map("CustomerService", ICustomerService.class);
        ExternalApiMapper.map("PayService", IPayService.class);
        ExternalApiMapper.map("SolarEngineMonitorService", ISolarEngineMonitorService.class);
        ExternalApiMapper.map("ShareService", IShareService.class);
        ExternalApiMapper.map("CrashService", ICrashService.class);
        ExternalApiMapper.map("PushService", IPushService.class);
        ExternalApiMapper.map("NeteaseAntiCheatService", INeteaseAntiCheatService.class);
        ExternalApiMapper.map("HuaweiMonitor", IHuaweiMonitor.class);
        ExternalApiMapper.map("NetService", INetService.class);
        ExternalApiMapper.map("DCUpdateAPPService", IDCUpdateAPPService.class);
        // GatewayService and GameGatewayService are separate entries bound to separate interfaces,
        // so each needs its own line.
        ExternalApiMapper.map("GatewayService", IGatewayService.class);
        ExternalApiMapper.map("LebianService", ILebianService.class);
        ExternalApiMapper.map("MsaMdidService", IMsaMdidService.class);
        ExternalApiMapper.map("UpdateService", IUpdateService.class);
        ExternalApiMapper.map("SplashService", ISplashService.class);
        ExternalApiMapper.map("AdService", IAdService.class);
        ExternalApiMapper.map("KuaishouMonitor", IKuaishouMonitor.class);
        ExternalApiMapper.map("SocialLoginService", ISocialLoginService.class);
        ExternalApiMapper.map("ChuangKuChannelService", IChuangKuChannelService.class);
        ExternalApiMapper.map("RangersMonitor", IRangersMonitor.class);
        ExternalApiMapper.map("UtilityService", IUtilityService.class);
        ExternalApiMapper.map("SensitiveWordService", ISensitiveWordService.class);
        ExternalApiMapper.map("GameGatewayService", IGameGatewayService.class);
        ExternalApiMapper.map("AppsFlyer", IAppsFlyer.class);
        ExternalApiMapper.map("DeviceService", IDeviceService.class);
        ExternalApiMapper.map("TranslateService", ITranslateService.class);
        ExternalApiMapper.map("WYDataMigrateService", IWYDataMigrateService.class);
        // Last registration in the block. The block has no try/catch, so an exception from any
        // ExternalApiMapper.map call would end class initialisation with an
        // ExceptionInInitializerError, and later registrations would not run.
        ExternalApiMapper.map("WebViewService", IWebViewService.class);
    }

}
