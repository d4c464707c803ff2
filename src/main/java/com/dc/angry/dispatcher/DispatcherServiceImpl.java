/*
 * Discovers service providers through generated per-module managers, groups them into a tree of
 * ServiceRegistry nodes keyed by group path, then creates and wires them. onLoad must run first:
 * it builds the config manager, collects metadata and fills the tree. It then mounts every JUST
 * service and finally answers or fails all queued lazy container requests. onServiceStart and
 * onServiceUnLoad walk the same tree, visiting each node before its children.
 * getServiceContainerWithGroup reads the tree directly, so it only works after loading.
 */
package com.dc.angry.dispatcher;

import android.content.Context;
import android.text.TextUtils;

import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.api.service.manager.IServiceHolder;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.node.Path;
import com.dc.angry.base.arch.node.TreeNode;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.global.ExternalApiMapper;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.dispatcher.config.SecureConfigManager;
import com.dc.angry.dispatcher.extra.DcExDumper;
import com.dc.angry.dispatcher.service.ServiceHolderImpl;
import com.dc.angry.dispatcher.service.ServiceRegistry;
import com.dc.angry.utils.log.Agl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DispatcherServiceImpl implements IDispatcherService {

    /**
     * 接口和分组Key的映射
     */
    private final Map<Type, String> serviceDefineMap = new HashMap<>();

    /**
     * 已加载的实例容器对
     */
    private final TreeNode<ServiceRegistry> rootTreeNode = new TreeNode<>(null, new Path(""));

    /**
     * 懒加载holder
     */
    private final Map<String, List<IAwait<IServiceHolder>>> lazyServiceContainerGetterMap = new HashMap<>();

    /**
     * 配置管理器
     */
    private IConfigManager mConfigManager;

    private boolean mLoaded;

    public DispatcherServiceImpl() {
        // Installs the dispatcher's exception rule globally via DcEx as soon as an instance is
        // built.
        DcEx.setRule(new DcExDumper());
    }

    @Override
    public IServiceHolder getDefaultServiceContainer() {
        // The empty key is the root group; loadServiceWithGroupTree also puts services with no
        // group key there.
        return getServiceContainerWithGroup("");
    }

    @Override
    public ITask<IServiceHolder> getServiceContainerByLazy() {
        return getServiceContainerByLazy("");
    }

    @Override
    public ITask<IServiceHolder> getServiceContainerByLazy(String group) {
        // The hook queues the awaiter under its group. It is completed or failed by
        // findServiceContainerByLazy, which the hook runs at once when loading has already
        // finished.
        return Tasker.empty().<IServiceHolder>hookMap((v, onFindTask) -> {
            // Several callers may wait on one group; each awaiter is appended to that group's
            // list.
            List<IAwait<IServiceHolder>> awaitList = lazyServiceContainerGetterMap.get(group);
            if (awaitList == null) {
                awaitList = new ArrayList<>();
                awaitList.add(onFindTask);
                lazyServiceContainerGetterMap.put(group, awaitList);
            } else {
                awaitList.add(onFindTask);
            }
            if (mLoaded) {
                findServiceContainerByLazy();
            }
        }).toTask();
    }

    @Override
    public IServiceHolder getServiceContainerWithGroup(String key) {
        Path path = new Path(key);
        // The group must already be in the tree with a registry, since node.value is dereferenced
        // without a check.
        TreeNode<ServiceRegistry> node = rootTreeNode.find(path);
        return node.value.getHolder();
    }

    public void onLoad(Context context) {
        // The config manager must exist before getAllServicesMetadata, which reads module names
        // and external-service lists from it.
        mConfigManager = new SecureConfigManager(context);
        loadServiceWithGroupTree(getAllServicesMetadata());
        mLoaded = true;
    }

    public void onServiceStart() {
        // Runs onStartAll on every registry in the tree, parent before children.
        traverseServiceGroup(rootTreeNode, ServiceRegistry::onStartAll);
    }

    public void onServiceUnLoad() {
        traverseServiceGroup(rootTreeNode, ServiceRegistry::unloadAll);
    }

    /**
     * 查找全部模块的服务 返回服务列表
     *
     * @return 服务列表
     */
    private List<ServiceProviderMetadata> getAllServicesMetadata() {
        Set<String> configs = mConfigManager.getConfigModuleNames();
        List<ServiceProviderMetadata> serviceProviderMetadataList = new ArrayList<>();

        for (String config : configs) {
            try {
                List<String> needs = mConfigManager.getModuleExternalServices(config);
                // A module name selects a generated manager by class name, e.g. module core loads
                // com.dc.angry.gen.GenManager$core. The class needs an accessible no-argument
                // constructor.
                IGenManager manager = (IGenManager) Class.forName("com.dc.angry.gen.GenManager$" + config)
                        .newInstance();
                // Group keys from all modules merge into one map; a type defined by two modules
                // keeps the key of the module iterated last.
                serviceDefineMap.putAll(manager.getServiceDefines());
                IGenProvider[] arr = manager.getServiceProviders();

                for (IGenProvider serviceProvider : arr) {
                    ServiceProviderMetadata[] metadataTemp = serviceProvider.init();
                    List<ServiceProviderMetadata> metadataEx = new ArrayList<>();

                    for (ServiceProviderMetadata metadata : metadataTemp) {
                        // With an external-service list, internal services are always kept and
                        // external ones only if their simple name is listed. E.g. needs =
                        // [PayService] with providers X (internal), LoginService and PayService
                        // (external) keeps X and PayService.
                        if (needs != null) {
                            if (!ExternalApiMapper.isExternalService(metadata.serviceType)
                                    || needs.contains(metadata.serviceType.getSimpleName())) {
                                metadataEx.add(metadata);
                            }
                        } else {
                            // 无外部服务配置时全部加入
                            metadataEx.addAll(Arrays.asList(metadataTemp));
                            // needs does not change inside the loop, so the first pass adds the
                            // whole array and the break stops it from being added again.
                            break;
                        }
                    }
                    serviceProviderMetadataList.addAll(metadataEx);
                }
            } catch (Exception e) {
                // A failure in one module is logged and skips only that module's remaining
                // providers; metadata and group keys already collected stay.
                Agl.d("find class failed: " + e.getMessage());
            }
        }
        return serviceProviderMetadataList;
    }

    /**
     * 按分组构建服务树并加载
     *
     * @param serviceProviderMetadataList 元数据列表
     */
    private void loadServiceWithGroupTree(List<ServiceProviderMetadata> serviceProviderMetadataList) {

        for (final ServiceProviderMetadata serviceProviderMetadata : serviceProviderMetadataList) {
            String key = serviceDefineMap.get(serviceProviderMetadata.serviceType);
            // Types with no group key or an empty one go to the root group.
            if (TextUtils.isEmpty(key)) {
                key = "";
            }
            Path path = new Path(key);
            TreeNode<ServiceRegistry> node = rootTreeNode.find(path);
            // The first service of a group creates its registry through an anonymous subclass
            // whose initializer registers it; later ones join that registry. Metadata is
            // registered without an instance at this stage.
            if (node == null || node.value == null) {
                rootTreeNode.put(new Path(key), new ServiceRegistry() {
                    {
                        this.register(serviceProviderMetadata, null);
                    }
                });
            } else {
                node.value.register(serviceProviderMetadata, null);
            }
        }

        // Mounting starts only after all metadata is in the tree, so a finding that points to
        // another group finds its node regardless of list order.
        traverseMountTreeNode(rootTreeNode);
        // Lazy requests are answered after mounting, so the holders handed out already contain the
        // JUST services.
        findServiceContainerByLazy();

    }

    private void findServiceContainerByLazy() {
        Set<Map.Entry<String, List<IAwait<IServiceHolder>>>> keyList
                = new HashSet<>(lazyServiceContainerGetterMap.entrySet());
        for (Map.Entry<String, List<IAwait<IServiceHolder>>> tasks : keyList) {
            TreeNode<ServiceRegistry> node
                    = rootTreeNode.find(new Path(tasks.getKey()));
            if (node != null
                    && node.value != null
                    && tasks.getValue() != null) {

                for (IAwait<IServiceHolder> task : tasks.getValue()) {
                    task.onSuccess(node.value.getHolder());
                }
                lazyServiceContainerGetterMap.remove(tasks.getKey());
            }
        }

        // Any entry still left names a group with no loaded registry, so each of its waiters gets
        // an error.
        for (Map.Entry<String, List<IAwait<IServiceHolder>>> tasks
                : lazyServiceContainerGetterMap.entrySet()) {

            if (tasks.getValue() != null) {
                for (IAwait<IServiceHolder> task : tasks.getValue()) {
                    task.onError(new RuntimeException("service manager not found!!"));
                }
            }
        }
        // After this no waiter remains queued, whether it was answered or failed.
        lazyServiceContainerGetterMap.clear();
    }

    private void traverseMountTreeNode(TreeNode<ServiceRegistry> node) {
        // Depth-first walk that mounts each registry's metadata into that registry's own holder
        // before descending into children.
        ServiceRegistry serviceRegistry = node.value;
        if (serviceRegistry != null) {
            for (ServiceProviderMetadata metadata : serviceRegistry.getMetadataList()) {
                loadServiceWithRegister(serviceRegistry, metadata, serviceRegistry.getHolder());
            }
        }
        for (TreeNode<ServiceRegistry> subNode : node.children.values()) {
            // Null children are skipped so the walk continues past empty slots.
            if (subNode == null) {
                continue;
            }
            traverseMountTreeNode(subNode);
        }

    }

    private void traverseServiceGroup(TreeNode<ServiceRegistry> node, Action1<ServiceRegistry> action1) {
        // Same depth-first order as the mount walk; the action is applied only to nodes that hold
        // a registry.
        ServiceRegistry serviceRegistry = node.value;
        if (serviceRegistry != null) {
            action1.call(serviceRegistry);
        }
        for (TreeNode<ServiceRegistry> subNode : node.children.values()) {
            if (subNode == null) {
                continue;
            }
            traverseServiceGroup(subNode, action1);
        }
    }

    /**
     * 注册并加载服务
     */
    private void loadServiceWithRegister(ServiceRegistry rootService, ServiceProviderMetadata metadata
            , IServiceHolder serviceManager) {
        // Only JUST services are created here; other initial types stay registered as metadata
        // only.
        if (metadata.initialType == InitialType.JUST) {
            Object service = metadata.serviceGetter.call();
            // The new instance goes into the holder under its type and extra before any of its own
            // dependencies are set.
            serviceManager.register(metadata.serviceType, metadata.extra, service);
            // If the registry already counts this instance as a provider, injection, onLoad and
            // registration are skipped. A getter that returns a shared instance is therefore wired
            // and loaded once.
            if (!rootService.containsProvider(service)) {
                for (ServiceFindingMetadata serviceFindingMetadata : metadata.serviceFindings) {
                    // 如果服务来自另一个服务组，那么从对应服务管理获取
                    TreeNode<ServiceRegistry> node = rootTreeNode.find(new Path(serviceFindingMetadata.path));
                    // An unknown group path is only logged, and that dependency stays unset.
                    if (node != null && node.value != null) {
                        ServiceHolderImpl serviceHolder = node.value.getHolder();
                        if (serviceFindingMetadata.cls == IDispatcherService.class) {
                            // setter is curried: call(service) binds the target and the returned
                            // action receives the value. A finding for IDispatcherService is given
                            // this dispatcher itself instead of a holder lookup.
                            serviceFindingMetadata.setter.call(service).call(this);
                        } else {
                            // Other dependencies are awaited from the target group's holder, so
                            // the value may be injected after this method returns.
                            Tasker.from(serviceHolder
                                    .findWithTask(serviceFindingMetadata.cls, serviceFindingMetadata.extra))
                                    .await((result) ->
                                            serviceFindingMetadata.setter.call(service).call(result));
                        }
                    } else {
                        Agl.w("服务组未被加载: " + serviceFindingMetadata.path);
                    }

                }
                if (metadata.onLoadAction != null) {
                    AKLogger.info("SDKInitOptimize service：" + service.getClass().getName() + ", onLoad");
                    // onLoad gets the config manager and runs after every finding has been
                    // requested.
                    metadata.onLoadAction.call(service, mConfigManager);
                }
                // The instance is recorded in the registry only after its findings and onLoad have
                // been handled.
                rootService.register(metadata, service);
            }
        }
    }
}
