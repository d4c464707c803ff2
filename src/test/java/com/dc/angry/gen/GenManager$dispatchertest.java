/*
 * Supplies a fixed set of service metadata for a dispatcher under test, in three providers: a Root
 * service at path "", two INet services sharing the path "net" and told apart only by extra "a" or
 * "b", and a Login helper at "helper/login". Root carries a finding on "helper/login", so the
 * dispatcher can hand the found ILogin to a setter that stores it in Root.login. Root's load
 * action reads the "dispatchertest" config section as a Map. The shared metadata helper gives
 * every entry the JUST initial type and a start action that only acts on a Root.
 */
package com.dc.angry.gen;

import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A test module in the shape of the generated managers: one root service, two net ones, one login helper. */
public class GenManager$dispatchertest implements IGenManager {
    /**
     * login() returns whatever the "helper/login" finding stored, so it stays null until the
     * dispatcher resolves that finding.
     */
    public interface IRoot {
        ILogin login();
    }

    public interface INet {
        String name();
    }

    public interface ILogin {
    }

    /**
     * The fields are public so a test can check the injected helper, the loaded config and whether
     * start ran.
     */
    public static class Root implements IRoot, IServiceLifecycle<Map<String, String>> {
        public ILogin login;
        public Map<String, String> config;
        public boolean started;

        @Override
        public ILogin login() {
            return login;
        }

        @Override
        public void onServiceLoad(Map<String, String> config) {
            this.config = config;
        }

        @Override
        public void onServiceStart() {
            started = true;
        }

        @Override
        public void onServiceUnload() {
        }
    }

    public static class Login implements ILogin {
    }

    @Override
    public Map<Type, String> getServiceDefines() {
        // Only INet and ILogin get paths here; IRoot has none and is registered at the empty path
        // "".
        Map<Type, String> map = new HashMap<>();
        map.put(INet.class, "net");
        map.put(ILogin.class, "helper/login");
        return map;
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                () -> {
                    InstanceProvider<Root> provider = new InstanceProvider<>(Root::new);
                    List<ServiceFindingMetadata> findings = new ArrayList<>();
                    // The outer function takes the Root that owns the finding and returns a setter
                    // for its login field; the cast holds only because this finding is attached to
                    // Root's metadata alone.
                    findings.add(ServiceFindingMetadata.create("helper/login", ILogin.class, "",
                            instance -> target -> ((Root) instance).login = target));
                    // The load action pulls the "dispatchertest" section through the config
                    // manager and passes it to Root.onServiceLoad, which keeps it in config.
                    return new ServiceProviderMetadata[]{metadata("", IRoot.class, "", provider::getSingleTon, findings,
                            (instance, configManager) -> ((Root) instance).onServiceLoad(configManager.read("dispatchertest", Map.class)))};
                },
                () -> new ServiceProviderMetadata[]{
                        metadata("net", INet.class, "a", () -> (INet) () -> "a", new ArrayList<>(), (i, c) -> {
                        }),
                        metadata("net", INet.class, "b", () -> (INet) () -> "b", new ArrayList<>(), (i, c) -> {
                        })},
                () -> new ServiceProviderMetadata[]{metadata("helper/login", ILogin.class, "", new InstanceProvider<>(Login::new)::getSingleTon,
                        new ArrayList<>(), (i, c) -> {
                        })}
        };
    }

    /**
     * Every test entry goes through this helper, so all share InitialType.JUST, an empty unload
     * action and the Root-only start action.
     */
    private static ServiceProviderMetadata metadata(String path, Class<?> type, String extra, com.dc.angry.base.arch.func.Func0<?> getter,
                                                    List<ServiceFindingMetadata> findings, com.dc.angry.base.arch.action.Action2<Object, com.dc.angry.base.config.IConfigManager> onLoad) {
        ServiceProviderMetadata metadata = new ServiceProviderMetadata();
        metadata.path = path;
        metadata.serviceType = type;
        metadata.extra = extra;
        metadata.serviceGetter = getter;
        metadata.initialType = InitialType.JUST;
        metadata.serviceFindings = findings;
        metadata.onLoadAction = onLoad;
        metadata.onStartAction = instance -> {
            if (instance instanceof Root) ((Root) instance).onServiceStart();
        };
        metadata.onUnloadAction = instance -> {
        };
        return metadata;
    }
}
