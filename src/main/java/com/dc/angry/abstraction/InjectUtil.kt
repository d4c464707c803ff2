/*
 * Fills every field of an object that carries the InjectSer annotation with a service looked up
 * through ServiceFinderProxy. The lookup uses the annotation's path and extra, and its clazz or,
 * when clazz is Void, the field's own declared type.
 */
package com.dc.angry.abstraction

import com.dc.angry.api.service.ServiceFinderProxy
import java.lang.reflect.Field
import kotlin.reflect.KClass

class InjectUtil {
    companion object {
        fun inject(obj: Any) {
            val fields = HashSet<Field>()
            // declaredFields gives this class's own fields of any visibility, and fields adds
            // inherited public ones; the HashSet keeps a field found by both only once.
            obj.javaClass.declaredFields.apply { fields.addAll(this) }
            obj.javaClass.fields.apply { fields.addAll(this) }

            fields.filter {
                it.getAnnotation(InjectSer::class.java) != null
            }.map {
                it to it.getAnnotation(InjectSer::class.java)!!
            }.forEach { (field, ser) ->
                val findTarget: KClass<*> = if (ser.clazz.java == Void::class.java) {
                    field.type.kotlin
                } else {
                    ser.clazz
                }

                val findService = ServiceFinderProxy.findService(ser.path, findTarget.java, ser.extra)
                try {
                    // Needed so private fields can be written; a failed write is rethrown as
                    // IllegalStateException.
                    field.isAccessible = true
                    field.set(obj, findService)
                } catch (e: IllegalAccessException) {
                    throw IllegalStateException(e)
                }
            }
        }
    }
}
