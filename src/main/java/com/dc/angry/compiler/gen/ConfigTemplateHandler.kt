/*
 * Turns annotation data on service types, seen during annotation processing, into plain values for
 * code generation: config templates and lists of handler entries. getConfigTemplate walks the
 * constructor parameters marked @ConfigCreator into a tree of ServiceDefault.Default, going down
 * through every "node" parameter. The three getHandler variants read @ConfigHandler and
 * @NormalHandler annotations, both those applied directly and those inside @RepeatHandlers
 * containers. Each annotation becomes a (handler value, property map) pair, with the map trimmed
 * in a different way by each variant. The class keeps no state, so calls may come in any order.
 */
package com.dc.angry.compiler.gen

import com.dc.angry.base.config.ConfigCreator
import com.dc.angry.base.config.ConfigData
import com.dc.angry.base.config.ConfigHandler
import com.dc.angry.base.config.handlers.NormalHandler
import com.dc.angry.base.config.handlers.RepeatHandlers
import com.dc.angry.compiler.CompilerDirtyWorker
import com.dc.angry.compiler.bean.ServiceProviderData
import java.io.IOException
import javax.lang.model.element.AnnotationMirror
import javax.lang.model.element.ExecutableElement
import javax.lang.model.element.VariableElement
import javax.lang.model.type.TypeMirror

class ConfigTemplateHandler {

    private fun findConfigCreator(typeMirror: TypeMirror): ExecutableElement? = (CompilerDirtyWorker.getInstance()
            .mirrorAsElement(typeMirror) ?: throw IllegalStateException("findConfigCreator:ielement null:" + typeMirror.toString()))
            .enclosedElements.firstOrNull {
                it is ExecutableElement && it.getAnnotation(ConfigCreator::class.java) != null
            } as ExecutableElement?

    private fun getAnnotationValue(annotationMirror: AnnotationMirror):
            Map<String, Any?> {

        // Only explicitly written values appear, because javax elementValues leaves out defaults.
        // A nested annotation becomes its own map, built recursively. A list value becomes an
        // array, and its AnnotationMirror items become maps. Any other value, such as a String or
        // TypeMirror, is kept as it is.
        return annotationMirror.elementValues.map { entry ->
            Pair(entry.key.simpleName.toString(),entry.value.value.let {typeMirrorOrArray ->
                if(typeMirrorOrArray is AnnotationMirror)getAnnotationValue(typeMirrorOrArray) else{
                            (typeMirrorOrArray as? MutableList<Any?>)?.map {value->
                        if(value is AnnotationMirror)getAnnotationValue(value) else value
                                    }?.toTypedArray() ?:typeMirrorOrArray
                        }
            })
        }.toMap()
    }

    /**
     * Converts values the same way as getAnnotationValue, but keeps only the top-level "key" and
     * "handler" entries. Nested annotations are still converted in full, with no filter.
     */
    private fun getAnnotationValueAlsoKey(annotationMirror: AnnotationMirror):
            Map<String, Any?> {
        return annotationMirror.elementValues.map { entry ->
            Pair(entry.key.simpleName.toString(),entry.value.value.let {typeMirrorOrArray ->
                if(typeMirrorOrArray is AnnotationMirror)getAnnotationValue(typeMirrorOrArray) else{
                    (typeMirrorOrArray as? MutableList<Any?>)?.map {value->
                        if(value is AnnotationMirror)getAnnotationValue(value) else value
                    }?.toTypedArray() ?:typeMirrorOrArray
                }
            })
        }.filter {
            // Example: for @X(key="a", handler="h", desc="d") the result is {key=a, handler=h}.
            it.first == "key"||
                    it.first == "handler"
        }.toMap()
    }

    /**
     * Converts values like getAnnotationValue but drops the top-level "handler" entry. Everything
     * else, including nested maps, is kept.
     */
    private fun getAnnotationValuedeletehandler(annotationMirror: AnnotationMirror):
            Map<String, Any?> {
        return annotationMirror.elementValues.map { entry ->
            Pair(entry.key.simpleName.toString(),entry.value.value.let {typeMirrorOrArray ->
                if(typeMirrorOrArray is AnnotationMirror)getAnnotationValue(typeMirrorOrArray) else{
                    (typeMirrorOrArray as? MutableList<Any?>)?.map {value->
                        if(value is AnnotationMirror)getAnnotationValue(value) else value
                    }?.toTypedArray() ?:typeMirrorOrArray
                }
            })
        }.filter {
            it.first != "handler"
        }.toMap()

    }

    private fun getDefaultFromTypeMirror(variableElement: VariableElement,configData: ConfigData,typeMirror: TypeMirror) : ServiceDefault.Default {
        // For a non-node type, or a node type whose class has no @ConfigCreator, the children
        // argument is null.
        return ServiceDefault.Default(configData.key,configData.name, configData.type ,if(configData.type== "node")findConfigCreator(typeMirror)?.parameters?.let { parameters ->
            parameters.filter {
                it.getAnnotation(ConfigData::class.java) != null
            }.map {
                val data = it.getAnnotation(ConfigData::class.java)
                // The child's own declared type drives the next level of recursion, so nested node
                // parameters grow the tree one level at a time.
                getDefaultFromTypeMirror(it,data, it.asType())
            }.toTypedArray()
        } else null,configData.desc)
    }


    /**
     * Returns null when the onLoad flag (item1) is false. Otherwise the result comes from the
     * named configs in item2.
     */
    fun getConfigTemplate(spd: ServiceProviderData): Array<ServiceDefault.Default>? {

        // item1 gates everything. item2 is only read when item1 is true.
        if (spd.onLoadFuncInfo.item1) {
            spd.onLoadFuncInfo.item2.let {
                var rst: Array<ServiceDefault.Default>? = null
                // the last named config determines the result
                it.forEach { configInfo ->
                    if (!configInfo.configName.isNullOrEmpty()) {
                        // Each named entry replaces the result, so a later named entry whose type
                        // has no creator resets it to null. Example: with entries A (named, has
                        // creator), B (unnamed), C (named, no creator), the result is null.
                        // Without C, A's template is returned.
                        rst = findConfigCreator(configInfo.typeMirror)?.parameters?.let { parameters ->
                            parameters.filter { parameter ->
                                parameter.getAnnotation(ConfigData::class.java) != null
                            }.map { parameter ->
                                val configData = parameter.getAnnotation(ConfigData::class.java)
                                // Only parameters that carry @ConfigData reach the template. Other
                                // creator parameters are skipped.
                                getDefaultFromTypeMirror(parameter,configData, parameter.asType())
                            }.toTypedArray()
                        }
                    }

                }
                // If no entry has a non-empty configName, rst stays null.
                return rst
            }
        } else {
            return null
        }

    }

    @Throws(IOException::class)
    fun getHandler(spd: ServiceProviderData): Array<Pair<String, Map<String, Any?>>> {

        // Logs the type's simple name through the compiler helper before the scan.
        CompilerDirtyWorker.getInstance().print( "----------getHandler----------" + spd.typeElement.simpleName)
        // A container counts if its annotation type is itself annotated with @RepeatHandlers.
        return spd.typeElement.annotationMirrors.filter { annotationMirror ->
            annotationMirror.annotationType.asElement().getAnnotation(RepeatHandlers::class.java) != null
        }.let {

            it.flatMap { mirror ->
                // a repeat container keeps its handlers in its first element value
                mirror.elementValues.iterator().let { iterator ->
                    if (iterator.hasNext()) {
                        (iterator.next().value.value as? MutableList<*> ?: throw IllegalStateException("!!!!!!!!!!"))
                                .filter { value ->
                                    value is AnnotationMirror && value.annotationType.asElement().getAnnotation(ConfigHandler::class.java) != null
                                }.map { value ->
                                    val annotationMirror = value as AnnotationMirror
                                    // The first item of the pair is the value from the
                                    // @ConfigHandler that marks the handler's annotation type. The
                                    // properties come from the handler annotation instance.
                                    Pair(annotationMirror.annotationType.asElement().getAnnotation(ConfigHandler::class.java).value,annotationMirror)
                                }.map { pair ->
                                    Pair(pair.first, getAnnotationValue(pair.second))
                                }
                    } else {
                        // A container with no explicit values adds nothing. A first value that is
                        // not a list throws IllegalStateException.
                        emptyList<Pair<String,Map<String, Any?>>>()
                    }
                }
            }
        }.let {
            // `union` yields an insertion-ordered set, so handlers from containers come before
            // those applied directly. Entries equal as pairs are merged into one. Array values
            // inside the maps compare by identity.
            it union spd.typeElement.annotationMirrors.filter { annotationMirror ->
                annotationMirror.annotationType.asElement().getAnnotation(ConfigHandler::class.java) != null
            }.map { annotationMirror ->
                Pair(annotationMirror.annotationType.asElement().getAnnotation(ConfigHandler::class.java).value,annotationMirror)
            }.map { pair ->
                Pair(pair.first, getAnnotationValue(pair.second))
            }
        }.toTypedArray()

    }

    fun getHandlerAlsoKey(spd: ServiceProviderData): Array<Pair<String, Map<String, Any?>>> {

        // Logs the type's simple name before the scan.
        CompilerDirtyWorker.getInstance().print( "----------getHandlerAlsoKey----------" + spd.typeElement.simpleName)
        return spd.typeElement.annotationMirrors.filter { annotationMirror ->
            annotationMirror.annotationType.asElement().getAnnotation(RepeatHandlers::class.java) != null
        }.let {

            // Each container adds its NormalHandler items first, then its ConfigHandler items,
            // joined with `union`.
            it.flatMap { mirror ->
                // a repeat container keeps its handlers in its first element value
                mirror.elementValues.iterator().let { iterator ->
                    if (iterator.hasNext()) {
                        (iterator.next().value.value as? MutableList<*> ?: throw IllegalStateException("!!!!!!!!!!")).let { lst ->

                            return@let lst.filter { value ->
                                value is AnnotationMirror && value.annotationType.asElement().getAnnotation(NormalHandler::class.java) != null
                            }.map { value ->
                                val annotationMirror = value as AnnotationMirror
                                // The handler name comes from the @NormalHandler on the
                                // annotation's type.
                                Pair(annotationMirror.annotationType.asElement().getAnnotation(NormalHandler::class.java).value,annotationMirror)
                            }.map { pair ->
                                Pair(pair.first, getAnnotationValue(pair.second))
                            } union lst.filter { value ->
                                value is AnnotationMirror && value.annotationType.asElement().getAnnotation(ConfigHandler::class.java) != null
                            }.map { value ->
                                val annotationMirror = value as AnnotationMirror
                                // The handler name comes from @ConfigHandler, and the properties
                                // are cut down to key and handler.
                                Pair(annotationMirror.annotationType.asElement().getAnnotation(ConfigHandler::class.java).value,annotationMirror)
                            }.map { pair ->
                                Pair(pair.first, getAnnotationValueAlsoKey(pair.second))
                            }

                        }
                    } else {
                        // A container with no explicit values adds nothing.
                        emptyList<Pair<String,Map<String, Any?>>>()
                    }
                }
            }
        }.let {
            // Direct @ConfigHandler annotations are reduced to key and handler, like those from
            // containers.
            it union spd.typeElement.annotationMirrors.filter { annotationMirror ->
                annotationMirror.annotationType.asElement().getAnnotation(ConfigHandler::class.java) != null
            }.map { annotationMirror ->
                Pair(annotationMirror.annotationType.asElement().getAnnotation(ConfigHandler::class.java).value,annotationMirror)
            }.map { pair ->
                Pair(pair.first, getAnnotationValueAlsoKey(pair.second))
            }
        }.let {
            // Direct @NormalHandler annotations come last, with their full property maps.
            it union spd.typeElement.annotationMirrors.filter { annotationMirror ->
                annotationMirror.annotationType.asElement().getAnnotation(NormalHandler::class.java) != null
            }.map { annotationMirror ->
                Pair(annotationMirror.annotationType.asElement().getAnnotation(NormalHandler::class.java).value,annotationMirror)
            }.map { pair ->
                Pair(pair.first, getAnnotationValue(pair.second))
            }
        }.toTypedArray().let {
            // Logs the resulting array, then passes it through unchanged.
            CompilerDirtyWorker.getInstance().print( "getHandlerAlsoKey:" + it)
            it
        }

    }


    /**
     * Same walk as getHandler: ConfigHandlers from containers first, then direct ones. The
     * difference is that each property map leaves out "handler".
     */
    fun getHandlerdeletehandler(spd: ServiceProviderData): Array<Pair<String, Map<String, Any?>>> {

        // Logs the type's simple name before the scan.
        CompilerDirtyWorker.getInstance().print( "----------getHandler----------" + spd.typeElement.simpleName)
        return spd.typeElement.annotationMirrors.filter { annotationMirror ->
            annotationMirror.annotationType.asElement().getAnnotation(RepeatHandlers::class.java) != null
        }.let {

            // Each container's first value must be a list, or IllegalStateException is thrown.
            it.flatMap { mirror ->
                // a repeat container keeps its handlers in its first element value
                mirror.elementValues.iterator().let { iterator ->
                    if (iterator.hasNext()) {
                        (iterator.next().value.value as? MutableList<*> ?: throw IllegalStateException("!!!!!!!!!!"))
                                .filter { value ->
                                    value is AnnotationMirror && value.annotationType.asElement().getAnnotation(ConfigHandler::class.java) != null
                                }.map { value ->
                                    val annotationMirror = value as AnnotationMirror
                                    // The handler name comes from @ConfigHandler on the
                                    // annotation's type. It is kept even though "handler" is
                                    // removed from the map.
                                    Pair(annotationMirror.annotationType.asElement().getAnnotation(ConfigHandler::class.java).value,annotationMirror)
                                }.map { pair ->
                                    Pair(pair.first, getAnnotationValuedeletehandler(pair.second))
                                }
                    } else {
                        // A container with no explicit values adds nothing.
                        emptyList<Pair<String,Map<String, Any?>>>()
                    }
                }
            }
        }.let {
            // `union` merges entries that are equal as pairs and keeps the entries from containers
            // in front.
            it union spd.typeElement.annotationMirrors.filter { annotationMirror ->
                annotationMirror.annotationType.asElement().getAnnotation(ConfigHandler::class.java) != null
            }.map { annotationMirror ->
                Pair(annotationMirror.annotationType.asElement().getAnnotation(ConfigHandler::class.java).value,annotationMirror)
            }.map { pair ->
                Pair(pair.first, getAnnotationValuedeletehandler(pair.second))
            }
        }.toTypedArray()

    }
}
