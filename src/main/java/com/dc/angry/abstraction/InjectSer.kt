/*
 * Marks a field that InjectUtil.inject fills with a service found through ServiceFinderProxy:
 * path is the group, extra the id, and clazz the type to look up (Void means the field's own type).
 * It targets the field and is kept at run time, because InjectUtil reads it by reflection.
 */
package com.dc.angry.abstraction

import kotlin.reflect.KClass

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class InjectSer(
    val path: String = "",
    val clazz: KClass<*> = Void::class,
    val extra: String = ""
)
