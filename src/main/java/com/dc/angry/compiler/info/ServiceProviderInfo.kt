/*
 * Collects, for one compile round at a time, the classes that carry an active ServiceProvider
 * annotation, and stores one ServiceProviderData per class in a set that grows across calls. For
 * each class, accept keeps only the annotations that are not CLOSE. It then scans the class's own
 * members for FindService fields and for the onLoad, onStart and onUnload methods, whose names
 * come from CompilerDirtyWorker. Finally it walks the superclass chain and adds FindService fields
 * only from there. takeInfo hands back the accumulated set.
 */
package com.dc.angry.compiler.info

import com.dc.angry.base.apt.ano.FindService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.config.ConfigName
import com.dc.angry.base.global.InitialType
import com.dc.angry.compiler.CompilerDirtyWorker
import com.dc.angry.compiler.bean.ConfigLoadInfo
import com.dc.angry.compiler.bean.ServiceProviderData
import java.util.concurrent.atomic.AtomicReference
import javax.lang.model.element.Element
import javax.lang.model.element.ExecutableElement
import javax.lang.model.element.TypeElement
import javax.lang.model.element.VariableElement
import javax.lang.model.type.TypeMirror

/**
 *
 * 用于收集 ServiceProvider 信息的收集器
 */
class ServiceProviderInfo : IAnoInfoCollector<Set<ServiceProviderData>> {

    /**
     * Shared by every accept call and never cleared here, so results from all annotated classes
     * pile up in one set.
     */
    private val allProvidersInModule = HashSet<ServiceProviderData>()

    private fun fillOnLoadInfoConfig(methodEle : ExecutableElement) :Array<ConfigLoadInfo> {
        val parameters = methodEle.parameters
        if (parameters.isEmpty()) return emptyArray()
        return ArrayList<ConfigLoadInfo>().apply {
            for (element in parameters) {
                val configName = element.getAnnotation(ConfigName::class.java)
                if(configName == null) {
                    this.add(ConfigLoadInfo("", element.asType()))
                } else {
                    this.add(ConfigLoadInfo(configName.value, element.asType()))
                }
            }
        }.toTypedArray()
    }


    /**
     * Returns null for a field without FindService, so callers can drop unannotated fields with a
     * null check.
     */
    private fun findVarWithFindSerAno(varEle : VariableElement) : Tuple2<VariableElement, FindService>? {
        return varEle.getAnnotation(FindService::class.java)?.let {
            Tuple2(
                varEle,
                it
            )
        }
    }

    override fun accept(anoEle: TypeElement, declareObj: Set<Element>) {
        for (element in declareObj) {
            // Each element is cast straight to TypeElement, so this expects only class-like
            // elements here.
            var typeEle = element as TypeElement
            //可以有多个注解
            val serviceAno = typeEle.getAnnotationsByType(ServiceProvider::class.java)
            //筛选掉 无效的注解对象（有效的注解交换到数组前部）
            var validSize = 0
            // Partitions the array in place by swapping each non-CLOSE annotation into slot
            // validSize; valid entries keep their order. For example, [CLOSE, A, B] becomes [A,
            // CLOSE, B] and then [A, B, CLOSE], with validSize 2.
            for (index in serviceAno.indices) {
                val ano = serviceAno[index]
                if (ano.initialType != InitialType.CLOSE) {
                    val swapped = serviceAno[validSize]
                    serviceAno[validSize] = ano
                    serviceAno[index] = swapped
                    validSize++
                }
            }
            val validAnoList = serviceAno.copyOfRange(0, validSize)
            //移除无效数据
            if(validAnoList.isEmpty()) continue
            val typeInfo = ServiceProviderData()
            typeInfo.typeElement = typeEle
            typeInfo.serviceProviders = validAnoList

            // Defaults to (false, null) when no onLoad method exists. If several methods share the
            // onLoad name, the last one scanned wins.
            val onLoadAtomic = AtomicReference<Tuple2<Boolean, Array<ConfigLoadInfo>?>>(Tuple2(false, null))
            //当前被注解类中的 各种元素的信息
            for (subTargetEle in typeEle.enclosedElements) {
                when(subTargetEle) {
                    is VariableElement -> {
                        findVarWithFindSerAno(subTargetEle)?.run {
                            typeInfo.serviceFindings.add(this)
                        }
                    }
                    is ExecutableElement -> {
                        val simpleName = subTargetEle.simpleName
                        // Lifecycle methods are matched by simple name only, so overloads with any
                        // parameters count.
                        if(simpleName.contentEquals(CompilerDirtyWorker.onLoadFuncName())) {
                            onLoadAtomic.set(Tuple2(true, fillOnLoadInfoConfig(subTargetEle)))
                            continue
                        }
                        if (simpleName.contentEquals(CompilerDirtyWorker.onStartFuncName())) {
                            typeInfo.onStart = true
                            continue
                        }
                        if (simpleName.contentEquals(CompilerDirtyWorker.onUnloadFuncName())) {
                            typeInfo.onUnload = true
                            continue
                        }
                    }
                }
            }
            //迭代父类 检测变量信息
            while (getTypeElement(typeEle.superclass)!= null) {
                typeEle = getTypeElement(typeEle.superclass)!!
                typeInfo.serviceFindings.addAll(
                    typeEle.enclosedElements
                        .filterIsInstance<VariableElement>()
                        .map {
                            findVarWithFindSerAno(it)
                        }
                        .filterNotNull()
                )
            }
            // Stored only after the member scan, so the last onLoad match is the one recorded.
            typeInfo.onLoadFuncInfo = onLoadAtomic.get()
            allProvidersInModule.add(typeInfo)
        }
    }

    /**
     * Returns the live backing set rather than a copy, so later accept calls change what callers
     * already hold.
     */
    override fun takeInfo(): Set<ServiceProviderData> {
        return allProvidersInModule
    }

    private fun getTypeElement(typeMirror: TypeMirror) : TypeElement ?{
        return CompilerDirtyWorker.getInstance().mirrorAsElement(typeMirror)
    }

}
