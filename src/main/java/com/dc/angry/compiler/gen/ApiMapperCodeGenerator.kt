/*
 * Builds a JSON file, template-name-mapper.json, from a map of annotated types to their EngineApi
 * annotations, inside a working directory created at construction. seekFood must supply the map
 * before generateCode, which converts each entry through getEngineValue and writes the result.
 * Without a map, nothing is written.
 */
package com.dc.angry.compiler.gen

import com.alibaba.fastjson.JSONObject
import com.dc.angry.base.apt.ano.EngineApi
import java.io.File
import javax.lang.model.element.TypeElement

/**
 * API信息配置文件生成器
 *
 *   1.  遍历API注解实体，将id与symbol的表达为json对象
 *   2.  其他信息也同步存储
 */
class ApiMapperCodeGenerator(buildDir: String) : ICodeGenerator {
    /**
     * The two strings are joined with no separator, so a buildDir of "build/" gives "build/angry"
     * but "build" gives "buildangry".
     */
    private val workDir = buildDir + "angry"

    private var engineApis: Map<TypeElement, EngineApi> = mutableMapOf()

    override fun seekFood(vararg food: Any): ICodeGenerator = apply {
        // Only the first vararg is read, and anything other than a map throws. The cast is
        // unchecked, so key and value types are not verified.
        when (val params = food[0]) {
            is Map<*, *> -> engineApis = params as Map<TypeElement, EngineApi>
            else -> throw IllegalArgumentException("参数不匹配")
        }
    }

    init {
        val workDirF = File(workDir)
        if (!workDirF.exists()) {
            workDirF.mkdirs()
        }
    }

    /**
     * 生成Api Mapper
     */
    private fun generateApiMapper() {
        // An empty map returns early and leaves any earlier file in place.
        if (engineApis.isEmpty()) {
            return
        }
        val mapperFile = File("${workDir}/template-name-mapper.json")
        mapperFile.delete()
        if (!mapperFile.exists()) {
            mapperFile.createNewFile()
        }
        mapperFile.writeText(
                JSONObject.toJSONString(
                        getEngineValue(engineApis),
                        true
                ))
    }

    override fun generateCode() {
        generateApiMapper()
    }

    data class EngineApiConfig(
            val nameUsing: String,
            val description: String,
            val feature: String,
            val id: Int,
            val category: String,
            val rtf: String?
    )

    companion object {

        /**
         * Returns null unless genLink is set. Otherwise it puts the third "|" segment of feature
         * and the class's simple name into an HTML link snippet.
         */
        private fun generateRtf(key: TypeElement, value: EngineApi): String? {
            if (!value.genLink) {
                return null
            }
            val feature =value.feature.split("|")
            val bestPractice = feature[2]
            val clzName = key.simpleName
            return "&nbsp;&nbsp;<a href='http://sdkdoc.example/#/bestpractice/$bestPractice/${clzName}' target='_blank' rel='noopener noreferrer' title='查看接入文档（可能与当前版本有所差异）'>接入文档<svg xmlns='http://www.w3.org/2000/svg' role='img' focusable='false' x='0px' y='0px' viewBox='0 -15 100 100' width='15' height='15'><path fill='currentColor' d='M18.8,85.1h56l0,0c2.2,0,4-1.8,4-4v-32h-8v28h-48v-48h28v-8h-32l0,0c-2.2,0-4,1.8-4,4v56C14.8,83.3,16.6,85.1,18.8,85.1z'></path> <polygon fill='currentColor' points='45.7,48.7 51.3,54.3 77.2,28.5 77.2,37.2 85.2,37.2 85.2,14.9 62.8,14.9 62.8,22.9 71.5,22.9'></polygon></svg></a>"
        }

        /**
         * Keys are simple names, so types with the same simple name in different packages collide,
         * and toMap keeps the later entry.
         */
        private fun getEngineValue(engineApis: Map<TypeElement, EngineApi>): Map<String, EngineApiConfig> {
            return engineApis
                    .map {
                        // A feature of "pay|12|order" gives feature "pay" and id 12, and
                        // generateRtf takes "order" as bestPractice. A non-numeric second segment
                        // throws NumberFormatException. nameUsing drops the first character of the
                        // trimmed simple name, so "IPay" becomes "Pay".
                        Pair<String, EngineApiConfig>(
                                it.key.simpleName.toString(),
                                EngineApiConfig(
                                    nameUsing = it.key.simpleName.toString().trim().substring(1),
                                    description = it.value.description,
                                    feature = it.value.feature.split("|")[0],
                                    id = it.value.feature.split("|")[1].toInt(),
                                    category = it.value.category,
                                    rtf = generateRtf(it.key, it.value)
                                )
                        )
                    }
                    .toMap()
        }
    }
}
